/*
 * Lists the user's saved payment cards and, in top-up mode, pays an amount with a chosen card.
 * onCreateView reads the amount, product and mode from the arguments, wires the add-card link and
 * starts fetchSavedCards, whose callback fills cardlist and attaches a RecyclerViewcardadapter.
 * Each row expands to a CVV field, and once three or more characters are typed its pay button
 * calls accessTokenForPayment. That method fetches and stores an access token and only then calls
 * makeSavedCardPayment, whose reply opens TransactionResponseActivity and finishes the host.
 * fromActivity decides whether the pay controls or the delete label show and whether the options
 * menu is kept.
 */
package com.cyvivan.calling.fragments;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cyvivan.calling.API_Constant;
import com.cyvivan.calling.PaymentMethodActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.TransactionResponseActivity;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.CirclePageIndicator;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.data.Carditem;
import com.cyvivan.calling.utils.CustomPager;
import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedCardsListFragment extends Fragment implements API_Constant {
    private EditText mSavedCardEt, mCvvEt;
    private EditText mMonthEt, mYearEt, mZipCodeEt, mCityET;
    private RecyclerView recyclerView;


    private CustomPager mViewPager;
    private ImageView mPayIv;
    private CirclePageIndicator mIndicator;
    private RelativeLayout mSavedCardsLayout;
    private LinearLayout add_newcard;
    TextView mNoCardsAvailableTv;
    /**
     * Shared by reference with the adapter made in fetchSavedCards, so clearing and refilling it
     * changes what the list shows.
     */
    final List<Carditem> cardlist = new ArrayList<>();
    /**
     * The charge amount from the "mStrAmount" argument; it is shown with the currency symbol and
     * passed to topUpWithSavedCard with each payment.
     */
    private int amount;
    /**
     * Read from the "prodid" argument, but passed to PaymentMethodActivity under the "currency"
     * extra and to topUpWithSavedCard.
     */
    private String prodId;
    private int productId;
    private ProgressDialog mProgressDialog;
    private boolean mCardsAvailable = false;

    /**
     * what should be the content 'Pay' or 'Delete'.
     */
    private String fromActivity;
    /**
     * Holds the last raw array from getSavedCards; the card-building loop iterates over it.
     */
    private JSONArray responseArray;

    private TextView mAmountTv, mAmountLabelTv, mDeletecardTv;

    public SavedCardsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.saved_cards, container, false);
        mCvvEt = (EditText) rootView.findViewById(R.id.cvv);
        mSavedCardEt = (EditText) rootView.findViewById(R.id.card_no);
        mMonthEt = (EditText) rootView.findViewById(R.id.month_et);
        mYearEt = (EditText) rootView.findViewById(R.id.year_et);
        mViewPager = (CustomPager) rootView.findViewById(R.id.saved_card_pager);
        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        mPayIv = (ImageView) rootView.findViewById(R.id.pay);
        mAmountTv = (TextView) rootView.findViewById(R.id.amount);
        mAmountLabelTv = (TextView) rootView.findViewById(R.id.amount_label_tv);
        mDeletecardTv = (TextView) rootView.findViewById(R.id.delete_card);
        mSavedCardsLayout = (RelativeLayout) rootView.findViewById(R.id.saved_layout);
        mNoCardsAvailableTv = (TextView) rootView.findViewById(R.id.no_cards_available_tv);
        mZipCodeEt = (EditText) rootView.findViewById(R.id.activity_payment_method_zipy);
        mCityET = (EditText) rootView.findViewById(R.id.activity_payment_method_city);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.payment_card_details);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        add_newcard = (LinearLayout) rootView.findViewById(R.id.addcard);
        // Shown while the access token is requested. The user cannot dismiss it by back press or
        // outside touch; only the token callbacks close it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Validating...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // Without arguments, amount and productId stay 0 and prodId stays null. fromActivity also
        // stays null, which selects the non-top-up mode in onResume.
        Bundle args = getArguments();
        if (args != null) {
            amount = args.getInt("mStrAmount");
            prodId = args.getString("prodid");
            // The "productId" argument must be a decimal integer string; otherwise parseInt throws
            // NumberFormatException and view creation fails.
            productId = Integer.parseInt(args.getString("productId"));
            fromActivity = args.getString("from_activity");
            // Locale.ENGLISH keeps the digits in ASCII form; a symbol "€" with amount 25 gives
            // "€25".
            String amountInString = String.format(Locale.ENGLISH, "%s%d", AppPreferences.instance().getCurrencySymbol(), amount);
            mAmountTv.setText(amountInString);

        }


        // Opens the add-card screen with the same amount, product and product id. It then finishes
        // the host so that returning does not land on this list.
        add_newcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PaymentMethodActivity.class);
                intent.putExtra("extra_param_1", amount);
                intent.putExtra("currency", prodId);
                intent.putExtra("product_id", productId);
                startActivity(intent);
                getActivity().finish();

            }
        });

        // Called only after all views are found, because its callback writes into recyclerView.
        fetchSavedCards();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Top-up mode shows the pay icon and amount and hides the delete label; any other or
        // missing source reverses all four.
        if (fromActivity != null && fromActivity.equals(getString(R.string.top_up_activity))) {
            mDeletecardTv.setVisibility(View.GONE);
            mPayIv.setVisibility(View.VISIBLE);
            mAmountTv.setVisibility(View.VISIBLE);
            mAmountLabelTv.setVisibility(View.VISIBLE);
        } else {
            mDeletecardTv.setVisibility(View.VISIBLE);
            mPayIv.setVisibility(View.GONE);
            mAmountTv.setVisibility(View.GONE);
            mAmountLabelTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Outside top-up mode, every item already in the menu is removed, leaving no options menu.
        if (fromActivity == null || !fromActivity.equals(getString(R.string.top_up_activity))) {
            menu.clear();
        }
    }


    /**
     * Shows the progress dialog and requests a fresh access token. A payment happens only if the
     * token response carries errcode 0; the token is then stored in AppPreferences before
     * makeSavedCardPayment runs with these arguments unchanged.
     */
    public void accessTokenForPayment(final String cardNo, final String exp_date, final String type, final String finalCvv) {
        mProgressDialog.show();

        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void HandleResponse(int requestType, JSONObject response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        // Only requestType 1 is handled. Any other value, or a non-zero errcode,
                        // just dismisses the dialog and stops.
                        if (response.toString().length() != 0 && requestType == 1) {
                            int err_code = Integer.parseInt(response.getString("errcode"));
                            if (err_code == 0) {
                                JSONObject token_object = response.getJSONObject("tokenlist");
                                String token_id = token_object.getString("AccessTokenID");
                                AppPreferences.instance().setAccessToken(token_id);
                                makeSavedCardPayment(cardNo, exp_date, type, finalCvv);
                            }
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    } catch (NullPointerException e) {
                        e.getMessage();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }


            }

            @Override
            public void HandleResponseArray(int requestType, JSONArray response) {

            }

            @Override
            public void ErrorResponse(int requestType, VolleyError error) {
                mProgressDialog.dismiss();

                // Any request failure ends in a generic alert with no payment attempt.
                Logger.showAlert(getActivity(), "Error in response");
            }
        });

    }

    /**
     * Sends the top-up with the card, expiry, type and CVV plus this fragment's amount and product
     * values. The reply is routed to TransactionResponseActivity, or an error goes to a dialog.
     */
    private void makeSavedCardPayment(String cardNo, String exp_date, String type, String finalCvv) {
        try {
            API_Request.instance().topUpWithSavedCard(cardNo, exp_date, type, finalCvv,
                    amount, prodId, productId, new API_Response() {

                        @Override
                        public void HandleResponse(int requestType, JSONObject response) {
                            Logger.closeProgressDialog(getActivity());
                            // isAdded guards the getActivity and getString calls, which need the
                            // fragment to still be attached when the reply arrives.
                            if (response != null && isAdded()) {
                                try {

                                    Intent intent = new Intent(getActivity(), TransactionResponseActivity.class);
                                    int status = response.getInt("errcode");

                                    // errcode -1 is the only value treated as failure and every
                                    // other code reports success; both cases pass the server's
                                    // errmsg as the message.
                                    if (status == -1) {
                                        intent.putExtra("result", getString(R.string.failure));
                                        intent.putExtra("transaction_msg", response.getString("errmsg"));
                                        startActivity(intent);
                                        getActivity().finish();
                                    } else {
                                        intent.putExtra("result", getString(R.string.success));
                                        intent.putExtra("transaction_msg", response.getString("errmsg"));
                                        startActivity(intent);
                                        getActivity().finish();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void HandleResponseArray(int requestType, JSONArray response) {

                        }

                        @Override
                        public void ErrorResponse(int requestType, VolleyError error) {
                            Logger.closeProgressDialog(getActivity());
                            try {
                                // The error message is parsed as a JSON object carrying errmsg. If
                                // it is not JSON, the JSONException is caught and no dialog
                                // appears.
                                JSONObject errorObj=new JSONObject(error.getMessage() == null ? "" : error.getMessage());
                                // Both dialog buttons finish the host activity.
                                Logger.showDialog(getActivity(), "Auto top up", errorObj.getString("errmsg"), new Logger.OnOptionClickListener() {
                                    @Override
                                    public void onPositiveSelected() {
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onNegativeSelected() {
                                        getActivity().finish();
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void fetchSavedCards() {

        // Results arrive only through HandleResponseArray; the object callback does nothing.
        API_Request.instance().getSavedCards(new API_Response() {


            @Override
            public void HandleResponse(int requestType, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestType, JSONArray response) {
                Logger.debug("SavedCards.......", "" + response);

                Logger.closeProgressDialog(getActivity());
                if (response != null) {
                    // Cleared before parsing, so a refetch replaces the list rather than appending
                    // to it.
                    cardlist.clear();
                    responseArray = response;
                    try {
                        // Only the first element's errcode is checked. A value of -1 leaves the
                        // list empty with no adapter set, and an empty array throws JSONException
                        // at index 0, which is caught below.
                        if (response.getJSONObject(0).getInt("errcode") != -1) {
                            JSONObject cardObj;
                            for (int i = 0; i < responseArray.length(); i++) {
                                cardObj = responseArray.getJSONObject(i);
                                // expirydate is split at index 4 into its tail and its first four
                                // characters, passed in that order. Both colour arguments are the
                                // same resource.
                                cardlist.add(new Carditem(cardObj.getString("Last6digitsCC"), cardObj.getString("card_holder_name"),
                                        cardObj.getString("card_type"), cardObj.getString("expirydate").substring(4), cardObj.getString("expirydate").substring(0, 4), R.color.colorTabBarSelected,
                                        R.color.colorTabBarSelected, Utils.createInterpolator(6)));
                            }

                            // A new adapter is set on each successful fetch, which starts every
                            // row collapsed again.
                            recyclerView.setAdapter(new RecyclerViewcardadapter(cardlist));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void ErrorResponse(int requestType, VolleyError error) {
                Logger.closeProgressDialog(getActivity());
                Logger.Print("Saved Cards", "" + error);
            }
        });
    }

    /**
     * Binds each Carditem to a row showing a masked number, the expiry and a brand icon, plus an
     * expandable panel with a CVV field and a pay button. expandState remembers which panels are
     * open by position.
     */
    public class RecyclerViewcardadapter extends RecyclerView.Adapter<RecyclerViewcardadapter.ViewHolder> {

        private final List<Carditem> data;
        /**
         * Keyed by adapter position; true means that row's panel is open.
         */
        private SparseBooleanArray expandState = new SparseBooleanArray();
        private Context context;


        public RecyclerViewcardadapter(List<Carditem> data) {
            this.data = data;
            // Every row starts collapsed.
            for (int i = 0; i < data.size(); i++) {
                expandState.append(i, false);
            }
        }


        @Override
        public RecyclerViewcardadapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stored for the colour lookups in onBindViewHolder, which runs only after a holder
            // has been created.
            context = parent.getContext();
            return (new ViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_view_cardlist, parent, false)));

        }

        @Override
        public void onBindViewHolder(final RecyclerViewcardadapter.ViewHolder holder, final int position) {

            final Carditem card = data.get(position);
            // Holders are not reused for other rows, so the text watcher and listeners added below
            // stay tied to this position instead of piling up on a recycled view.
            holder.setIsRecyclable(false);
            // Shows only the last four characters of the stored digits; "123456" gives "XXXX XXXX
            // XXXX  3456".
            String maskedCard = "XXXX XXXX XXXX  " + card.card_no.substring(card.card_no.length() - 4);
            holder.textView.setText(maskedCard);
            holder.expiry_date.setText("Expiry Date:" + card.exp_month + "/" + card.exp_year);
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(getCardDrawable(card.card_type), 0, 0, 0);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, card.colorId1));
            holder.expandableLayout.setInRecyclerView(true);
            holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, card.colorId2));
            holder.expandableLayout.setInterpolator(card.interpolator);
            // Restores the panel from expandState so a rebind keeps it open or closed. The
            // listener below keeps the map in step when the user toggles it.
            holder.expandableLayout.setExpanded(expandState.get(position));
            holder.expandableLayout.getCurrentPosition();
            holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onPreOpen() {
                    expandState.put(position, true);
                }

                @Override
                public void onPreClose() {
                    expandState.put(position, false);
                }
            });
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickButton(holder.expandableLayout);

                }
            });

            // Pay starts disabled, and the watcher enables it at three or more CVV characters. For
            // example, "12" keeps the grey icon and "123" switches to the done icon.
            holder.pay_amout.setEnabled(false);
            holder.cvvEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (holder.cvvEdt.getText().length() > 2) {
                        holder.pay_amout.setEnabled(true);
                        holder.pay_amout.setImageResource(R.drawable.done_icon);
                    } else {
                        holder.pay_amout.setEnabled(false);
                        holder.pay_amout.setImageResource(R.drawable.done_icon_grey);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            holder.pay_amout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Logger.debug(SavedCardFragment.class.getName(), "Done  clicked");
                    // Rejoins the expiry as exp_year followed by exp_month and sends the CVV as
                    // typed. The token request runs first, then the payment.
                    accessTokenForPayment(data.get(position).card_no, data.get(position).exp_year + data.get(position).exp_month, data.get(position).card_type, holder.cvvEdt.getText().toString());

                }


            });
        }

        /**
         * Uses the same case-sensitive mapping as SavedCardFragment.getCardImage: five brands have
         * their own drawables and all other names use "others".
         */
        public int getCardDrawable(String cardType) {
            switch (cardType) {

                case "Visa":
                    return R.drawable.visa;
                case "MC":
                    return R.drawable.master;
                case "AMEX":
                    return R.drawable.others;
                case "Laser":
                    return R.drawable.others;
                case "Diners":
                    return R.drawable.diners_club;
                case "Switch":
                    return R.drawable.others;
                case "Discover":
                    return R.drawable.discover;
                case "JCB":
                    return R.drawable.jcb;
                default:
                    return R.drawable.others;
            }

        }

        /**
         * Opens a closed panel or closes an open one; the layout's listener then updates
         * expandState.
         */
        private void onClickButton(final ExpandableLayout expandableLayout) {
            expandableLayout.toggle();

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Looks up the row views once so binding does not search the hierarchy again; the
         * "cardview" layout is the tap target for toggling.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textView, expiry_date;
            public LinearLayout buttonLayout;
            public ImageView pay_amout;
            public EditText cvvEdt;
            public ExpandableLinearLayout expandableLayout;


            public ViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.textView);
                expiry_date = (TextView) itemView.findViewById(R.id.expiry_date);
                buttonLayout = (LinearLayout) itemView.findViewById(R.id.cardview);
                pay_amout = (ImageView) itemView.findViewById(R.id.pay_amout);
                cvvEdt = (EditText) itemView.findViewById(R.id.cvvEdt);
                expandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expandableLayout);
            }
        }

        /**
         * Builds, but does not start, a 300 ms animator that rotates target between the two given
         * angles.
         */
        public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
            final ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
            animator.setDuration(300);
            animator.setInterpolator(Utils.createInterpolator(8));
            return animator;
        }

    }
}
