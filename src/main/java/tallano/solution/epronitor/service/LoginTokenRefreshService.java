/*
 * Runs a self-rescheduling Runnable on a Handler. onStartCommand schedules the first refresh one
 * interval ahead, each run sends a login request and schedules the next one, and onDestroy stops
 * both the timer and any request still queued under this tag. Results go straight into
 * SharedPreference, where the other screens read the token.
 */
package tallano.solution.epronitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tallano.solution.epronitor.servicecontroller.AppController;
import tallano.solution.epronitor.util.AppUrl;
import tallano.solution.epronitor.util.SharedPreference;

/**
 * Keeps the login token fresh while it runs: at every interval it logs in again with the stored
 * user and password and stores the new token. A 401 answer stops it and logs the user out.
 */
public class LoginTokenRefreshService extends Service {

    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    public static final long REFRESH_INTERVAL = 10 * 60 * 1000;
    /**
     * Tags the refresh requests so that onDestroy can cancel just these.
     */
    private static final String TAG = "tag_refresh_token";

    /**
     * Created with the service, so it posts to the main thread's looper, where services are
     * created.
     */
    private final Handler handler = new Handler();
    private SharedPreference mSharedPreference;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            callServiceForGetToken();
            // The next run is scheduled right after sending, not after the answer, so refreshes
            // stay one interval apart however long the network takes.
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreference = new SharedPreference(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing first makes a repeated start restart the wait instead of adding a second timer.
        // The first refresh comes one interval after start, not at once.
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_INTERVAL);
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refresh);
        AppController.getInstance().getRequestQueue().cancelAll(TAG);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void callServiceForGetToken() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", mSharedPreference.getLOGIN_USER());
        params.put("password", mSharedPreference.getPASSWORD());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppUrl.loginUrlPostTokenGet, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("success") == 1) {
                            mSharedPreference.setCOMPANY_TOKEN(response.optJSONObject("payload").optString("token"));
                        } else if (response.optInt("status_code") == 401) {
                            logout();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null && response.statusCode == 401) {
                    logout();
                } else {
                    Log.e("TokenRefresh", "Error: " + error);
                }
            }
        });
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    private void logout() {
        // Stops the service, whose onDestroy removes the timer, and clears the stored login.
        stopSelf();
        mSharedPreference.logoutUser();
    }
}
