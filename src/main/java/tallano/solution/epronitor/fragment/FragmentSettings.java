/*
 * Reads every value from SharedPreference once, when the view is created, and fills five text
 * views. The screen does not update if the stored values change while it is open.
 */
package tallano.solution.epronitor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tallano.solution.epronitor.R;
import tallano.solution.epronitor.util.SharedPreference;

import java.util.ArrayList;

/**
 * Shows the signed-in account as stored at login: user, company, address, AMC expiry date and
 * the device types.
 */
public class FragmentSettings extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        SharedPreference mSharedPreference = new SharedPreference(getActivity());

        // Collects the device types in the order energy, water, product and leaves out null or
        // empty ones. Example: "E1", "" and "P1" become "E1, P1"; with none set, the field is
        // empty.
        ArrayList<String> devices = new ArrayList<>();
        for (String device : new String[]{mSharedPreference.getCOMPANY_DEVICE_ENERGY(),
                mSharedPreference.getCOMPANY_DEVICE_WATER(), mSharedPreference.getCOMPANY_DEVICE_PRODUCT()}) {
            if (device != null && !device.equals("")) {
                devices.add(device);
            }
        }

        ((TextView) v.findViewById(R.id.txt_settings_user)).setText(mSharedPreference.getLOGIN_USER());
        ((TextView) v.findViewById(R.id.txt_settings_company)).setText(mSharedPreference.getCOMPANY_NAME());
        ((TextView) v.findViewById(R.id.txt_settings_address)).setText(mSharedPreference.getCOMPANY_ADDRESS());
        ((TextView) v.findViewById(R.id.txt_settings_expiry)).setText(mSharedPreference.getCOMPANY_AMC_EXPIRY_DATE());
        ((TextView) v.findViewById(R.id.txt_settings_devices)).setText(TextUtils.join(", ", devices));
        return v;
    }
}
