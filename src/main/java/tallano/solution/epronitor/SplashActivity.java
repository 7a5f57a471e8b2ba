/*
 * Decides at startup where the app goes next. It first reads the Firebase node "epronitor" once
 * and takes a status value from its children; only "1" lets startup continue. Control then passes
 * from init through the LoadFireBase task to dataLoad. dataLoad either requests a fresh token with
 * the stored credentials and opens HomeActivity, or, for a user not logged in, opens LoginActivity
 * after a delay. Every error message goes through dialogFinish, which closes this activity when
 * confirmed.
 */
package tallano.solution.epronitor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import tallano.solution.epronitor.service.LoginTokenRefreshService;
import tallano.solution.epronitor.servicecontroller.AppController;
import tallano.solution.epronitor.util.AppUrl;
import tallano.solution.epronitor.util.Common;
import tallano.solution.epronitor.util.SharedPreference;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before LoginActivity opens for a user who is not logged in.
     */
    private static int SPLASH_TIME_OUT = 2000;
    Activity activity;
    private DatabaseReference myDatabaseReference;
    private SharedPreference mSharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        mSharedPreference = new SharedPreference(this);

        init();
    }

    private void init() {
        // A single-value listener fires once with the current contents of the node and then
        // detaches.
        myDatabaseReference = FirebaseDatabase.getInstance().getReference("epronitor");
        myDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Connectivity is checked only after Firebase has answered; offline, confirming
                // the alert closes the activity.
                if (!Common.isNetworkConnected(activity)) {
                    new SweetAlertDialog(SplashActivity.this)
                            .setTitleText("epronitor")
                            .setContentText("No Internet Connection!!")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    finish();
                                }
                            })
                            .show();
                } else {
                    new LoadFireBase(dataSnapshot).execute();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Runs on the main thread after the status check has passed. It branches on connectivity and
     * on the login flag that LoginActivity sets after a full successful sign-in.
     */
    private void dataLoad() {
        if (Common.isNetworkConnected(SplashActivity.this)) {
            // check login
            if (mSharedPreference.getIsLogin()) {
                // Only a new token is requested; the company data stored at login is reused
                // without fetching it again.
                callServiceForGetToken(mSharedPreference.getLOGIN_USER(), mSharedPreference.getPASSWORD());
            } else {
                // Handler is created on the main thread here, so after SPLASH_TIME_OUT the
                // runnable starts LoginActivity and finishes this screen.
                new Handler().postDelayed(new Runnable() {

                    /*
                     * Showing splash screen with a timer.
                     */

                    @Override
                    public void run() {
                        // This method will be executed once the timer is over
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        } else {
            new SweetAlertDialog(SplashActivity.this)
                    .setTitleText("epronitor")
                    .setContentText("No Internet Connection!!")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Reposts the stored email and password to the same token endpoint LoginActivity uses. On
     * success it saves the new token and opens HomeActivity. It shows no progress dialog and keeps
     * Volley's default retry policy. A 401 from either listener stops LoginTokenRefreshService and
     * calls logoutUser without showing a message.
     */
    private void callServiceForGetToken(String strUser, String strPassword) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("email", strUser);
        params.put("password", strPassword);

        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.POST, AppUrl.loginUrlPostTokenGet, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("LogHomeTokenGet>>", response.toString());
                        try {
                            JSONObject userObject = new JSONObject(response.toString());
                            // success is read without a has check; if it is missing, getInt
                            // throws, the empty catch runs, and the screen stays as it is.
                            int strSuccess = userObject.getInt("success");
                            if (strSuccess == 1) {
                                String strToken = userObject.getJSONObject("payload").getString("token");
                                // Overwrites the token saved at login, so later calls use the
                                // fresh one.
                                mSharedPreference.setCOMPANY_TOKEN(strToken);
                                Intent mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
                                startActivity(mainIntent);
                                finish();
                            } else {
                                if (response.has("status_code")) {
                                    int statusCode = userObject.getInt("status_code");
                                    if (statusCode == 500) {
                                        dialogFinish("Any Server error");
                                    } else if (statusCode == 401) {
                                        // Here a 401 shows no dialog; the refresh service is
                                        // stopped and the stored login is cleared through
                                        // logoutUser.
                                        stopService(new Intent(SplashActivity.this, LoginTokenRefreshService.class));
                                        mSharedPreference.logoutUser();
                                    } else if (statusCode == 404) {
                                        dialogFinish("Not Found");
                                    } else {
                                        dialogFinish("Not Acceptable");
                                    }
                                } else {
                                    dialogFinish("Any Server error");
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            VolleyLog.d("Response>>", "Error: " + error.getMessage());

                            NetworkResponse response = error.networkResponse;
                            if (response != null) {

                                if (response.data != null) {

                                    // Same code mapping as the success branch: 401 logs out
                                    // silently, 500 and 404 have their own messages, and every
                                    // other code shows "Not Acceptable".
                                    switch (response.statusCode) {
                                        case 500:
                                            Log.e("500", "500" + error);
                                            dialogFinish("Any Server error");
                                            break;
                                        case 401:
                                            Log.e("401", "401" + error);
                                            stopService(new Intent(SplashActivity.this, LoginTokenRefreshService.class));
                                            mSharedPreference.logoutUser();
                                            break;
                                        case 404:
                                            Log.e("404", "404" + error);
                                            dialogFinish("Not Found");
                                            break;
                                        default:
                                            Log.e("406", "Other " + error);
                                            dialogFinish("Not Acceptable");
                                            break;
                                    }
                                }
                            } else {
                                // No HTTP response, as with a timeout, shows the generic server
                                // error.
                                dialogFinish("Any Server error");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }) {

        };
        AppController.getInstance().addToRequestQueue(jsonObjReqToken,
                "tag_get_token");
    }

    /**
     * Unlike LoginActivity's version, confirming also finishes this activity, so any startup error
     * ends the splash screen.
     */
    private void dialogFinish(String strMsg) {
        new SweetAlertDialog(SplashActivity.this)
                .setTitleText("epronitor")
                .setContentText(strMsg)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Reads the snapshot's children off the main thread and keeps one status string in itemName.
     * onPostExecute then waits two seconds before either continuing to dataLoad or showing an
     * error.
     */
    private class LoadFireBase extends AsyncTask<String, Void, String> {


        /**
         * Starts as "0", so a snapshot with no children leads to the error dialog.
         */
        private String itemName = "0";
        private DataSnapshot dataSanpshot;

        public LoadFireBase(DataSnapshot dataSnapshot) {
            dataSanpshot = dataSnapshot;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            for (DataSnapshot ds : dataSanpshot.getChildren()) {
                // Each child overwrites the previous value, so only the last child's status
                // counts; for statuses "1" then "0" the result is "0".
                itemName = (String) ds.child("status").getValue();
                Log.e("Key", "" + itemName);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread, so this Handler posts back there; only a
            // status of "1", ignoring case, continues to dataLoad after 2000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (itemName.equalsIgnoreCase("1")) {
                        dataLoad();
                    } else {
                        dialogFinish("Any Server error");
                    }
                }
            }, 2000);

        }
    }
}
