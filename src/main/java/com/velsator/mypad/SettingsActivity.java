/*
 * Hosts the settings screen. Tapping a settings row swaps a detail fragment into a frame. An
 * advertisement bar is shown only while ads are enabled in preferences and the device is
 * connected. A connectivity BroadcastReceiver is registered in onResume and unregistered in
 * onPause, so it listens only while the activity is in the foreground and the two calls stay
 * paired. Detail fragments go on the back stack, and back or up navigation pops them and restores
 * the "Settings" title before the activity finishes.
 */
package com.velsator.mypad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class SettingsActivity extends AppCompatActivity {
    // variables
    SharedPreferences adSharedPreferences;
    private LinearLayout adsBar;
    private BroadcastReceiver broadcastReceiver;
    String adEnabled;

    // overriding super class
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.d("errCatch", "setDisplayHomeAsUpEnabled failed");
        }

        // Read again on every connectivity change; "advertisementEnabled" counts as "on" when it
        // was never written.
        adSharedPreferences = getApplicationContext().getSharedPreferences("com.example.mypad.advertisement", Context.MODE_PRIVATE);
        adsBar = findViewById(R.id.id_settings_ads_bar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listenToNetworkChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unlistenToNetworkChange();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With a detail fragment on the back stack, up behaves like back and pops it. Otherwise
        // the activity finishes with the closing transition.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
        } else {
            finish();
            overridePendingTransition(R.transition.activity_close_enter, R.transition.activity_close_exit);
        }

        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        try {
            // The title is reset before popping, because every detail fragment replaced it with
            // its own title.
            getSupportActionBar().setTitle("Settings");
        } catch (NullPointerException e) {
            Log.d("errCatch", "setTitle@Settings failed");
        }
        super.onBackPressed();
        // Called after the pop or finish started by super, so the closing transition replaces the
        // default one.
        overridePendingTransition(R.transition.activity_close_enter, R.transition.activity_close_exit);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    // defined methods
    public void expandSettings(View v) {
        String title = "";
        Fragment fragment = null;
        // The tapped view's id picks the fragment and title; an id outside these four cases leaves
        // the title empty and the fragment null. The transaction below is added to the back stack
        // so that back and up return to the settings list instead of leaving the activity.
        switch (v.getId()) {
            case R.id.id_about_settings:
                title = "About";
                fragment = new AboutFragment();
                break;
            case R.id.id_advertisement_settings:
                title = "Advertisement";
                fragment = new AdvertisementFragment();
                break;
            case R.id.id_screen_lock_settings:
                title = "Screen Lock";
                fragment = new ScreenLockFragment();
                break;
            case R.id.id_import_export_settings:
                title = "Export";
                fragment = new ExportFragment();
                break;
        }

        try {
            getSupportActionBar().setTitle(title);
        } catch (NullPointerException e) {
            Log.d("errCatch", "setTitle@Settings failed");
        }


        // commit and change fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_settings_frame_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void updateAdVisibility() {
        boolean isConnected = NetworkConnection.isConnected(SettingsActivity.this);
        adEnabled = adSharedPreferences.getString("advertisementEnabled", "on");
        // Both conditions must hold. If ads are turned off or there is no connection, the bar is
        // hidden with GONE, which also frees its layout space.
        if (adEnabled.equals("on") && isConnected) {
            adsBar.setVisibility(View.VISIBLE);
        } else {
            adsBar.setVisibility(View.GONE);
        }
    }

    public void listenToNetworkChange() {
        // A new receiver is created on each resume and kept in the field, so onPause unregisters
        // exactly that instance.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateAdVisibility();
            }
        };
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering usually delivers the current
        // state right away and the bar is updated on resume.
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unlistenToNetworkChange() {
        // Unregistering a receiver that is not registered throws, so this call must only follow a
        // matching listenToNetworkChange.
        unregisterReceiver(broadcastReceiver);
    }
}
