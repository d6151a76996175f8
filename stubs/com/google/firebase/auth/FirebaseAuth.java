/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth, which no registry here serves);
 * the sign-in service can't be reached. It starts signed out, adds no screen and checks nothing:
 * signIn sets the user.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Null while signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signIn(String uid, String email) {
        currentUser = new FirebaseUser(uid, email);
    }

    public void signOut() {
        currentUser = null;
    }
}
