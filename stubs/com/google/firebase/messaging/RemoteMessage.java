// Stand-in for firebase-messaging's RemoteMessage (not served for a support-library app):
// only getData(), the one member the app calls.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
