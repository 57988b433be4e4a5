// Stand-in for Amazon's answer with the purchases made so far; the app reads nothing from it.
package com.amazon.inapp.purchasing;

public class PurchaseUpdatesResponse {
}
