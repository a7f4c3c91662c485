// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): DatabaseError (the in-memory tree never fails, so none is made).
package com.google.firebase.database;

/**
 * Has no getCode() or getMessage(), unlike Firebase.
 */
public class DatabaseError {
    private DatabaseError() {
    }
}
