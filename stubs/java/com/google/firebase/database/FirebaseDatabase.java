// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): FirebaseDatabase, one in-memory tree per process.
package com.google.firebase.database;

import java.util.HashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The database tree: nested HashMaps whose leaves are Strings, numbers, booleans or lists. */
    final HashMap<String, Object> root = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
