/*
 * Stand-in for the Firebase Realtime Database client, which no registry reached here serves.
 * It reads a node as JSON over HTTP from the server stand-in (stubs/server), at
 * <base>firebase/<path>.json, where <base> is the system property "epronitor.server" (the same
 * setting as the app's util.AppUrl).
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(System.getProperty("epronitor.server", "http://localhost:8089/") + "firebase/" + path + ".json");
    }
}
