// Stand-in for firebase-iid's FirebaseInstanceId: the releases that fit a support-library app are
// not served. getToken() answers a token generated locally once and kept for the app's process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
