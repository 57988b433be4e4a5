package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's answer with the user id; the app reads nothing from it.
 */
public class GetUserIdResponse {
}
