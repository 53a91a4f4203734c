// In-memory replacement of the Firebase Realtime Database for this process (firebase-database isn't served here).
// The in-memory database never cancels a listener, so no error is ever made.
package com.google.firebase.database;

/**
 * Unlike Firebase's DatabaseError, this stub has no getMessage or getCode.
 */
public class DatabaseError {
    private DatabaseError() {}
}
