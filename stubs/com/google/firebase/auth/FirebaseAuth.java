// Stand-in for Firebase Auth's FirebaseAuth: signing out is written to the log (tag "FirebaseAuth").
package com.google.firebase.auth;

import android.util.Log;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
        Log.i("FirebaseAuth", "signOut");
    }
}
