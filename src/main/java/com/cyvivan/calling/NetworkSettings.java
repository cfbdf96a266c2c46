/*
 * Shows the settings screen. Taps open caller-ID setup, payment history, saved-card deletion and
 * auto-pay screens, and a network option swaps the same layout into a network sub-view. The
 * network option and the feature heading appear only when a usable access number is stored in
 * AppPreferences. A switch reads and writes the local access-number preference. Reflection helpers
 * toggle and read the device's mobile-data setting through ConnectivityManager internals.
 */
package com.cyvivan.calling;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.fragments.DeletecardActivity;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NetworkSettings extends AppCompatActivity {

    /**
     * Uses the fully qualified class name as the log tag.
     */
    private final static String TAG = NetworkSettings.class.getName();
    /**
     * networler_layout is the network sub-view shown by the networking option; setting_lay is the
     * main list it replaces.
     */
    LinearLayout networler_layout;
    LinearLayout setting_lay;
    private TextView payment_setting;
    private LinearLayout save_card_liner;
    private LinearLayout Autopay;
    LinearLayout networking_setting;
    private TextView feature_setting;
    private SwitchCompat mLocalacessnumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The draw-system-bar-backgrounds flag must be set and translucent status cleared for
        // setStatusBarColor to take effect, and that call exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.network_settings);

        mLocalacessnumber = (SwitchCompat) findViewById(R.id.network_settings_switch_local_number);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView titleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleTv.setText(getString(R.string.setting));
        save_card_liner = (LinearLayout) findViewById(R.id.save_card_liner);

        networking_setting = (LinearLayout) findViewById(R.id.networking_setting);

        setting_lay = (LinearLayout) findViewById(R.id.setting_lay);

        networler_layout = (LinearLayout) findViewById(R.id.networl_visible);

        payment_setting = (TextView) findViewById(R.id.payment_setting);

        feature_setting = (TextView) findViewById(R.id.feature_setting);

        Autopay = (LinearLayout) findViewById(R.id.Autopay);


        titleTv.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Logger.debug(TAG, "Local Access Number.." + AppPreferences.instance().getAccessNumber());
        // The length test runs first because substring(1) throws on an empty string. A
        // one-character number leaves an empty remainder and is treated as absent too: "5" hides
        // the option, "512" shows it.
        if (AppPreferences.instance().getAccessNumber().length() == 0 || TextUtils.isEmpty(AppPreferences.instance().getAccessNumber().substring(1))) {

            networking_setting.setVisibility(View.GONE);

            findViewById(R.id.feature_setting).setVisibility(View.GONE);

        } else {

            networking_setting.setVisibility(View.VISIBLE);

            findViewById(R.id.feature_setting).setVisibility(View.VISIBLE);
        }


        // Listen clicks
        findViewById(R.id.set_caller_id_outer_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(NetworkSettings.this, SetCallerIdActivity.class), 0);
            }
        });

        // Click listener
        findViewById(R.id.payments_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(NetworkSettings.this, PaymentHistoryActivity.class), 0);
            }
        });

        // Turns the main list into the network view in place. The title changes, the network
        // layout appears and every main-list section is hidden. Nothing here restores them, so
        // Back or Up then closes the whole activity.
        networking_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleTv.setText(getString(R.string.settings_network));
                networler_layout.setVisibility(View.VISIBLE);
                setting_lay.setVisibility(View.GONE);
                payment_setting.setVisibility(View.GONE);
                feature_setting.setVisibility(View.GONE);
                findViewById(R.id.set_caller_id_outer_layout).setVisibility(View.GONE);
                findViewById(R.id.payment_history_layout).setVisibility(View.GONE);
                findViewById(R.id.set_up_caller_id_label).setVisibility(View.GONE);
                findViewById(R.id.payment_history_label).setVisibility(View.GONE);

            }
        });

        // Set before the listener is attached, so loading the stored value does not trigger a
        // write back to preferences.
        mLocalacessnumber.setChecked(AppPreferences.instance().getLocalAcessNumber());

        mLocalacessnumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    AppPreferences.instance().setLocalAcessNumber(true);
                } else {
                    AppPreferences.instance().setLocalAcessNumber(false);
                }
            }
        });

        save_card_liner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saved-card deletion needs a connection; when offline, an error dialog appears
                // whose buttons only close it.
                NetworkDetailsProvider mNetworkdetails = new NetworkDetailsProvider();

                if (mNetworkdetails.isConnectingToInternet()) {


                    Intent i = new Intent(NetworkSettings.this, DeletecardActivity.class);
                    startActivity(i);

                } else {
                    Utils.alert_view_dialog(NetworkSettings.this, "", "" + getResources().getString(R.string.network_error), "", "", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, "");

                }

            }
        });

        Autopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NetworkSettings.this, AutopayActivity.class);
                startActivity(i);
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishDownActivity();
    }

    public void finishDownActivity() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen and consumes the event; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishDownActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Any failure in the reflective lookup or call, such as the field or method not existing on
     * the running platform, is caught and printed. In that case the call changes nothing and the
     * caller is not told.
     */
    public void mobiledataenable(boolean enabled) {
        try {
            ConnectivityManager dataManager;
            dataManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The setter lives on the internal connectivity service held in "mService"
            Field serviceField = Class.forName(dataManager.getClass().getName()).getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object connectivityService = serviceField.get(dataManager);
            Method dataMtd = Class.forName(connectivityService.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", boolean.class);
            dataMtd.setAccessible(true);
            dataMtd.invoke(connectivityService, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls the ConnectivityManager's getMobileDataEnabled method by reflection and returns its
     * Boolean. Any exception yields null rather than false, so callers must check for null before
     * unboxing. The argument is only passed to setAccessible.
     */
    public Boolean isMobileDataEnabled(boolean enabled) {
        ConnectivityManager connectivityService = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {


            Class cmClass = Class.forName(connectivityService.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(enabled);
            // get the setting for "mobile data"
            return (Boolean) method.invoke(connectivityService);


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Non-cancelable alert with a single OK button that just closes it, leaving the activity open.
     */
    public void alertBox(String msg, final boolean mShow) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
