// Stand-in for Amazon's answer with the user id; the app reads nothing from it.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
}
