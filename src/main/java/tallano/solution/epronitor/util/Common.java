package tallano.solution.epronitor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Shared helpers: the network check, the one progress dialog, toasts and the date formats.
 */
public class Common {

    /** Shows the time of the last readings ("Last sync: ..."). */
    public static String dateFormatSync = "dd-MM-yyyy hh:mm:ss a";
    /** Shows the start and end of a stoppage. */
    public static String dateFormatStoppage = "dd MMM yyyy hh:mm a";
    /** The server's timestamps. */
    public static String dateFormatServer = "yyyy-MM-dd HH:mm:ss";

    private static SweetAlertDialog pDialog;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void PDialogShow(Context context) {
        if (pDialog != null && pDialog.isShowing()) {
            return;
        }
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public static void PDialogHide() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pDialog = null;
    }

    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
