/*
 * Runs the main screen: a navigation drawer with Energy, Water and Production sections whose
 * sub-menus share one expanding panel, plus Settings, About and Logout entries, and one frame that
 * shows the chosen page. onCreate asks for permissions, starts LoginTokenRefreshService, wires the
 * toolbar and drawer toggle, binds the views, and opens the first monitoring page for which the
 * shared preference holds a device value. A drawer tap goes through onClick to a clickXDrawer
 * method that repaints the highlight and then to a subDrawerXOpen or subDrawerOpenClose method
 * that rebuilds or hides the panel. A panel row calls back into FragementReplace, which maps its
 * key and category to a page and hands it to replaceFragmentPage. Three subDrawer flags record
 * which list the panel shows and six click flags record the highlighted entry; several of these
 * flags are changed inside Handler tasks that run 300 ms, or 300 ms plus 100 ms, after the tap, so
 * they lag the animations.
 */
package tallano.solution.epronitor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tallano.solution.epronitor.adapter.AdapterSubDrawer;
import tallano.solution.epronitor.constructor.SubDrawerName;
import tallano.solution.epronitor.fragment.FragmentAbout;
import tallano.solution.epronitor.fragment.FragmentEnergyGraphs;
import tallano.solution.epronitor.fragment.FragmentEnergyOnlineMonitoring;
import tallano.solution.epronitor.fragment.FragmentEnergyReports;
import tallano.solution.epronitor.fragment.FragmentProductionNewOnlineMonitoring;
import tallano.solution.epronitor.fragment.FragmentProductionReports;
import tallano.solution.epronitor.fragment.FragmentProductionStoppages;
import tallano.solution.epronitor.fragment.FragmentSettings;
import tallano.solution.epronitor.fragment.FragmentWaterOnlineMonitoring;
import tallano.solution.epronitor.fragment.FragmentWaterReports;
import tallano.solution.epronitor.service.LoginTokenRefreshService;
import tallano.solution.epronitor.util.Common;
import tallano.solution.epronitor.util.SharedPreference;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

/**
 * Is both the click listener for the drawer rows and the listener the sub-menu adapter is built
 * with, so panel rows lead back to FragementReplace on this activity.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, AdapterSubDrawer.FragemntReplaceListener {

    /**
     * Set to this in onCreate and then used as the context for service intents, toasts and the
     * exit dialog; it is still null during the two permission checks, which use this directly
     * instead.
     */
    private Activity activity;
    /**
     * Wrapper over stored login data; besides the company name, it supplies one device value per
     * section, and a null or empty value makes that section unavailable in onClick and
     * fragmentView.
     */
    private SharedPreference mSharedPreference;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    /**
     * llEneregy, llWater and llProduction are whole section rows that only get their enabled state
     * changed, while taps land on their image and text halves; llSubItem is the shared sub-menu
     * panel.
     */
    private LinearLayout llEneregy, llWater, llProduction, llSettings, llAbout,
            llLogout, llSubItem, llEnergyImage, llEnergyText, llWaterImage, llWaterText, llProductionImage, llProductionText;
    /**
     * Rows of the sub-menu panel; each rebuild clears the current list and then points this field
     * at a new list that goes to a new adapter, so every adapter gets its own list.
     */
    private ArrayList<SubDrawerName> arraySubDrawer;
    private RecyclerView recycleViewSubDrawer;
    private ImageView imgEnergy, imgWater, imgProduction, imgSettings, imgAbout, imgLogout;
    /**
     * txtSubDrawerHead shows the heading of the open sub-menu, and txtHeadDrawer shows the company
     * name at the top of the drawer.
     */
    private TextView txtEnergy, txtWater, txtProduction, txtSettings, txtAbout, txtLogout, txtSubDrawerHead, txtHeadDrawer;

    /**
     * The three subDrawer flags say which section's list the panel shows; each open path sets its
     * own flag only after the other two have been cleared. The six click flags say which drawer
     * entry is painted as selected, and each clickXDrawer method that sets one clears the other
     * five.
     */
    private boolean subDrawerEnergy = false, subDrawerWater = false,
            subDrawerProduction = false, clickProduct = false, clickEnergy = false,
            clickWater = false, clickSettings = false, clickAbout = false, clickLogout = false;

    /**
     * Stops the token refresh service so that it does not keep running once this activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(activity, LoginTokenRefreshService.class));
    }


    /**
     * Also stops the service each time the activity leaves the screen; startService is called only
     * in onCreate, so the service runs from creation until the first stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopService(new Intent(activity, LoginTokenRefreshService.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below or in initView, or those
        // calls return null.
        setContentView(R.layout.activity_home);
        // Both checks run before activity is assigned; they call checkSelfPermission and
        // requestPermissions on this, so they do not depend on that field.
        isStoragePermissionGranted();
        isNetworkPermissionGranted();
        activity = this;
        // Must exist before initView, which reads the company name, and before fragmentView, which
        // reads the device values.
        mSharedPreference = new SharedPreference(this);

        // If the service cannot be started, the failure is only printed and the activity carries
        // on without it.
        try {
            startService(new Intent(activity, LoginTokenRefreshService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer, so tapping the icon opens and closes
        // it; the two strings are the accessibility descriptions for the open and closed states.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Brings the toolbar icon in line with whether the drawer is open right now; without this
        // call the icon can show the wrong state until the drawer first moves.
        toggle.syncState();
        // Created before any panel method runs, because each rebuild calls clear on this list
        // before replacing it.
        arraySubDrawer = new ArrayList<>();
        initView();
        // The bundle is passed on so that a default page is added only on a fresh start; after a
        // recreation the fragment manager restores the pages it already had.
        fragmentView(savedInstanceState);
    }

    /**
     * Returns true when the API level is below 23 or the network state permission is already held.
     * Otherwise it starts an asynchronous request and returns false at once, and the user's answer
     * arrives later in onRequestPermissionsResult under request code 1.
     */
    public boolean isNetworkPermissionGranted() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
                // The request also includes the storage permission, so one dialog flow can cover
                // both when this path is taken.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            granted = true;
        }
        return granted;
    }

    /**
     * Works like the network check for WRITE_EXTERNAL_STORAGE: true below API 23 or when already
     * held, false while the request started here is pending under the same request code 1.
     */
    public boolean isStoragePermissionGranted() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            granted = true;
        }
        return granted;
    }

    /**
     * Looks only at the first permission in the answer, so for a request of several permissions
     * only the first one's result is logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check matters because an answer can arrive with empty arrays when the request
        // is interrupted; in that case, and when the first result is a denial, only the superclass
        // handles it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("permisssion", "ok");
        }
    }


    /**
     * Tries the sections in a fixed order: production first, then energy, then water. For example,
     * when the production value is empty and the energy value is set, energy monitoring opens
     * whatever the water value holds. When all three are null or empty, no page is added and the
     * frame stays as the layout defines it.
     */
    private void fragmentView(Bundle savedInstanceState) {
        // Open the monitoring page of the first device type the login has
        if (savedInstanceState == null) {

            // A value counts as present only when it is both non-null and not the empty string;
            // the null test comes first so that equals is never called on null.
            if (mSharedPreference.getCOMPANY_DEVICE_PRODUCT() != null && !mSharedPreference.getCOMPANY_DEVICE_PRODUCT().equals("")) {
                fragmentClass = new FragmentProductionNewOnlineMonitoring();
                replaceFragmentPage(fragmentClass, getResources().getString(R.string.production_online_monitoring));
            } else if (mSharedPreference.getCOMPANY_DEVICE_ENERGY() != null && !mSharedPreference.getCOMPANY_DEVICE_ENERGY().equals("")) {
                fragmentClass = new FragmentEnergyOnlineMonitoring();
                replaceFragmentPage(fragmentClass, getResources().getString(R.string.energy_online_monitoring));
            } else if (mSharedPreference.getCOMPANY_DEVICE_WATER() != null && !mSharedPreference.getCOMPANY_DEVICE_WATER().equals("")) {
                fragmentClass = new FragmentWaterOnlineMonitoring();
                replaceFragmentPage(fragmentClass, getResources().getString(R.string.water_online_monitoring));
            }
        }
    }

    /**
     * Binds every drawer view and shows the company name in the drawer header.
     */
    private void initView() {
        txtHeadDrawer = findViewById(R.id.txt_head_drawer);
        txtHeadDrawer.setText(mSharedPreference.getCOMPANY_NAME());

        llEneregy = findViewById(R.id.ll_energy);
        llEnergyImage = findViewById(R.id.ll_energy_image);
        llEnergyText = findViewById(R.id.ll_energy_text);
        imgEnergy = findViewById(R.id.img_energy);
        txtEnergy = findViewById(R.id.txt_energy);

        llWater = findViewById(R.id.ll_water);
        llWaterImage = findViewById(R.id.ll_water_image);
        llWaterText = findViewById(R.id.ll_water_text);
        imgWater = findViewById(R.id.img_water);
        txtWater = findViewById(R.id.txt_water);

        llProduction = findViewById(R.id.ll_production);
        llProductionImage = findViewById(R.id.ll_production_image);
        llProductionText = findViewById(R.id.ll_production_text);

        imgProduction = findViewById(R.id.img_production);
        txtProduction = findViewById(R.id.txt_production);

        llSettings = findViewById(R.id.ll_settings);
        imgSettings = findViewById(R.id.img_settings);
        txtSettings = findViewById(R.id.txt_settings);


        llAbout = findViewById(R.id.ll_about);
        imgAbout = findViewById(R.id.img_about);
        txtAbout = findViewById(R.id.txt_about);

        llLogout = findViewById(R.id.ll_logout);
        imgLogout = findViewById(R.id.img_logout);
        txtLogout = findViewById(R.id.txt_logout);

        llSubItem = findViewById(R.id.ll_sub_items);
        txtSubDrawerHead = findViewById(R.id.txt_sub_drawer_head);
        recycleViewSubDrawer = findViewById(R.id.recycle_list_sub_drawer);

        // Listeners go on the image and text halves of the three sections and on the whole rows of
        // Settings, About and Logout; the outer section rows get no listener here.
        llEnergyImage.setOnClickListener(this);
        llEnergyText.setOnClickListener(this);
        llWaterImage.setOnClickListener(this);
        llWaterText.setOnClickListener(this);
        llProductionImage.setOnClickListener(this);
        llProductionText.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llLogout.setOnClickListener(this);
    }

    /**
     * Every case enables all six rows except the tapped one, paints the highlight, and then
     * updates the panel or the page; the image and the text half of a section run the same code.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_energy_image:
                // setEnabled on a LinearLayout does not pass down to its children, and the
                // listeners sit on llEnergyImage and llEnergyText, so disabling llEneregy alone
                // does not stop those halves from receiving taps.
                llEneregy.setEnabled(false);
                llWater.setEnabled(true);
                llProduction.setEnabled(true);
                llSettings.setEnabled(true);
                llAbout.setEnabled(true);
                llLogout.setEnabled(true);
                // The highlight is applied before availability is checked, so a section the user
                // cannot open is still painted as selected; a second tap on an already highlighted
                // section removes the highlight again.
                clickEnergyDrawer();

                // The section opens only when its device value is non-null and non-empty; for
                // example, a stored empty string leads to the else branch, which closes any other
                // open panel and shows the toast.
                if (mSharedPreference.getCOMPANY_DEVICE_ENERGY() != null && !mSharedPreference.getCOMPANY_DEVICE_ENERGY().equals("")) {

                    // Toggles the panel: it switches over from another section, opens when closed,
                    // or closes when the energy list is already showing.
                    subDrawerEnergyOpen();
                } else {
                    subDrawerOpenClose();
                    Common.ShowToast(activity, "Energy is not available for this User");
                }
                break;

            case R.id.ll_energy_text:
                llEneregy.setEnabled(false);
                llWater.setEnabled(true);
                llProduction.setEnabled(true);
                llSettings.setEnabled(true);
                llAbout.setEnabled(true);
                llLogout.setEnabled(true);
                clickEnergyDrawer();
                if (mSharedPreference.getCOMPANY_DEVICE_ENERGY() != null && !mSharedPreference.getCOMPANY_DEVICE_ENERGY().equals("")) {
                    subDrawerEnergyOpen();
                } else {
                    subDrawerOpenClose();
                    Common.ShowToast(activity, "Energy is not available for this User");
                }
                break;

            case R.id.ll_water_image:
                llEneregy.setEnabled(true);
                llWater.setEnabled(false);
                llProduction.setEnabled(true);
                llSettings.setEnabled(true);
                llAbout.setEnabled(true);
                llLogout.setEnabled(true);
                clickWaterDrawer();
                if (mSharedPreference.getCOMPANY_DEVICE_WATER() != null && !mSharedPreference.getCOMPANY_DEVICE_WATER().equals("")) {
                    subDrawerWaterOpen();
                } else {
                    subDrawerOpenClose();
                    Common.ShowToast(activity, "Water is not available for this User");
                }
                break;

            case R.id.ll_water_text:
                llEneregy.setEnabled(true);
                llWater.setEnabled(false);
                llProduction.setEnabled(true);
                llSettings.setEnabled(true);
                llAbout.setEnabled(true);
                llLogout.setEnabled(true);
                clickWaterDrawer();
                if (mSharedPreference.getCOMPANY_DEVICE_WATER() != null && !mSharedPreference.getCOMPANY_DEVICE_WATER().equals("")) {
                    subDrawerWaterOpen();
                } else {
                    subDrawerOpenClose();
                    Common.ShowToast(activity, "Water is not available for this User");
                }
                break;

            case R.id.ll_production_image:
                llEneregy.setEnabled(true);
                llWater.setEnabled(true);
                llProduction.setEnabled(false);
                llSettings.setEnabled(true);
                llAbout.setEnabled(true);
                llLogout.setEnabled(true);
                // Same order as the energy case: highlight first, then the availability check on
                // the production device value, then the panel toggle or the toast.
                clickProductDrawer();
                if (mSharedPreference.getCOMPANY_DEVICE_PRODUCT() != null && !mSharedPreference.getCOMPANY_DEVICE_PRODUCT().equals("")) {
                    subDrawerProductionOpen();
                } else {
                    subDrawerOpenClose();
                    Common.ShowToast(activity, "Production is not available for this User");
                }

                break;

            case R.id.ll_production_text:
                llEneregy.setEnabled(true);
                llWater.setEnabled(true);
                llProduction.setEnabled(false);
                llSettings.setEnabled(true);
                llAbout.setEnabled(true);
                llLogout.setEnabled(true);
                clickProductDrawer();
                if (mSharedPreference.getCOMPANY_DEVICE_PRODUCT() != null && !mSharedPreference.getCOMPANY_DEVICE_PRODUCT().equals("")) {
                    subDrawerProductionOpen();
                } else {
                    subDrawerOpenClose();
                    Common.ShowToast(activity, "Production is not available for this User");
                }
                break;

            case R.id.ll_settings:
                llEneregy.setEnabled(true);
                llWater.setEnabled(true);
                llProduction.setEnabled(true);
                llSettings.setEnabled(false);
                llAbout.setEnabled(true);
                llLogout.setEnabled(true);
                clickSettingsDrawer();
                // Settings does not use the panel: the drawer closes, the settings page replaces
                // the current one, and any open section list is flipped out.
                drawer.closeDrawer(GravityCompat.START);

                fragmentClass = new FragmentSettings();
                replaceFragmentPage(fragmentClass, getResources().getString(R.string.settings));
                subDrawerOpenClose();
                break;

            // Unlike Settings and Logout, About does not call subDrawerOpenClose, so a section
            // list that is open stays open behind the new page.
            case R.id.ll_about:
                llEneregy.setEnabled(true);
                llWater.setEnabled(true);
                llProduction.setEnabled(true);
                llSettings.setEnabled(true);
                llAbout.setEnabled(false);
                llLogout.setEnabled(true);
                clickAboutDrawer();
                drawer.closeDrawer(GravityCompat.START);
                fragmentClass = new FragmentAbout();
                replaceFragmentPage(fragmentClass, getResources().getString(R.string.about));
                break;

            // Highlights Logout, closes the drawer and panel, and postpones the real work by 300
            // ms on the main thread, so both start closing before the service stops and the stored
            // login is cleared.
            case R.id.ll_logout:
                llEneregy.setEnabled(true);
                llWater.setEnabled(true);
                llProduction.setEnabled(true);
                llSettings.setEnabled(true);
                llAbout.setEnabled(true);
                llLogout.setEnabled(false);
                clickLogoutDrawer();
                drawer.closeDrawer(GravityCompat.START);
                subDrawerOpenClose();
                // A Handler created on the main thread posts to the main looper, so the runnable
                // runs on the UI thread and may safely touch the views and fields of this
                // activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopService(new Intent(activity, LoginTokenRefreshService.class));
                        mSharedPreference.logoutUser();
                    }
                }, 300);
                break;
        }
    }


    /**
     * Has three outcomes. When the energy or water list is showing, it flips that list out, hides
     * the panel and clears that flag after 300 ms, then after another 100 ms fills the panel with
     * the three production rows and flips it back in, for 400 ms in all. When no list is showing,
     * it opens the production list at once. When production is already showing, it flips the panel
     * closed.
     */
    private void subDrawerProductionOpen() {

        // The switch-over branches run in two nested delays, so subDrawerProduction only becomes
        // true 400 ms after the tap; during that time all three flags can read false.
        if (subDrawerEnergy) {
            // The flip-out animation starts at once, and the view is only set to GONE when the 300
            // ms task runs, which lets the animation play on a visible view.
            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    llSubItem.setVisibility(View.GONE);
                    subDrawerEnergy = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // clear empties the list the previous adapter still holds, and the new
                            // list below is what the new adapter receives.
                            arraySubDrawer.clear();
                            arraySubDrawer = new ArrayList<>();
                            // The category number 1 and the keys prod1 to prod3 must match the
                            // checks in FragementReplace, or a tap on the row opens nothing.
                            arraySubDrawer.add(new SubDrawerName("Online Monitoring", 1, "prod1", false));
                            arraySubDrawer.add(new SubDrawerName("Reports", 1, "prod2", false));
                            arraySubDrawer.add(new SubDrawerName("Stoppages", 1, "prod3", false));
                            // A new layout manager and adapter are made on every rebuild instead
                            // of updating the old adapter's data.
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.VERTICAL, false);
                            recycleViewSubDrawer.setLayoutManager(mLayoutManager);
                            // The activity is passed in; it implements the adapter's
                            // FragemntReplaceListener interface.
                            AdapterSubDrawer adapterSubDrawer = new AdapterSubDrawer(arraySubDrawer, HomeActivity.this);
                            recycleViewSubDrawer.setAdapter(adapterSubDrawer);
                            txtSubDrawerHead.setText("PRODUCTION");
                            // The panel is made visible before the flip-in animation starts; an
                            // animation on a GONE view would not be seen.
                            llSubItem.setVisibility(View.VISIBLE);
                            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_sub_drawer));
                            // Set last, after the panel is visible again, so the flag turns true
                            // only once the production list is actually showing.
                            subDrawerProduction = true;
                        }
                    }, 100);
                }
            }, 300);


        } else if (subDrawerWater) {
            // Same switch-over as the energy branch, but here the water flag is the one cleared
            // after the first 300 ms.
            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    llSubItem.setVisibility(View.GONE);
                    subDrawerWater = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arraySubDrawer.clear();
                            arraySubDrawer = new ArrayList<>();
                            arraySubDrawer.add(new SubDrawerName("Online Monitoring", 1, "prod1", false));
                            arraySubDrawer.add(new SubDrawerName("Reports", 1, "prod2", false));
                            arraySubDrawer.add(new SubDrawerName("Stoppages", 1, "prod3", false));
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.VERTICAL, false);
                            recycleViewSubDrawer.setLayoutManager(mLayoutManager);
                            AdapterSubDrawer adapterSubDrawer = new AdapterSubDrawer(arraySubDrawer, HomeActivity.this);
                            recycleViewSubDrawer.setAdapter(adapterSubDrawer);
                            txtSubDrawerHead.setText("PRODUCTION");
                            llSubItem.setVisibility(View.VISIBLE);
                            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_sub_drawer));
                            subDrawerProduction = true;
                        }
                    }, 100);
                }
            }, 300);
        } else {
            // Reached only when neither other section is showing, so this branch just toggles the
            // production list open or closed.
            if (!subDrawerProduction) {
                // When opening, the view is shown and the flag is set right away; there is no
                // delay because nothing has to flip out first.
                llSubItem.setVisibility(View.VISIBLE);
                llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_sub_drawer));
                subDrawerProduction = true;
                // The list is rebuilt on each opening, so the rows always start from the fixed
                // three entries rather than from any earlier list.
                arraySubDrawer.clear();
                arraySubDrawer = new ArrayList<>();

                arraySubDrawer.add(new SubDrawerName("Online Monitoring", 1, "prod1", false));
                arraySubDrawer.add(new SubDrawerName("Reports", 1, "prod2", false));
                arraySubDrawer.add(new SubDrawerName("Stoppages", 1, "prod3", false));
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recycleViewSubDrawer.setLayoutManager(mLayoutManager);
                AdapterSubDrawer adapterSubDrawer = new AdapterSubDrawer(arraySubDrawer, this);
                recycleViewSubDrawer.setAdapter(adapterSubDrawer);
                txtSubDrawerHead.setText("PRODUCTION");
            } else {
                // When closing, the flag is cleared at once while the view is hidden 300 ms later,
                // so the flag changes before the view does.
                llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llSubItem.setVisibility(View.GONE);
                    }
                }, 300);
                subDrawerProduction = false;
            }

        }
    }

    /**
     * Mirrors subDrawerProductionOpen for energy: it checks water first and then production for a
     * switch-over, and otherwise toggles the energy list. The rows carry category 2 with keys
     * energy1 to energy3 (Online Monitoring, Reports, Graphs), which FragementReplace maps to the
     * energy pages.
     */
    private void subDrawerEnergyOpen() {
        // The switch-over takes 300 ms plus 100 ms; subDrawerEnergy becomes true only in the inner
        // task, after the water flag has been cleared.
        if (subDrawerWater) {
            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    llSubItem.setVisibility(View.GONE);
                    subDrawerWater = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arraySubDrawer.clear();
                            arraySubDrawer = new ArrayList<>();
                            // Category 2 together with these three keys is what FragementReplace
                            // checks for the energy pages.
                            arraySubDrawer.add(new SubDrawerName("Online Monitoring", 2, "energy1", false));
                            arraySubDrawer.add(new SubDrawerName("Reports", 2, "energy2", false));
                            arraySubDrawer.add(new SubDrawerName("Graphs", 2, "energy3", false));
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.VERTICAL, false);
                            recycleViewSubDrawer.setLayoutManager(mLayoutManager);
                            AdapterSubDrawer adapterSubDrawer = new AdapterSubDrawer(arraySubDrawer, HomeActivity.this);
                            recycleViewSubDrawer.setAdapter(adapterSubDrawer);
                            txtSubDrawerHead.setText("ENERGY");
                            llSubItem.setVisibility(View.VISIBLE);
                            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_sub_drawer));
                            subDrawerEnergy = true;
                        }
                    }, 100);
                }
            }, 300);

        } else if (subDrawerProduction) {
            // Same switch-over as the water branch, except that it clears the production flag
            // before the energy list is built.
            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    llSubItem.setVisibility(View.GONE);
                    subDrawerProduction = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arraySubDrawer.clear();
                            arraySubDrawer = new ArrayList<>();
                            arraySubDrawer.add(new SubDrawerName("Online Monitoring", 2, "energy1", false));
                            arraySubDrawer.add(new SubDrawerName("Reports", 2, "energy2", false));
                            arraySubDrawer.add(new SubDrawerName("Graphs", 2, "energy3", false));
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.VERTICAL, false);
                            recycleViewSubDrawer.setLayoutManager(mLayoutManager);
                            AdapterSubDrawer adapterSubDrawer = new AdapterSubDrawer(arraySubDrawer, HomeActivity.this);
                            recycleViewSubDrawer.setAdapter(adapterSubDrawer);
                            txtSubDrawerHead.setText("ENERGY");
                            llSubItem.setVisibility(View.VISIBLE);
                            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_sub_drawer));
                            subDrawerEnergy = true;
                        }
                    }, 100);
                }
            }, 300);

        } else {

            // Neither other section is showing, so this branch only opens or closes the energy
            // list.
            if (!subDrawerEnergy) {
                llSubItem.setVisibility(View.VISIBLE);
                llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_sub_drawer));
                subDrawerEnergy = true;
                arraySubDrawer.clear();
                arraySubDrawer = new ArrayList<>();

                arraySubDrawer.add(new SubDrawerName("Online Monitoring", 2, "energy1", false));
                arraySubDrawer.add(new SubDrawerName("Reports", 2, "energy2", false));
                arraySubDrawer.add(new SubDrawerName("Graphs", 2, "energy3", false));
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recycleViewSubDrawer.setLayoutManager(mLayoutManager);
                AdapterSubDrawer adapterSubDrawer = new AdapterSubDrawer(arraySubDrawer, this);
                recycleViewSubDrawer.setAdapter(adapterSubDrawer);
                txtSubDrawerHead.setText("ENERGY");
            } else {
                llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llSubItem.setVisibility(View.GONE);
                    }
                }, 300);
                // As in the production toggle, the flag is cleared right away and the view is
                // hidden 300 ms later.
                subDrawerEnergy = false;
            }
        }
    }

    /**
     * Mirrors the other two open methods for water: it checks energy and then production for a
     * switch-over, and otherwise toggles the water list. The list has only two rows, Online
     * Monitoring and Reports, with category 3 and keys water1 and water2.
     */
    private void subDrawerWaterOpen() {

        // Switching over from energy: the energy flag is cleared after 300 ms and the water list
        // appears 100 ms after that.
        if (subDrawerEnergy) {
            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    llSubItem.setVisibility(View.GONE);
                    subDrawerEnergy = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arraySubDrawer.clear();
                            arraySubDrawer = new ArrayList<>();
                            // Category 3 and the keys water1 and water2 are the only pairs
                            // FragementReplace accepts for the water pages.
                            arraySubDrawer.add(new SubDrawerName("Online Monitoring", 3, "water1", false));
                            arraySubDrawer.add(new SubDrawerName("Reports", 3, "water2", false));
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.VERTICAL, false);
                            recycleViewSubDrawer.setLayoutManager(mLayoutManager);
                            AdapterSubDrawer adapterSubDrawer = new AdapterSubDrawer(arraySubDrawer, HomeActivity.this);
                            recycleViewSubDrawer.setAdapter(adapterSubDrawer);
                            txtSubDrawerHead.setText("WATER");
                            llSubItem.setVisibility(View.VISIBLE);
                            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_sub_drawer));
                            subDrawerWater = true;
                        }
                    }, 100);
                }
            }, 300);
        } else {
            // The production check sits inside the else instead of in an else-if chain, but it
            // gives the same order of checks as in the other two methods.
            if (subDrawerProduction) {
                llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llSubItem.setVisibility(View.GONE);
                        subDrawerProduction = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                arraySubDrawer.clear();
                                arraySubDrawer = new ArrayList<>();
                                arraySubDrawer.add(new SubDrawerName("Online Monitoring", 3, "water1", false));
                                arraySubDrawer.add(new SubDrawerName("Reports", 3, "water2", false));
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.VERTICAL, false);
                                recycleViewSubDrawer.setLayoutManager(mLayoutManager);
                                AdapterSubDrawer adapterSubDrawer = new AdapterSubDrawer(arraySubDrawer, HomeActivity.this);
                                recycleViewSubDrawer.setAdapter(adapterSubDrawer);
                                txtSubDrawerHead.setText("WATER");
                                llSubItem.setVisibility(View.VISIBLE);
                                llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_sub_drawer));
                                subDrawerWater = true;
                            }
                        }, 100);
                    }
                }, 300);
            } else {
                // Reached only when neither energy nor production is showing, so this branch
                // simply toggles the water list.
                if (!subDrawerWater) {
                    llSubItem.setVisibility(View.VISIBLE);
                    llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_sub_drawer));
                    subDrawerWater = true;
                    arraySubDrawer.clear();
                    arraySubDrawer = new ArrayList<>();
                    arraySubDrawer.add(new SubDrawerName("Online Monitoring", 3, "water1", false));
                    arraySubDrawer.add(new SubDrawerName("Reports", 3, "water2", false));
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    recycleViewSubDrawer.setLayoutManager(mLayoutManager);
                    AdapterSubDrawer adapterSubDrawer = new AdapterSubDrawer(arraySubDrawer, this);
                    recycleViewSubDrawer.setAdapter(adapterSubDrawer);
                    txtSubDrawerHead.setText("WATER");
                } else {
                    llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llSubItem.setVisibility(View.GONE);
                        }
                    }, 300);
                    // The flag is cleared at once, while the view is hidden when the 300 ms task
                    // runs.
                    subDrawerWater = false;
                }

            }

        }

    }

    /**
     * Closes whichever list is showing, checking energy, water and production in that order, and
     * does nothing when none of them is set. Unlike the toggle branches, it clears the flag inside
     * the 300 ms task, so the flag stays true until the panel is actually hidden.
     */
    private void subDrawerOpenClose() {
        // Only the first flag that is set gets handled; because the open paths never leave two
        // flags true, that covers the open list.
        if (subDrawerEnergy) {
            // Starts the flip-out now; the view is set to GONE, and the flag cleared, once the 300
            // ms task runs.
            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    llSubItem.setVisibility(View.GONE);
                    subDrawerEnergy = false;
                }
            }, 300);
        } else if (subDrawerWater) {
            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    llSubItem.setVisibility(View.GONE);
                    subDrawerWater = false;
                }
            }, 300);
        } else if (subDrawerProduction) {
            llSubItem.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_sub_drawer));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    llSubItem.setVisibility(View.GONE);
                    subDrawerProduction = false;
                }
            }, 300);
        }
    }


    /**
     * Acts as a toggle. When Production is not highlighted, it marks it as the only selected
     * entry: black background and white icon and text for Production, white background and black
     * icon and text for the other five. When it is already highlighted, only Production is
     * repainted as unselected. For example, with Energy highlighted, a Production tap clears
     * clickEnergy and repaints Energy white.
     */
    private void clickProductDrawer() {
        if (!clickProduct) {
            // The other five flags are cleared along with the repaint below, so that no flag is
            // left true for an entry painted as unselected.
            clickProduct = true;
            clickEnergy = false;
            clickWater = false;
            clickSettings = false;
            clickAbout = false;
            clickLogout = false;

            llProductionImage.setBackgroundColor(getResources().getColor(R.color.black));
            llProductionText.setBackgroundColor(getResources().getColor(R.color.black));
            imgProduction.setImageResource(R.drawable.product_white);
            txtProduction.setTextColor(getResources().getColor(R.color.white));

            llEnergyImage.setBackgroundColor(getResources().getColor(R.color.white));
            llEnergyText.setBackgroundColor(getResources().getColor(R.color.white));
            imgEnergy.setImageResource(R.drawable.energy_black);
            txtEnergy.setTextColor(getResources().getColor(R.color.black));

            llWaterImage.setBackgroundColor(getResources().getColor(R.color.white));
            llWaterText.setBackgroundColor(getResources().getColor(R.color.white));
            imgWater.setImageResource(R.drawable.water_black);
            txtWater.setTextColor(getResources().getColor(R.color.black));

            llSettings.setBackgroundColor(getResources().getColor(R.color.white));
            imgSettings.setImageResource(R.drawable.settings_black);
            txtSettings.setTextColor(getResources().getColor(R.color.black));

            llAbout.setBackgroundColor(getResources().getColor(R.color.white));
            imgAbout.setImageResource(R.drawable.about_black);
            txtAbout.setTextColor(getResources().getColor(R.color.black));

            llLogout.setBackgroundColor(getResources().getColor(R.color.white));
            imgLogout.setImageResource(R.drawable.logout_black);
            txtLogout.setTextColor(getResources().getColor(R.color.black));
        } else if (clickProduct) {
            // Only Production is reset here; every other entry is already unselected, since the
            // flags allow one highlight at a time.
            clickProduct = false;
            llProductionImage.setBackgroundColor(getResources().getColor(R.color.white));
            llProductionText.setBackgroundColor(getResources().getColor(R.color.white));
            imgProduction.setImageResource(R.drawable.product_black);
            txtProduction.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Same toggle as clickProductDrawer, applied to the Energy entry: the first tap paints it as
     * the only selected entry and a second tap removes the highlight.
     */
    private void clickEnergyDrawer() {
        if (!clickEnergy) {
            clickEnergy = true;
            clickProduct = false;
            clickWater = false;
            clickSettings = false;
            clickAbout = false;
            clickLogout = false;

            llProductionImage.setBackgroundColor(getResources().getColor(R.color.white));
            llProductionText.setBackgroundColor(getResources().getColor(R.color.white));
            imgProduction.setImageResource(R.drawable.product_black);
            txtProduction.setTextColor(getResources().getColor(R.color.black));

            llEnergyImage.setBackgroundColor(getResources().getColor(R.color.black));
            llEnergyText.setBackgroundColor(getResources().getColor(R.color.black));
            imgEnergy.setImageResource(R.drawable.energy_white);
            txtEnergy.setTextColor(getResources().getColor(R.color.white));

            llWaterImage.setBackgroundColor(getResources().getColor(R.color.white));
            llWaterText.setBackgroundColor(getResources().getColor(R.color.white));
            imgWater.setImageResource(R.drawable.water_black);
            txtWater.setTextColor(getResources().getColor(R.color.black));

            llSettings.setBackgroundColor(getResources().getColor(R.color.white));
            imgSettings.setImageResource(R.drawable.settings_black);
            txtSettings.setTextColor(getResources().getColor(R.color.black));

            llAbout.setBackgroundColor(getResources().getColor(R.color.white));
            imgAbout.setImageResource(R.drawable.about_black);
            txtAbout.setTextColor(getResources().getColor(R.color.black));

            llLogout.setBackgroundColor(getResources().getColor(R.color.white));
            imgLogout.setImageResource(R.drawable.logout_black);
            txtLogout.setTextColor(getResources().getColor(R.color.black));
        } else if (clickEnergy) {
            // Unselects only Energy, leaving all other entries as they are, which were already
            // unselected.
            clickEnergy = false;
            llEnergyImage.setBackgroundColor(getResources().getColor(R.color.white));
            llEnergyText.setBackgroundColor(getResources().getColor(R.color.white));
            imgEnergy.setImageResource(R.drawable.energy_black);
            txtEnergy.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Same toggle as the other section highlight methods, applied to the Water entry.
     */
    private void clickWaterDrawer() {
        if (!clickWater) {
            clickWater = true;
            clickProduct = false;
            clickEnergy = false;
            clickSettings = false;
            clickAbout = false;
            clickLogout = false;

            llProductionImage.setBackgroundColor(getResources().getColor(R.color.white));
            llProductionText.setBackgroundColor(getResources().getColor(R.color.white));
            imgProduction.setImageResource(R.drawable.product_black);
            txtProduction.setTextColor(getResources().getColor(R.color.black));

            llEnergyImage.setBackgroundColor(getResources().getColor(R.color.white));
            llEnergyText.setBackgroundColor(getResources().getColor(R.color.white));
            imgEnergy.setImageResource(R.drawable.energy_black);
            txtEnergy.setTextColor(getResources().getColor(R.color.black));

            llWaterImage.setBackgroundColor(getResources().getColor(R.color.black));
            llWaterText.setBackgroundColor(getResources().getColor(R.color.black));
            imgWater.setImageResource(R.drawable.water_white);
            txtWater.setTextColor(getResources().getColor(R.color.white));

            llSettings.setBackgroundColor(getResources().getColor(R.color.white));
            imgSettings.setImageResource(R.drawable.settings_black);
            txtSettings.setTextColor(getResources().getColor(R.color.black));

            llAbout.setBackgroundColor(getResources().getColor(R.color.white));
            imgAbout.setImageResource(R.drawable.about_black);
            txtAbout.setTextColor(getResources().getColor(R.color.black));

            llLogout.setBackgroundColor(getResources().getColor(R.color.white));
            imgLogout.setImageResource(R.drawable.logout_black);
            txtLogout.setTextColor(getResources().getColor(R.color.black));
        } else if (clickWater) {
            // A second tap on Water clears only its own highlight.
            clickWater = false;
            llWaterImage.setBackgroundColor(getResources().getColor(R.color.white));
            llWaterText.setBackgroundColor(getResources().getColor(R.color.white));
            imgWater.setImageResource(R.drawable.water_black);
            txtWater.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Has no else branch, so a repeated tap on Settings keeps it highlighted instead of toggling
     * it off.
     */
    private void clickSettingsDrawer() {
        if (!clickSettings) {
            // The five other flags are cleared so that a later tap on any section takes that
            // section's highlight branch and repaints it.
            clickSettings = true;
            clickProduct = false;
            clickEnergy = false;
            clickWater = false;
            clickAbout = false;
            clickLogout = false;

            llProductionImage.setBackgroundColor(getResources().getColor(R.color.white));
            llProductionText.setBackgroundColor(getResources().getColor(R.color.white));
            imgProduction.setImageResource(R.drawable.product_black);
            txtProduction.setTextColor(getResources().getColor(R.color.black));

            llEnergyImage.setBackgroundColor(getResources().getColor(R.color.white));
            llEnergyText.setBackgroundColor(getResources().getColor(R.color.white));
            imgEnergy.setImageResource(R.drawable.energy_black);
            txtEnergy.setTextColor(getResources().getColor(R.color.black));

            llWaterImage.setBackgroundColor(getResources().getColor(R.color.white));
            llWaterText.setBackgroundColor(getResources().getColor(R.color.white));
            imgWater.setImageResource(R.drawable.water_black);
            txtWater.setTextColor(getResources().getColor(R.color.black));

            llSettings.setBackgroundColor(getResources().getColor(R.color.black));
            imgSettings.setImageResource(R.drawable.settings_white);
            txtSettings.setTextColor(getResources().getColor(R.color.white));

            llAbout.setBackgroundColor(getResources().getColor(R.color.white));
            imgAbout.setImageResource(R.drawable.about_black);
            txtAbout.setTextColor(getResources().getColor(R.color.black));

            llLogout.setBackgroundColor(getResources().getColor(R.color.white));
            imgLogout.setImageResource(R.drawable.logout_black);
            txtLogout.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Like clickSettingsDrawer, this only ever sets the highlight; tapping About twice leaves it
     * selected.
     */
    private void clickAboutDrawer() {
        if (!clickAbout) {
            clickAbout = true;
            clickProduct = false;
            clickEnergy = false;
            clickWater = false;
            clickSettings = false;
            clickLogout = false;


            llProductionImage.setBackgroundColor(getResources().getColor(R.color.white));
            llProductionText.setBackgroundColor(getResources().getColor(R.color.white));
            imgProduction.setImageResource(R.drawable.product_black);
            txtProduction.setTextColor(getResources().getColor(R.color.black));

            llEnergyImage.setBackgroundColor(getResources().getColor(R.color.white));
            llEnergyText.setBackgroundColor(getResources().getColor(R.color.white));
            imgEnergy.setImageResource(R.drawable.energy_black);
            txtEnergy.setTextColor(getResources().getColor(R.color.black));

            llWaterImage.setBackgroundColor(getResources().getColor(R.color.white));
            llWaterText.setBackgroundColor(getResources().getColor(R.color.white));
            imgWater.setImageResource(R.drawable.water_black);
            txtWater.setTextColor(getResources().getColor(R.color.black));

            llSettings.setBackgroundColor(getResources().getColor(R.color.white));
            imgSettings.setImageResource(R.drawable.settings_black);
            txtSettings.setTextColor(getResources().getColor(R.color.black));

            llAbout.setBackgroundColor(getResources().getColor(R.color.black));
            imgAbout.setImageResource(R.drawable.about_white);
            txtAbout.setTextColor(getResources().getColor(R.color.white));

            llLogout.setBackgroundColor(getResources().getColor(R.color.white));
            imgLogout.setImageResource(R.drawable.logout_black);
            txtLogout.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Highlights Logout as the only selected entry; like Settings and About it has no path that
     * turns the highlight off.
     */
    private void clickLogoutDrawer() {
        if (!clickLogout) {
            clickLogout = true;
            clickProduct = false;
            clickEnergy = false;
            clickWater = false;
            clickSettings = false;
            clickAbout = false;

            llProductionImage.setBackgroundColor(getResources().getColor(R.color.white));
            llProductionText.setBackgroundColor(getResources().getColor(R.color.white));
            imgProduction.setImageResource(R.drawable.product_black);
            txtProduction.setTextColor(getResources().getColor(R.color.black));

            llEnergyImage.setBackgroundColor(getResources().getColor(R.color.white));
            llEnergyText.setBackgroundColor(getResources().getColor(R.color.white));
            imgEnergy.setImageResource(R.drawable.energy_black);
            txtEnergy.setTextColor(getResources().getColor(R.color.black));

            llWaterImage.setBackgroundColor(getResources().getColor(R.color.white));
            llWaterText.setBackgroundColor(getResources().getColor(R.color.white));
            imgWater.setImageResource(R.drawable.water_black);
            txtWater.setTextColor(getResources().getColor(R.color.black));

            llSettings.setBackgroundColor(getResources().getColor(R.color.white));
            imgSettings.setImageResource(R.drawable.settings_black);
            txtSettings.setTextColor(getResources().getColor(R.color.black));

            llAbout.setBackgroundColor(getResources().getColor(R.color.white));
            imgAbout.setImageResource(R.drawable.about_black);
            txtAbout.setTextColor(getResources().getColor(R.color.black));

            llLogout.setBackgroundColor(getResources().getColor(R.color.black));
            imgLogout.setImageResource(R.drawable.logout_white);
            txtLogout.setTextColor(getResources().getColor(R.color.white));
        }
    }


    /**
     * Called by the sub-menu adapter with a row's key and category; both must match, and a pair
     * that matches none of the eight branches does nothing, so the drawer stays open. Each match
     * creates a new page, shows it under its title string and closes the drawer. For example, the
     * key energy2 with category 2 opens FragmentEnergyReports titled with energy_online_reports.
     */
    @Override
    public void FragementReplace(String fragementName, int category) {
        // The key is compared first, so a null key throws here before the category is tested.
        if (fragementName.equals("prod1") && category == 1) {
            fragmentClass = new FragmentProductionNewOnlineMonitoring();
            replaceFragmentPage(fragmentClass, getResources().getString(R.string.production_online_monitoring));
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragementName.equals("prod2") && category == 1) {
            fragmentClass = new FragmentProductionReports();
            replaceFragmentPage(fragmentClass, getResources().getString(R.string.production_online_reports));
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragementName.equals("prod3") && category == 1) {
            fragmentClass = new FragmentProductionStoppages();
            replaceFragmentPage(fragmentClass, getResources().getString(R.string.production_online_stoppages));
            drawer.closeDrawer(GravityCompat.START);
        }

        else if (fragementName.equals("energy1") && category == 2) {
            // Category 2 belongs to the energy rows built in subDrawerEnergyOpen.
            fragmentClass = new FragmentEnergyOnlineMonitoring();
            replaceFragmentPage(fragmentClass, getResources().getString(R.string.energy_online_monitoring));
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragementName.equals("energy2") && category == 2) {
            fragmentClass = new FragmentEnergyReports();
            replaceFragmentPage(fragmentClass, getResources().getString(R.string.energy_online_reports));
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragementName.equals("energy3") && category == 2) {
            fragmentClass = new FragmentEnergyGraphs();
            replaceFragmentPage(fragmentClass, getResources().getString(R.string.energy_online_graphs));
            drawer.closeDrawer(GravityCompat.START);
        }

        else if (fragementName.equals("water1") && category == 3) {
            // Category 3 belongs to the water rows built in subDrawerWaterOpen.
            fragmentClass = new FragmentWaterOnlineMonitoring();
            replaceFragmentPage(fragmentClass, getResources().getString(R.string.water_online_monitoring));
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragementName.equals("water2") && category == 3) {
            fragmentClass = new FragmentWaterReports();
            replaceFragmentPage(fragmentClass, getResources().getString(R.string.water_online_reports));
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Holds the page most recently created by fragmentView, onClick or FragementReplace;
     * replaceFragmentPage gets the same object through its parameter, which shadows this field.
     */
    Fragment fragmentClass = null;

    /**
     * Swaps the given page into frame_main and records the transaction on the back stack. The
     * title string serves as the fragment tag, the back-stack entry name and the toolbar title,
     * which is what lets setToolbarTitle recover a title from an entry name.
     */
    private void replaceFragmentPage(Fragment fragmentClass, String fragmentName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commit is asynchronous, so the page appears on a later pass of the main loop; each call
        // adds one more back-stack entry, even when the same page is opened again.
        fragmentManager.beginTransaction().replace(R.id.frame_main, fragmentClass, fragmentName).addToBackStack(fragmentName).commit();
        // The title is set right away, before the committed transaction has actually run.
        getSupportActionBar().setTitle(fragmentName);
    }


    private boolean backYes = false;

    /**
     * Does not call the superclass, so the back key neither pops back-stack entries nor finishes
     * the activity on its own; it either closes the open drawer or asks the user whether to exit.
     */
    @Override
    public void onBackPressed() {
        //Check if the drawer is open:
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            //If the drawer is open, close the drawer:
            drawer.closeDrawer(GravityCompat.START);

        } else {
            // Otherwise ask before leaving the app
            new SweetAlertDialog(activity)
                    .setTitleText("epronitor")
                    .setContentText("Are You Sure?")
                    .setCancelText("CANCEL")
                    .setConfirmText("EXIT")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // finish only asks for the activity to end; the dialog is dismissed
                            // right after, while the activity is still in place.
                            finish();
                            sDialog.dismiss();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Cancelling only closes the dialog; the current page and the drawer
                            // stay as they were.
                            sDialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Reads the entry second from the top of the back stack, at index count minus 2, which is the
     * page that would be showing if the top entry were popped. When its name matches one of the
     * ten title strings, that string becomes the toolbar title; names that are null or match none
     * of them leave the title unchanged.
     */
    private void setToolbarTitle() {
        // At least two entries are needed for index count minus 2 to exist; with only one, nothing
        // is read.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // Each branch tests for null before calling equals. For example, with the stack
            // [production monitoring, energy reports], the count is 2, index 0 is read, and the
            // title becomes the production monitoring string.
            if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).
                    getName().equals(getResources().getString(R.string.production_online_monitoring))) {
                // Because replaceFragmentPage names each entry after its title, the string set
                // here is always the same one the branch matched.
                getSupportActionBar().setTitle(getResources().getString(R.string.production_online_monitoring));
            } else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).
                    getName().equals(getResources().getString(R.string.production_online_reports))) {
                getSupportActionBar().setTitle(getResources().getString(R.string.production_online_reports));
            } else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).
                    getName().equals(getResources().getString(R.string.production_online_stoppages))) {
                getSupportActionBar().setTitle(getResources().getString(R.string.production_online_stoppages));
            } else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).
                    getName().equals(getResources().getString(R.string.energy_online_monitoring))) {
                getSupportActionBar().setTitle(getResources().getString(R.string.energy_online_monitoring));
            } else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).
                    getName().equals(getResources().getString(R.string.energy_online_reports))) {
                getSupportActionBar().setTitle(getResources().getString(R.string.energy_online_reports));
            } else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).
                    getName().equals(getResources().getString(R.string.energy_online_graphs))) {
                getSupportActionBar().setTitle(getResources().getString(R.string.energy_online_graphs));
            } else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).
                    getName().equals(getResources().getString(R.string.water_online_monitoring))) {
                getSupportActionBar().setTitle(getResources().getString(R.string.water_online_monitoring));
            } else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).
                    getName().equals(getResources().getString(R.string.water_online_reports))) {
                getSupportActionBar().setTitle(getResources().getString(R.string.water_online_reports));
            } else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).
                    getName().equals(getResources().getString(R.string.settings))) {
                getSupportActionBar().setTitle(getResources().getString(R.string.settings));
            } else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).
                    getName().equals(getResources().getString(R.string.about))) {
                getSupportActionBar().setTitle(getResources().getString(R.string.about));
            }

        }

    }
}
