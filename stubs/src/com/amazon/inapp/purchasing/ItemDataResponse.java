// Stand-in for Amazon's answer with the item data of the requested skus; the app reads nothing from
// it.
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
}
