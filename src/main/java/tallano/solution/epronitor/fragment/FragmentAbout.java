/*
 * Reads this package's versionName from the package manager and shows it after a "Version" prefix.
 */
package tallano.solution.epronitor.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tallano.solution.epronitor.R;

/**
 * Shows the app's name and version.
 */
public class FragmentAbout extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        // Stays empty if the package lookup fails, so the screen then shows "Version " with no
        // number.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) v.findViewById(R.id.txt_about_version)).setText("Version " + version);
        return v;
    }
}
