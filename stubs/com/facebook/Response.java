// Stand-in for the Facebook Android SDK 3 Response (com.facebook).
// Not the vendor SDK: handed to Request callbacks; nothing is read from it.
package com.facebook;

public class Response {

    Response() {
    }
}
