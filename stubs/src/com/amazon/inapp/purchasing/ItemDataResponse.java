package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's answer with the item data of the requested skus; the app reads nothing from it.
 */
public class ItemDataResponse {
}
