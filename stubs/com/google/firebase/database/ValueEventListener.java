// In-memory replacement of the Firebase Realtime Database for this process (firebase-database isn't served here).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /**
     * Never called by this stub; Firebase calls it when a read is denied.
     */
    void onCancelled(DatabaseError error);
}
