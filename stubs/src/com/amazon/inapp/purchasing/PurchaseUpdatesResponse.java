package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's answer with the purchases made so far; the app reads nothing from it.
 */
public class PurchaseUpdatesResponse {
}
