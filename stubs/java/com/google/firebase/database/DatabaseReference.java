/* Stand-in for the Firebase Realtime Database client (not served here): see FirebaseDatabase. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DatabaseReference {

    private final String url;

    DatabaseReference(String url) {
        this.url = url;
    }

    /** Reads the node once on a worker thread and answers on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    final Object value = new JSONTokener(body.toString("UTF-8")).nextValue();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(new DataSnapshot(value == JSONObject.NULL ? null : value));
                        }
                    });
                } catch (final Exception e) {
                    // Every failure, a network error included, reaches onCancelled here, unlike
                    // the real client, which waits for a connection and calls onCancelled only
                    // when the server refuses the read.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(new DatabaseError(String.valueOf(e)));
                        }
                    });
                }
            }
        }).start();
    }
}
