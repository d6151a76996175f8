/*
 * Stand-in for DatabaseError of the Firebase Realtime Database: see FirebaseDatabase. The database
 * in memory refuses nothing, so none is ever made.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
