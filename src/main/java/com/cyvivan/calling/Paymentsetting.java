/*
 * Settings screen with two entries. The saved-cards entry opens DeletecardActivity only when
 * NetworkDetailsProvider reports a connection and otherwise shows a network-error dialog. The
 * auto-pay entry opens AutopayActivity with no check. Back and the toolbar home button both close
 * the screen through finishDownActivity.
 */
package com.cyvivan.calling;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.fragments.DeletecardActivity;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

public class Paymentsetting extends AppCompatActivity {

    private LinearLayout save_card_liner,Autopay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21, the status and navigation bars are made transparent, and header_bg is set
        // as the window background so it shows behind them.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            Drawable background=getResources().getDrawable(R.drawable.header_bg);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.paymentsetting);

        //set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title view is looked up inside the toolbar rather than the whole layout.
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        save_card_liner = (LinearLayout)findViewById(R.id.save_card_liner);
        Autopay = (LinearLayout)findViewById(R.id.Autopay);

        toolbar_title.setText(getString(R.string.setting));
        toolbar_title.setVisibility(View.VISIBLE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        save_card_liner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on every tap, so the card screen opens as soon as
                // the network returns.
                if(new NetworkDetailsProvider().isConnectingToInternet()) {
                    startActivity(new Intent(Paymentsetting.this, DeletecardActivity.class));
                }else{

                    // Both dialog listeners only dismiss the dialog, so either button just closes
                    // it and the user stays on this screen.
                    Utils.alert_view_dialog(Paymentsetting.this, "", ""+getResources().getString(R.string.network_error), "", "",
                            true, new DialogInterface.OnClickListener() {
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

        // Unlike the saved-cards entry, auto pay opens without any connectivity check.
        Autopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Paymentsetting.this, AutopayActivity.class));
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finishDownActivity();

    }

    /**
     * Single close path shared by the back key and the toolbar home button.
     */
    public void finishDownActivity(){
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is handled here; every other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishDownActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
