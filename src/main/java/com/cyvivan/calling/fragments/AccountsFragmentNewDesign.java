/*
 * Shows the account screen. It inflates the account layout, warns when there is no connection,
 * sends an XMPP chat registration, and wires each row to open its activity. Most rows switch off
 * their own clickability when tapped to stop a double launch, and onResume switches all of them
 * back on. API_Response callbacks feed ParseResponse, which dispatches on the request index: 4 for
 * balance, 23 for live chat. A successful live chat registration opens the chat screen with
 * request code 2. Returning from it with RESULT_OK makes onActivityResult fetch a token and
 * refresh the balance.
 */
package com.cyvivan.calling.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.cyvivan.calling.API_Constant;
import com.cyvivan.calling.AccessNumberActivity;
import com.cyvivan.calling.AddCreditActivity;
import com.cyvivan.calling.BundlesActivity;
import com.cyvivan.calling.FreeRoamingActivity;
import com.cyvivan.calling.LiveChatMessengerActivity;
import com.cyvivan.calling.NetworkSettings;
import com.cyvivan.calling.PaymentHistoryActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.ReferalEarn;
import com.cyvivan.calling.SavedCardsActivity;
import com.cyvivan.calling.ShareBalanceActivity;
import com.cyvivan.calling.SupportScreenActivity;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsFragmentNewDesign extends BaseFragment implements API_Constant {

        /**
         * Kept so the click handlers and onResume can look rows up by id; it is cleared in
         * onDestroy.
         */
        private View mRootView;
        FrameLayout mFrameLayout;
        private String TAG = AccountsFragmentNewDesign.class.getSimpleName();
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Required for onCreateOptionsMenu to be invoked for this fragment.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu,inflater);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            mRootView = inflater.inflate(R.layout.activity_account_screen, container, false);
            // Being offline only shows a warning; the rest of the view setup still runs.
            if(!(new NetworkDetailsProvider()).isConnectingToInternet() ){
                Logger.NoInternet(getActivity());
            }

            // Sent every time the view is created; the response is only logged.
            xmppChatRegistration();
            mFrameLayout = (FrameLayout)mRootView.findViewById(R.id.countries_fragment_container);



            final LinearLayout mLinearLayouts = (LinearLayout) mRootView.findViewById(R.id.layout_free_roaming);
            final LinearLayout mLinearLayouts_add_balance = (LinearLayout) mRootView.findViewById(R.id.layout_add_balance);
            final RelativeLayout mLinearLayouts_invite = (RelativeLayout) mRootView.findViewById(R.id.layout_invite_earn);
            final LinearLayout mLinearLayouts_share_balance = (LinearLayout) mRootView.findViewById(R.id.layout_share_balance);

            // The invite, add-balance, free-roaming and share-balance rows do not disable
            // themselves when tapped, unlike the rows wired further down.
            mLinearLayouts_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), ReferalEarn.class);
                    startActivity(intent);



                }
            });

            mLinearLayouts_add_balance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), AddCreditActivity.class);
                    startActivity(intent);



                }
            });

            mLinearLayouts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), FreeRoamingActivity.class);
                    startActivity(intent);



                }
            });


            mLinearLayouts_share_balance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The progress dialog is shown before ShareBalanceActivity starts. onPause
                    // closes it once the new activity covers this fragment.
                    Logger.showProgressDialog(getActivity());


                    Intent intent = new Intent(getActivity(), ShareBalanceActivity.class);
                    startActivity(intent);



                }
            });

            mRootView.findViewById(R.id.layout_landline_number).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Disabled so that repeated taps before the activity appears cannot start it
                    // twice. onResume turns it back on. The same pattern is used by every row
                    // below.
                    mRootView.findViewById(R.id.layout_landline_number).setClickable(false);
                    Intent accessNumberIntent = new Intent(getActivity(), AccessNumberActivity.class);
                    // The "screen" extra selects which mode AccessNumberActivity opens in; the
                    // landline, mobile and top-up rows share that activity.
                    accessNumberIntent.putExtra("screen","Landline Number");
                    startActivity(accessNumberIntent);
                }
            });

            mRootView.findViewById(R.id.layout_mobile_number).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mRootView.findViewById(R.id.layout_mobile_number).setClickable(false);
                    Intent accessNumberIntent = new Intent(getActivity(), AccessNumberActivity.class);
                    accessNumberIntent.putExtra("screen","Mobile Number");
                    startActivity(accessNumberIntent);
                }
            });

            mRootView.findViewById(R.id.layout_buy_bundle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRootView.findViewById(R.id.layout_buy_bundle).setClickable(false);
                    Intent buyBundleIntent = new Intent(getActivity(), BundlesActivity.class);
                    startActivity(buyBundleIntent);
                }
            });

            mRootView.findViewById(R.id.network_settings_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRootView.findViewById(R.id.network_settings_layout).setClickable(false);
                    startActivity(new Intent(getActivity(), NetworkSettings.class));
                }
            });
            mRootView.findViewById(R.id.my_cards_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRootView.findViewById(R.id.my_cards_layout).setClickable(false);
                    // Request code 0 is ignored by onActivityResult, which acts only on 2, so
                    // results from the cards and payments screens are dropped.
                    startActivityForResult(new Intent(getActivity(), SavedCardsActivity.class),0);
                }
            });

            mRootView.findViewById(R.id.payments_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRootView.findViewById(R.id.payments_layout).setClickable(false);
                    startActivityForResult(new Intent(getActivity(), PaymentHistoryActivity.class),0);
                }
            });

            mRootView.findViewById(R.id.international_topup_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mRootView.findViewById(R.id.international_topup_layout).setClickable(false);
                    Intent accessNumberIntent = new Intent(getActivity(), AccessNumberActivity.class);
                    accessNumberIntent.putExtra("screen","International Topup Screen");
                    startActivity(accessNumberIntent);
                }
            });

            mRootView.findViewById(R.id.layout_support).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRootView.findViewById(R.id.layout_support).setClickable(false);
                    Intent supportIntent = new Intent(getActivity(), SupportScreenActivity.class);
                    startActivity(supportIntent);
                }
            });

            return mRootView;

        }


        /**
         * Fetches an access token, then sends the name and text to the live chat API. An array
         * reply is passed to ParseResponse with its index, which is handled as 23.
         */
        public void liveChatRegistration( final String emailname, final String emailtext) {
            Log.d("newliveChatRegistration", "new liveChatRegistration");
            GetAccessToken.getAccessToken(new IAccessToken() {
                @Override
                public void onTokenRecieved(String strToken) {
                    API_Request.instance().liveChatApi(emailname, emailtext, new API_Response() {
                        @Override
                        public void HandleResponse(int resultcode, JSONObject response) {
                        }

                        @Override
                        public void HandleResponseArray(int index, JSONArray response) {
                            ParseResponse(index,response);

                        }

                        @Override
                        public void ErrorResponse(int resultcode, VolleyError error) {
                            // Volley errors are shown to the user through Logger.
                            Logger.displayVolleyError(error, getActivity());
                        }
                    });
                }

            });
        }

        /**
         * Fire-and-forget registration: only an array reply is logged, and errors are silently
         * dropped.
         */
        public void xmppChatRegistration() {
            API_Request.instance().xmppChatRegistration(new API_Response() {
                @Override
                public void HandleResponse(int resultcode, JSONObject response) {
                }
                @Override
                public void HandleResponseArray(int index, JSONArray response) {
                    Log.d(TAG, "xmppChatRegistration Response" + response);

                }

                @Override
                public void ErrorResponse(int resultcode, VolleyError error) {

                }
            });
        }

        /**
         * Requests the master balance for the stored account id. The reply is handled in
         * ParseResponse under index 4.
         */
        public void serviceVerficatiions() {
            Log.d(TAG, "get balance verfication  " + AppPreferences.instance().getAccountId());
            API_Request.instance().getMasterBalance(AppPreferences.instance().getAccountId(), new API_Response() {
                @Override
                public void HandleResponse(int index, final JSONObject response) {

                }

                @Override
                public void HandleResponseArray(int index, final JSONArray response) {
                    Log.d(TAG, "Response code masterBalance       " + response);
                    ParseResponse(index, response);
                }

                @Override
                public void ErrorResponse(int index, VolleyError error) {
                    Log.d(TAG, "Error code       " + error);
                    Logger.displayVolleyError(error, getActivity());
                }
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a RESULT_OK return from request code 2, the chat screen opened in
            // ParseResponse, triggers a balance refresh. A fresh access token is fetched first.
            if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {

                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String strToken) {
                            serviceVerficatiions();
                        }
                    });
                }
            }
        }
        /**
         * A null response is ignored, and only the first object of the array is examined. Because
         * errcode is parsed as an int, "0" and "00" both count as success. A non-numeric value
         * throws NumberFormatException, which lands in the final catch and is only logged.
         */
        public void ParseResponse(int index, JSONArray response) {
            JSONObject jsonResponse;
            if (response != null) {
                try {
                    // 4: balance response, 23: live chat registration response
                    if (index == 4) {
                        jsonResponse = response.getJSONObject(0);
                        if (Integer.parseInt(jsonResponse.getString("errcode")) == 0) {
                            Log.d(TAG, "getBalance sucess   " + jsonResponse.getString("current_balance") + " getBalance sucess   " + jsonResponse.getString("curr_symbol"));
                            // Stores the balance and number cost strings in preferences, not on
                            // screen; other screens read them from there.
                            AppPreferences.instance().setBalanceInfo(jsonResponse.getString("current_balance"));
                            AppPreferences.instance().setAccessNumberCost(jsonResponse.getString("number_cost"));
                        } else {
                            Log.d(TAG, "getBalance error   ");
                        }
                    } else if (index == 23) {
                        jsonResponse = response.getJSONObject(0);
                        if (Integer.parseInt(jsonResponse.getString("errcode")) == 0) {

                            Log.d(TAG, "response 2liveChatRegistration succcess" + response);

                            Intent intent = new Intent(getActivity(), LiveChatMessengerActivity.class);
                            // Request code 2 links this launch to the balance refresh in
                            // onActivityResult.
                            startActivityForResult(intent, 2);
                        } else {
                            // The server's errmsg is shown in a dialog instead of opening the
                            // chat.
                            alertBox(jsonResponse.getString("errmsg"));
                        }
                        Log.d(TAG, "response 2liveChatRegistration " + response);
                    } else {
                        // Any index other than 4 or 23 is only logged.
                        Log.d(TAG, " No response from Server. ");
                    }
                } catch (final JSONException e) {
                    Logger.Print(TAG, e.getMessage());
                } catch (final NullPointerException e) {
                    Logger.Print(TAG, e.getMessage());
                } catch (final Exception e) {
                    Logger.Print(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Closes the soft keyboard for whatever view currently has focus in the host activity.
            Logger.closeKeyBoard(getActivity(),getActivity().getCurrentFocus());
            // Re-enables the eight rows that disable themselves on tap. Any new row that does the
            // same must be added here, or it stays dead after the first use.
            mRootView.findViewById(R.id.international_topup_layout).setClickable(true);
            mRootView.findViewById(R.id.layout_support).setClickable(true);
            mRootView.findViewById(R.id.payments_layout).setClickable(true);
            mRootView.findViewById(R.id.network_settings_layout).setClickable(true);
            mRootView.findViewById(R.id.layout_landline_number).setClickable(true);
            mRootView.findViewById(R.id.layout_mobile_number).setClickable(true);
            mRootView.findViewById(R.id.layout_buy_bundle).setClickable(true);
            mRootView.findViewById(R.id.my_cards_layout).setClickable(true);
        }

        /**
         * Builds a dialog that cannot be dismissed by back or an outside tap; only the OK button
         * closes it.
         */
        public void  alertBox(String text) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Closes any progress dialog, such as the one shown by the share-balance row, when
            // this fragment leaves the foreground.
            Logger.closeProgressDialog(getActivity());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops the view reference so the inflated layout is not held after destruction.
            mRootView = null;
        }
    }
