/*
 * Stand-in for DatabaseReference of the Firebase Realtime Database: see FirebaseDatabase.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null, null);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    /** The last segment of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A child under a new key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** Stores the value here (null removes the node) and tells the listeners. */
    public void setValue(Object value) {
        database.set(path, value);
    }

    /** Runs the handler on the value here and stores what it returns, with no other write between. */
    public void runTransaction(Transaction.Handler handler) {
        database.transact(path, handler);
    }
}
