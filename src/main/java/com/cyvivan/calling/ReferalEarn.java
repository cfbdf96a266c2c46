/*
 * Shows the invite-and-earn screen. The referral amount from preferences, formatted to two
 * decimals with the currency symbol, appears in three text views. An invitation link is generated
 * asynchronously, and the share button sends it through a plain-text share chooser. A progress
 * dialog stays open until the link callback fires. The share button reads the link view at click
 * time, so sharing before the callback sends whatever text the layout holds initially.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.utils.InviteLink;

import java.math.BigDecimal;

public class ReferalEarn extends AppCompatActivity implements API_Constant {
	String TAG = ReferalEarn.class.getSimpleName();
	private TextView mReferalCodeLink;
	private TextView mDollerText;
	private Button btnShareApplink;
	private TextView mreferEarnFreecreditText, mreferLinkBelowText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// Status bar color
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_refer_and_earn);
		ButterKnife.bind(this);
		mreferEarnFreecreditText = (TextView) findViewById(R.id.refer_earn_freecredit_text);
		// The stored value is parsed as a BigDecimal and rounded with setScale(2, 4), where 4 is
		// half-up: "7.5" becomes "7.50" and "2.345" becomes "2.35". A non-numeric value throws and
		// stops onCreate.
		mreferEarnFreecreditText.setText(String.format("Earn up to %s%s credit for every friend you refer",
				AppPreferences.instance().getCurrencySymbol(), new BigDecimal(AppPreferences.instance()
						.getReferalCode()).setScale(2, 4)));

		mreferLinkBelowText = (TextView) findViewById(R.id.link_text_display_belowtext);
		// "%%" prints a literal percent sign; the cap shown is the same rounded amount as above.
		mreferLinkBelowText.setText(String.format("For every top-up made by your friend, you'll receive a free credit of 10%% and a maximum of %s%s free credit per referral.",
				AppPreferences.instance().getCurrencySymbol(), new BigDecimal(AppPreferences.instance()
						.getReferalCode()).setScale(2, 4)));
		AppPreferences.instance().getAccountId().getBytes();

		mReferalCodeLink = (TextView) findViewById(R.id.link_text_display);
		btnShareApplink = (Button) findViewById(R.id.btn_share_applink);
		mDollerText = (TextView) findViewById(R.id.image_ten_doller);

		String accountId=AppPreferences.instance().getAccountId();
		// The account id is stored as the referral value before the link is requested.
		AppPreferences.instance().setRefEnc(accountId);
		// Closed only inside the link listener, so the dialog stays up until a link is delivered.
		Logger.showProgressDialog(this);
		InviteLink.getInvitationLink(new InviteLink.InvitationLinkGenerationListener() {
			@Override
			public void getGeneratedInvitationLink(String invitationlink) {
				Logger.closeProgressDialog();
				mReferalCodeLink.setText(invitationlink);
				Logger.debug(TAG, "Invitation Link....." + mReferalCodeLink.getText().toString());
			}
		});
		// Produces text such as "$ 10.00" from the same rounded amount.
		mDollerText.setText(String.format("%s %s", AppPreferences.instance()
						.getCurrencySymbol(),
				new BigDecimal(AppPreferences.instance().getReferalCode())
						.setScale(2, 4)));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		TextView toolBarTextView = (TextView) toolbar
				.findViewById(R.id.toolbar_title);
		toolBarTextView.setVisibility(View.VISIBLE);
		toolBarTextView.setText("Invite and Earn");
		// The support action bar exists here because the toolbar was installed just above.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		btnShareApplink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						"Acme Talk");
				// The shared text is the invite_content string, a newline and a space, then the
				// trimmed link.
				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								getString(R.string.invite_content)
										+ "\n "
										+ mReferalCodeLink.getText().toString()
										.trim()
						);
				startActivity(Intent.createChooser(sharingIntent,
						"choose one"));

			}
		});
	}

	@Override
	public void onBackPressed() {
		finishMyActivity();
	}

	public void finishMyActivity() {
		finish();
	}

	/**
	 * Returns true for every item; only the Up button finishes the screen, just as back does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishMyActivity();
			break;
		}

		return true;
	}

}
