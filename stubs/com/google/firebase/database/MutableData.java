/*
 * Stand-in for MutableData of the Firebase Realtime Database: see FirebaseDatabase. The value that
 * a transaction reads and changes; a child reads and writes within its parent's value.
 */
package com.google.firebase.database;

public class MutableData {
    private final MutableData top;
    private final String path;
    private Object value;

    MutableData(Object value) {
        this.top = this;
        this.path = "";
        this.value = value;
    }

    private MutableData(MutableData top, String path) {
        this.top = top;
        this.path = path;
    }

    public MutableData child(String name) {
        return new MutableData(top, path.isEmpty() ? name : path + "/" + name);
    }

    public <T> T getValue(Class<T> type) {
        return new DataSnapshot(null, FirebaseDatabase.at(top.value, path)).getValue(type);
    }

    public void setValue(Object value) {
        top.value = FirebaseDatabase.with(top.value, path, FirebaseDatabase.toData(value));
    }

    Object getValue() {
        return top.value;
    }
}
