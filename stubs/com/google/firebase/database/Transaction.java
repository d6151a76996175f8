/*
 * Stand-in for Transaction of the Firebase Realtime Database: see FirebaseDatabase and
 * DatabaseReference.runTransaction.
 */
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        /** Reads and changes the current value; returns what is to be stored. */
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }
}
