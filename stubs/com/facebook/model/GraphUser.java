// Stand-in for the Facebook Android SDK 3 GraphUser (com.facebook.model).
// Not the vendor SDK: the local user a stand-in Session was opened for.
package com.facebook.model;

public interface GraphUser {
    String getId();
}
