/*
 * Stand-in for ChildEventListener of the Firebase Realtime Database: see FirebaseDatabase.
 * previousChildKey is the key of the child before this one in the query's order, null for the first.
 */
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildKey);

    void onChildChanged(DataSnapshot snapshot, String previousChildKey);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildKey);

    void onCancelled(DatabaseError databaseError);
}
