/*
 * Signs a user in with two requests in strict order: it posts the typed email and password to get
 * a token, then sends that token as a bearer header to fetch the company details and device list.
 * On success it stores everything through SharedPreference and opens HomeActivity. onCreate wires
 * the login button, which checks the fields and connectivity before calling
 * callServiceForGetToken; only that method's success listener calls callServiceForGetData. A
 * progress dialog opened before the first request is hidden by the first request's handlers, or by
 * the second request's once it has been queued. Failures in either request are turned into a
 * status-code message shown through dialogFinish, which leaves the user on this screen.
 */
package tallano.solution.epronitor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import tallano.solution.epronitor.servicecontroller.AppController;
import tallano.solution.epronitor.util.AppUrl;
import tallano.solution.epronitor.util.Common;
import tallano.solution.epronitor.util.SharedPreference;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Views are looked up once in onCreate and read by the click listener; txtLogin acts as the
     * login button.
     */
    private EditText edtUser, edtPassword;
    private TextView txtLogin;
    private Activity activity;
    /**
     * Set only in the click handler, then read again by the data response handler to store the
     * credentials, so they must hold the submitted values before callServiceForGetToken runs.
     */
    private String strUser, strPassword;

    /**
     * Persistent store written after a full successful login; SplashActivity reads the same store
     * to decide whether to log in again automatically.
     */
    private SharedPreference mSharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The returned flag is ignored, so login goes ahead whatever the permission state is; on
        // API 23 and up this may only start an asynchronous request.
        isNetworkPermissionGranted();

        // Kept so the anonymous listeners below can pass a Context without writing
        // LoginActivity.this.
        activity = this;
        mSharedPreference = new SharedPreference(this);

        edtUser = findViewById(R.id.edt_login_user);
        edtPassword = findViewById(R.id.edt_login_pwd);
        txtLogin = findViewById(R.id.txt_login_ok);

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length counts raw characters, so a field holding only spaces passes this check
                // but is sent as an empty string after the trim below.
                if (edtUser.length() == 0) {
                    edtUser.setError("Fill User");
                } else if (edtPassword.length() == 0) {
                    edtPassword.setError("Fill Password");
                } else {
                    strUser = edtUser.getText().toString().trim();
                    strPassword = edtPassword.getText().toString().trim();
                    // Connectivity is checked before any dialog or request, so no progress dialog
                    // is left open when offline.
                    if (Common.isNetworkConnected(activity)) {
                        callServiceForGetToken(strUser, strPassword);
                    } else {
                        new SweetAlertDialog(LoginActivity.this)
                                .setTitleText("epronitor")
                                .setContentText("No Internet Connection!!")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // Confirming the offline alert clears only the password
                                        // and keeps the typed user name.
                                        edtPassword.getText().clear();
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Posts the credentials to AppUrl.loginUrlPostTokenGet. When success is 1, it hands the
     * returned payload.token to callServiceForGetData. Otherwise it turns status codes into a
     * message.
     */
    private void callServiceForGetToken(String strUser, String strPassword) {

        // The progress dialog opened here is closed in this request's finally block or error
        // listener, or later by the data request's finally block.
        Common.PDialogShow(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", strUser);
        params.put("password", strPassword);

        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.POST, AppUrl.loginUrlPostTokenGet, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("ResponseToken>>", response.toString());
                        // Tells the finally block whether the second request now owns the progress
                        // dialog; while it stays false the dialog is hidden here.
                        boolean dataRequested = false;
                        try {
                            JSONObject userObject = new JSONObject(response.toString());

                            if (userObject.has("success")) {
                                // A success value that is not an int throws, lands in the catch,
                                // and the finally block still hides the dialog.
                                int strSuccess = userObject.getInt("success");
                                if (strSuccess == 1) {
                                    String strToken = userObject.getJSONObject("payload").getString("token");
                                    callServiceForGetData(strToken);
                                    // Set only after the call returns, so if queueing the data
                                    // request throws, the flag stays false and the dialog is still
                                    // hidden.
                                    dataRequested = true;
                                } else {
                                    // Within this branch, 401 shows a toast instead of a dialog,
                                    // any unlisted code such as 403 shows "Not Acceptable", and a
                                    // missing status_code shows the generic server error.
                                    if (response.has("status_code")) {
                                        int statusCode = userObject.getInt("status_code");
                                        if (statusCode == 500) {
                                            dialogFinish("Any Server error");
                                        } else if (statusCode == 401) {
                                            Toast.makeText(activity, "Invalid Credentials! Access Denied!", Toast.LENGTH_LONG).show();
                                        } else if (statusCode == 404) {
                                            dialogFinish("Not Found");
                                        } else {
                                            dialogFinish("Not Acceptable");
                                        }
                                    } else {
                                        dialogFinish("Any Server error");
                                    }
                                }
                            } else {
                                // With no success key, only 500, 401, 404 and 406 produce a
                                // dialog; any other code shows nothing beyond hiding the progress
                                // dialog.
                                if (response.has("status_code")) {
                                    int statusCode = userObject.getInt("status_code");
                                    if (statusCode == 500) {
                                        dialogFinish("Any Server error");
                                    } else if (statusCode == 401) {
                                        dialogFinish("Invalid Credentials! Access Denied!");
                                    } else if (statusCode == 404) {
                                        dialogFinish("Not Found");
                                    } else if (statusCode == 406) {
                                        dialogFinish("Not Acceptable");
                                    }
                                }
                            }
                        } catch (Exception e) {

                        } finally {
                            // The data request hides the dialog when it answers.
                            if (!dataRequested) {
                                Common.PDialogHide();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    VolleyLog.d("Response>>", "Error: " + error.getMessage());

                    NetworkResponse response = error.networkResponse;
                    if (response != null) {

                        if (response.data != null) {

                            // Example: a 401 reply shows "Invalid Credentials! Access Denied!",
                            // while a 403 or 406 falls to the default and shows "Not Acceptable".
                            switch (response.statusCode) {
                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Invalid Credentials! Access Denied!");
                                    break;
                                case 404:
                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;
                                default:
                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
                                    break;
                            }
                        }
                    } else {
                        // No network response, as with a timeout or refused connection, is
                        // reported as a generic server error.
                        Common.PDialogHide();
                        dialogFinish("Any Server error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {

        };

        // Volley Request Object setting up retry policy
        jsonObjReqToken.setRetryPolicy(new DefaultRetryPolicy(
                30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqToken,
                "tag_get_token");
    }

    /**
     * Runs only after a successful token request. It sends a GET with the token in the
     * Authorization header, reads payload.basicDetails and payload.devices, then stores the login
     * state, credentials, token, company fields and device flags before opening HomeActivity. Its
     * finally block is what finally hides the progress dialog opened by callServiceForGetToken.
     */
    private void callServiceForGetData(final String strToken) {

        JsonObjectRequest jsonObjReqTokenData = new JsonObjectRequest(Request.Method.GET, AppUrl.loginUrlGetUserData, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("ResponseData>>", response.toString());
                        try {
                            JSONObject responseObj = new JSONObject(response.toString());

                            if (responseObj.has("success")) {
                                int success = responseObj.getInt("success");
                                if (success == 1) {

                                    JSONObject payloadObj = responseObj.getJSONObject("payload");
                                    JSONObject basicDetailsObj = payloadObj.getJSONObject("basicDetails");
                                    // All basicDetails fields are read before anything is stored,
                                    // so a missing key throws JSONException and leaves these
                                    // preferences as they were.
                                    String sirCompanyId = basicDetailsObj.getString("id");
                                    String sirCompanyName = basicDetailsObj.getString("name");
                                    String sirCompanyAddress = basicDetailsObj.getString("companyAddress");
                                    String sirCompanyExpDate = basicDetailsObj.getString("AmcExpiryDate");

                                    JSONArray strDevices = payloadObj.getJSONArray("devices");

                                    // Only "production", "energy" and "water" are matched,
                                    // ignoring case; the server's own spelling is stored, so
                                    // "Energy" is saved as "Energy". A device missing from the
                                    // list leaves its earlier stored value untouched.
                                    for (int i = 0; i < strDevices.length(); i++) {
                                        String strDevicesName = strDevices.getString(i);
                                        if (strDevicesName.equalsIgnoreCase("production")) {
                                            mSharedPreference.setCOMPANY_DEVICE_PRODUCT(strDevicesName);
                                        } else if (strDevicesName.equalsIgnoreCase("energy")) {
                                            mSharedPreference.setCOMPANY_DEVICE_ENERGY(strDevicesName);
                                        } else if (strDevicesName.equalsIgnoreCase("water")) {
                                            mSharedPreference.setCOMPANY_DEVICE_WATER(strDevicesName);
                                        }
                                    }

                                    // SplashActivity checks this flag on the next start to choose
                                    // between auto-login and this screen.
                                    mSharedPreference.setIslogin(true);

                                    Log.e("DataLoad>>", "USER " + strUser);
                                    // strUser and strPassword are this activity's fields captured
                                    // at click time, not parameters of this method.
                                    mSharedPreference.setLOGIN_USER(strUser);
                                    mSharedPreference.setPASSWORD(strPassword);
                                    // strToken is the token from the first request, saved for
                                    // later authenticated calls.
                                    mSharedPreference.setCOMPANY_TOKEN(strToken);
                                    Log.e("DataLoad>>", "USER_COMPANY_ID " + sirCompanyId);
                                    mSharedPreference.setCOMPANY_ID(sirCompanyId);
                                    Log.e("DataLoad>>", "USER_COMPANY_NAME " + sirCompanyName);
                                    mSharedPreference.setCOMPANY_NAME(sirCompanyName);
                                    Log.e("DataLoad>>", "USER_COMPANY_ADDRESS " + sirCompanyAddress);
                                    mSharedPreference.setCOMPANY_ADDRESS(sirCompanyAddress);
                                    Log.e("DataLoad>>", "USER_EXP_DATE " + sirCompanyExpDate);
                                    mSharedPreference.setCOMPANY_AMC_EXPIRY_DATE(sirCompanyExpDate);

                                    Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                                    startActivity(i);
                                    // Finishing here removes the login screen from the back stack,
                                    // so Back from HomeActivity does not return to it.
                                    LoginActivity.this.finish();
                                } else {
                                    dialogFinish("Any Server error");
                                }
                            } else {
                                // With no success key, only 500, 401, 404 and 406 produce a
                                // dialog; other codes show nothing.
                                if (response.has("status_code")) {
                                    int statusCode = responseObj.getInt("status_code");
                                    if (statusCode == 500) {
                                        dialogFinish("Any Server error");
                                    } else if (statusCode == 401) {
                                        dialogFinish("Invalid Credentials! Access Denied!");
                                    } else if (statusCode == 404) {
                                        dialogFinish("Not Found");
                                    } else if (statusCode == 406) {
                                        dialogFinish("Not Acceptable");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("exception", " ");
                        } finally {
                            // Runs on every normal exit or caught JSON error, closing the dialog
                            // the token request left open.
                            Common.PDialogHide();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    VolleyLog.d("ResponseData>>", "Error: " + error.getMessage());
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        if (response.data != null) {

                            switch (response.statusCode) {
                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Invalid Credentials! Access Denied!");
                                    break;
                                case 404:
                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;
                                default:
                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
                                    break;
                            }
                        }
                    } else {
                        Common.PDialogHide();
                        dialogFinish("Any Server error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + strToken);
                return params;
            }
        };

        // Volley Request Object setting up retry policy
        jsonObjReqTokenData.setRetryPolicy(new DefaultRetryPolicy(
                30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqTokenData,
                "tag_get_token_data");
    }

    /**
     * Returns true below API 23 or when ACCESS_NETWORK_STATE is already granted. Otherwise it
     * starts a request with code 1 and returns false right away. The user's answer arrives later
     * in onRequestPermissionsResult.
     */
    public boolean isNetworkPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and a grant is merely logged; nothing else waits on
        // it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("permisssion", "ok");
        }
    }

    /**
     * Shows an alert with the given text; confirming only dismisses it, so the user stays on the
     * login form to try again.
     */
    private void dialogFinish(String strMsg){
        new SweetAlertDialog(this)
                .setTitleText("epronitor")
                .setContentText(strMsg)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();

                    }
                })
                .show();
    }


}
