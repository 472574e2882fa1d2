// Part of a small stand-in for Firebase Realtime Database (com.google.firebase.database), which no
// package registry here serves: only the members the app uses, written from the app's callers.
package com.google.firebase.database;

/** Why a listener was stopped by the server. */
public class DatabaseError {

    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
