/*
 * Stand-in for ValueEventListener of the Firebase Realtime Database: see FirebaseDatabase.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
