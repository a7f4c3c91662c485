// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): DataSnapshot, a copy of one node of the tree.
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The node as HashMap (children), String/Number/Boolean (leaf), or null if nothing is stored there. */
    public Object getValue() {
        // Numbers come back as written, not as Long or Double like Firebase.
        return value;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
