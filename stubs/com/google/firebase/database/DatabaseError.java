// Stand-in for Firebase Realtime Database's DatabaseError: only a parameter type of
// ValueEventListener.onCancelled; the stand-in server never cancels a read.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
