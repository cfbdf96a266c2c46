/*
 * Shows the outcome of an international top-up, using the "status" and "msg" extras of the
 * launching intent. A status of 0 gets the done icon and primary-coloured text; any other value
 * gets the cancelled icon and dark red text. The message text is shown either way. Done returns to
 * MainActivity and finishes this screen.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class InternationalTopResponseActivity extends AppCompatActivity {
    private Button mDoneBtn;
    private TextView mResultTv;
    private ImageView mResultIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        }
        setContentView(R.layout.intnl_top_up_result);

        // The action bar is hidden, so this screen shows no toolbar of its own.
        getSupportActionBar().hide();
        mDoneBtn = (Button) findViewById(R.id.trans_done);
        mResultIcon = (ImageView) findViewById(R.id.result_icon);
        mResultTv = (TextView) findViewById(R.id.trans_successfull_tv);

        if (getIntent() != null) {
            Intent intent = getIntent();
            // A missing "status" extra defaults to 0, so it is shown as success.
            int status = intent.getIntExtra("status", 0);
            String msg = intent.getStringExtra("msg");
            // If "msg" is absent, setText receives null and the text view shows empty text.
            mResultTv.setText(msg);
            if (status == 0) {
                mResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.done_icon));
                mResultTv.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                mResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.canceled_icon));
                mResultTv.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            }
        }

        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(InternationalTopResponseActivity.this, MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity in the task has
                // every activity above it finished. It then receives the intent through
                // onNewIntent instead of being recreated.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                finish();
            }
        });
    }


}
