/*
 * Shows the user's saved payment cards in a swipeable list and lets the user send a chosen amount
 * through the autoEnableCardPayment request. Startup loads the cards into cardlist and the card
 * adapter, then loads the offered amounts into amountArrayFinal. Tapping a card opens a picker
 * dialog whose grid adapter writes the drawn selection into activity fields. The picker's set
 * button sends that amount along with the product id kept from the amounts response. Swiping a row
 * left asks the server to delete that card, then drops or redraws the row, while one shared
 * progress dialog in mDialog is opened before requests and closed in their callbacks.
 */
package com.cyvivan.calling;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.DenominationModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.data.Carditem;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.github.aakira.expandablelayout.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutopayActivity extends AppCompatActivity implements View.OnClickListener,API_Constant {

    /**
     * Card list container and the empty-state frame; fetchSavedCards swaps their visibility when
     * the server reports no cards.
     */
    private LinearLayout recyclerView_layout;
    private FrameLayout no_card;
    private RecyclerViewcardadapter mRecyclerViewcardadapter;
    private RecyclerView recyclerView;
    /**
     * Integer part of the amount whose grid cell was last drawn as selected; Denomination clears
     * it on each open, so empty means nothing picked in the current picker.
     */
    public String amount_set_passing = "";
    /**
     * Denomination_dg holds the amount picker, mDialog the progress dialog from showDialog; each
     * is replaced by a new instance every time it is shown.
     */
    private Dialog Denomination_dg, mDialog;
    private Denominationadapter denominationadapter;
    private GridView denomination_list;
    /**
     * Passed to the card adapter as its data list, so removals here also change the adapter's item
     * count.
     */
    private List<Carditem> cardlist = new ArrayList<>();
    private JSONArray responseArray;
    private String TAG = "responce";
    /**
     * Filled by getDenomination and only appended to; each picker dialog gets its own copy of it.
     */
    private List<DenominationModel> amountArrayFinal = new ArrayList<>();
    /**
     * Product id of the last entry in the amounts response; it is sent with whatever amount is
     * picked.
     */
    private String mProductID = "";
    /**
     * Grid position most recently drawn as selected by Denominationadapter.getView; -1 until a
     * selection is drawn.
     */
    private int activation_plan = -1;
    /**
     * Position to reselect when the picker is next opened: set from activation_plan when an amount
     * is submitted, and reset to -1 once Denomination applies it.
     */
    private int clickable_position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autopay);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initControls must run before fetchSavedCards, whose response sets the adapter on the
        // RecyclerView found there.
        initControls();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.auto_pay));

        no_card = (FrameLayout) findViewById(R.id.no_card);
        recyclerView_layout = (LinearLayout) findViewById(R.id.recyclerView_layout);

        mTitle.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Starts the load chain: a successful cards response is what triggers the amounts request.
        fetchSavedCards();
    }

    /**
     * Sets up the card list with a vertical divider and linear layout, a tap listener that opens
     * the amount picker, and a left-swipe handler that deletes the swiped card.
     */
    private void initControls() {
        recyclerView = (RecyclerView) findViewById(R.id.card_details);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // The tapped position is not passed on, so tapping any card row opens the same picker.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Denomination();
            }
        }));


        // Drag flags 0 and swipe flag LEFT: rows cannot be dragged and can only be swiped
        // leftwards.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return true;
            }

            // ItemTouchHelper calls this with a null holder when the row goes back to idle, hence
            // the check.
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (viewHolder != null) {
                    final View foregroundView = ((RecyclerViewcardadapter.ViewHolder) viewHolder).viewForeground;
                    getDefaultUIUtil().onSelected(foregroundView);
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                final View foregroundView = ((RecyclerViewcardadapter.ViewHolder) viewHolder).viewForeground;
                getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }

            // Resets the foreground's translation when the row settles, including when a failed
            // delete redraws it.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final View foregroundView = ((RecyclerViewcardadapter.ViewHolder) viewHolder).viewForeground;
                getDefaultUIUtil().clearView(foregroundView);
            }

            // Only viewForeground is handed to the default UI util, so only it moves with the
            // finger while viewBackground stays in place underneath.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                final View foregroundView = ((RecyclerViewcardadapter.ViewHolder) viewHolder).viewForeground;
                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public int convertToAbsoluteDirection(int flags, int layoutDirection) {
                return super.convertToAbsoluteDirection(flags, layoutDirection);
            }

            // The row stays swiped out until the server replies; delete_cards then removes it or
            // redraws it. The same adapter position gives both the card number and the index, so
            // they refer to one row.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                delete_cards(cardlist.get(viewHolder.getAdapterPosition()).card_no, viewHolder.getAdapterPosition());
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the progress dialog, then loads the saved cards; the response either fills the list
     * and chains getDenomination, or shows the empty state.
     */
    private void fetchSavedCards() {
        showDialog();
        API_Request.instance().getSavedCards(new API_Response() {
            @Override
            public void HandleResponse(int errorCode, JSONObject jsonObject) {

            }

            @Override
            public void ErrorResponse(int errorCode, VolleyError error) {
                closeDialog();
                Logger.Print("Saved Cards", error + "");
                Logger.displayVolleyError(error, AutopayActivity.this);
            }

            @Override
            public void HandleResponseArray(int errorCode, JSONArray jsonArray) {
                Logger.debug("SavedCards.......", jsonArray + "");
                closeDialog();
                // A null array changes nothing beyond closing the progress dialog above.
                if (jsonArray != null) {
                    cardlist.clear();
                    responseArray = jsonArray;
                    try {
                        // The first object's errcode decides: -1 switches to the empty state, and
                        // any other value treats every object as a card. An empty array makes
                        // getJSONObject(0) throw, which the catch below prints, leaving the views
                        // as they were.
                        if (jsonArray.getJSONObject(0).getInt( "errcode" ) != -1 ) {
                            for (int i = 0; i < responseArray.length(); i++) {
                                JSONObject object = responseArray.getJSONObject(i);
                                // expirydate is split at index 4: for "202612" the text from index
                                // 4, "12", and the first four characters, "2026", are passed as
                                // separate arguments. A value shorter than four characters makes
                                // substring throw.
                                cardlist.add(new Carditem(object.getString("Last6digitsCC"), object.getString("card_holder_name"),
                                        object.getString("card_type"), object.getString("expirydate").substring(4), object.getString("expirydate").substring(0, 4),
                                        R.color.colorTabBarSelected, R.color.colorTabBarSelected, Utils.createInterpolator(6)));
                            }
                            // A fresh adapter is built on each successful fetch, and the amounts
                            // request is started only from this branch.
                            mRecyclerViewcardadapter = new RecyclerViewcardadapter(cardlist);
                            recyclerView.setAdapter(mRecyclerViewcardadapter);
                            String topup_vocher = getString( R.string.credit);
                            getDenomination( topup_vocher);
                        } else  {
                            recyclerView_layout.setVisibility( View.GONE);
                            no_card.setVisibility( View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public class RecyclerViewcardadapter extends RecyclerView.Adapter<RecyclerViewcardadapter.ViewHolder> {
        private final List<Carditem> data;
        private Context context;

        public RecyclerViewcardadapter(final List<Carditem> data) {
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // The parent's context is kept and used to inflate each row.
            context = parent.getContext();
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.autopay_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Carditem carditem = data.get(position);
            // Marks the holder non-recyclable, so RecyclerView does not return it to the pool for
            // reuse while it is marked.
            holder.setIsRecyclable(false);
            // Only the last four characters of card_no are shown: "123456" becomes "XXXX XXXXXXXX
            // 3456". A card_no shorter than four characters makes substring throw.
            holder.textView.setText("XXXX XXXXXXXX " + carditem.card_no.substring(carditem.card_no.length() - 4));
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(getCardDrawable(carditem.card_type), 0, 0, 0);
            holder.expiry_date.setText("Expiry Date:" + carditem.exp_month + "/" + carditem.exp_year);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Both methods change the activity's cardlist, which is the same list this adapter reads,
         * then notify only the changed position so the row animates.
         */
        public void removeItem(int position) {
            cardlist.remove(position);
            notifyItemRemoved(position);
        }

        public void restoreItem(final Carditem carditem, final int position) {
            cardlist.add(position, carditem);
            notifyItemInserted(position);
        }

        /**
         * viewForeground is the part the swipe callback moves; the other views are looked up from
         * the same row layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public TextView expiry_date;
            public ImageView deleteIcon;

            public RelativeLayout viewBackground, viewForeground;

            public ViewHolder(final View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.textView);
                expiry_date = (TextView) itemView.findViewById(R.id.expiry_date);
                viewBackground = (RelativeLayout) itemView.findViewById(R.id.view_background);
                viewForeground = (RelativeLayout) itemView.findViewById(R.id.view_foreground);
                deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
            }
        }
    }

    /**
     * Maps the server's card_type to an icon; AMEX, Laser, Switch and any unlisted type share the
     * generic icon. A null type throws NullPointerException, as any switch on a null String does.
     */
    public int getCardDrawable(String type) {
        switch (type) {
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

    @Override
    public void onBackPressed() {
        // super finishes the activity; closeDialog then dismisses a progress dialog still on
        // screen.
        super.onBackPressed();
        //Closing Processing dialog
        closeDialog();
        finishDownActivity();
    }

    public void finishDownActivity() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, ends the activity.
            case android.R.id.home:
                AutopayActivity.this.finishDownActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Opens the amount picker only when NetworkDetailsProvider reports a connection; offline,
     * nothing is shown and no message appears. Any exception while building the dialog is
     * swallowed by the empty catch.
     */
    public void Denomination() {

        try {
            boolean connected;
            NetworkDetailsProvider net = new NetworkDetailsProvider();
            connected = net.isConnectingToInternet();
            if (connected) {
                View deletedialog = View.inflate(AutopayActivity.this, R.layout.subscription, null);
                Denomination_dg = new Dialog(AutopayActivity.this, R.style.dialogwinddow);
                Denomination_dg.setContentView(deletedialog);
                // Back presses and outside taps do not dismiss it; the close icon and a successful
                // submit do.
                Denomination_dg.setCancelable(false);
                denomination_list = (GridView) Denomination_dg.findViewById(R.id.denomination_list);
                ImageView close_dig = (ImageView) Denomination_dg.findViewById(R.id.close_dig);
                TextView setamount = (TextView) Denomination_dg.findViewById(R.id.setamount);

                // A copy: a grid opened before the amounts arrive stays empty, instead of growing
                // past the selection map its adapter builds.
                amount_set_passing = "";
                denominationadapter = new Denominationadapter(getApplicationContext(), new ArrayList<DenominationModel>(amountArrayFinal));
                denomination_list.setAdapter(denominationadapter);

                // Reselects the amount submitted last time. The flag is set before the grid first
                // draws, so getView refills activation_plan and amount_set_passing from that cell.
                if (clickable_position != -1) {
                    denominationadapter.makeAllUnselect(clickable_position);
                    denominationadapter.notifyDataSetChanged();
                    clickable_position = -1;
                }

                denomination_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Marks only the tapped cell; the redraw from notifyDataSetChanged is what
                        // writes the picked amount into amount_set_passing, through getView.
                        denominationadapter.makeAllUnselect(position);
                        denominationadapter.notifyDataSetChanged();
                    }
                });

                close_dig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Denomination_dg.dismiss();

                    }
                });

                setamount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty string means no cell has been drawn as selected yet.
                        if (!amount_set_passing.equals("")) {
                            showDialog();
                            // Remembers the drawn selection so the next opening of the picker
                            // shows it selected again.
                            clickable_position = activation_plan;
                            getAccessTokenApi(amount_set_passing);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please select Amount", Toast.LENGTH_SHORT).show();
                        }

                    }

                });

                Window window = Denomination_dg.getWindow();
                window.getAttributes().windowAnimations = R.style.dialogwinddow;
                Denomination_dg.show();

            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the amounts offered in the picker and appends one DenominationModel per array entry to
     * amountArrayFinal; it runs once per successful card fetch.
     */
    public void getDenomination(String str) {

        API_Request.instance().getPaymentDenomanation(new API_Response() {
            @Override
            public void HandleResponse(int errorCode, JSONObject jsonObject) {
            }

            @Override
            public void ErrorResponse(int errorCode, VolleyError error) {
                Log.d(TAG, "Error code  get Denomination     " + error);
                closeDialog();
            }

            @Override
            public void HandleResponseArray(int errorCode, JSONArray jsonArray) {
                Log.d(TAG, "alex checking       " + jsonArray);
                try {
                    // A missing field throws and stops the loop, so entries already appended stay
                    // and later ones are skipped; a null array throws on length() and is caught
                    // the same way.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String amount = jsonObject.getString("topup_amount");
                        String currency = jsonObject.getString("currency");
                        // Overwritten on each entry, so after the loop it holds the last entry's
                        // product_id.
                        mProductID = jsonObject.getString("product_id");

                        Log.d(TAG, currency + "  mProdId+mProductID  " + mProductID);
                        amountArrayFinal.add(new DenominationModel(amount, currency, mProductID));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on both the success and the exception path, so the progress dialog
                // closes either way.
                closeDialog();
            }

        });
    }

    /**
     * Grid adapter for the picker. hashMapSelected maps each position to whether it is selected,
     * and getView draws the selected cell with the enabled background and, as a side effect,
     * stores its position and amount in the activity.
     */
    private class Denominationadapter extends BaseAdapter {
        LayoutInflater inflter;
        private List<DenominationModel> amountArraylist = new ArrayList<>();
        private Context mContext;
        public HashMap<Integer, Boolean> hashMapSelected;

        private class ViewHolder {
            TextView money;

            public ViewHolder(View view) {
                money = view.findViewById(R.id.amount_);
            }

        }

        public Denominationadapter(Context applicationContext, List<DenominationModel> amountArray) {

            this.mContext = applicationContext;
            this.amountArraylist = amountArray;
            inflter = (LayoutInflater.from(applicationContext));

            // Every position starts unselected with one key per entry, so get(position) in getView
            // never returns null for a position in range.
            hashMapSelected = new HashMap<>();
            for (int i = 0; i < amountArraylist.size(); i++)
                hashMapSelected.put(i, false);



        }

        @Override
        public int getCount() {
            return amountArraylist.size();
        }

        @Override
        public Object getItem(int i) {
            // The grid is driven by position only; no item object or stable id is supplied.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;

            // Standard holder reuse: a recycled cell already carries its ViewHolder in the tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.denomination_gridview, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Shows the currency symbol from preferences and the amount up to its first '.', so
            // "10.50" with symbol "$" becomes "$ 10".
            holder.money.setText( AppPreferences.instance().getCurrencySymbol() + " " + before(amountArraylist.get(position).getAmount(),"."));

            if (hashMapSelected.get(position)) {

                holder.money.setBackground(getResources().getDrawable(R.drawable.autopay_enable));
                activation_plan = position;
                // This keeps only the part before the first '.', so "10.00" becomes "10"; "10"
                // stays "10".
                amount_set_passing = before(amountArraylist.get(position).getAmount(),".");

            } else {
                holder.money.setBackground(getResources().getDrawable(R.drawable.txt_bk_rounded));
            }

            return view;
        }

        /**
         * Marks position selected and every other key unselected: with four entries and position 2
         * the map ends as {0:false, 1:false, 2:true, 3:false}. A position outside 0..size-1 adds a
         * new key, which enlarges the map the loop walks.
         */
        public void makeAllUnselect(int position) {

            hashMapSelected.put(position, true);
            for (int i = 0; i < hashMapSelected.size(); i++) {
                if (i != position)
                    hashMapSelected.put(i, false);
            }

        }

        /**
         * Returns the text before the first occurrence of a, or the whole text when a does not occur.
         */
        private String before(String value, String a) {
            int posA = value.indexOf(a);
            if (posA == -1) {
                return value;
            }
            return value.substring(0, posA);
        }

    }

    /**
     * Shows the animated loading dialog only while NetworkDetailsProvider reports a connection;
     * offline nothing appears. Each call creates a new dialog and stores it in mDialog, so
     * closeDialog reaches only the latest one.
     */
    public void showDialog() {
        try {
            boolean connected;
            NetworkDetailsProvider net = new NetworkDetailsProvider();
            connected = net.isConnectingToInternet();
            if (connected) {
                View deletedialog = View.inflate(AutopayActivity.this, R.layout.progress_bar, null);
                mDialog = new Dialog(AutopayActivity.this, R.style.dialogwinddow);
                mDialog.setContentView(deletedialog);
                mDialog.setCancelable(false);
                mDialog.show();

                // Glide plays the raw loader animation into the dialog's image view after the
                // dialog is shown.
                ImageView giff = (ImageView) mDialog.findViewById(R.id.giff);
                Glide.with(AutopayActivity.this)
                        .load(R.raw.loader)
                        .into(giff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Method to close dialog*/
    public void closeDialog() {
        // Dismisses only if mDialog exists and is showing, and ignores errors from dismissal, so
        // callbacks can call it repeatedly.
        try {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        } catch (Exception ignored) {

        }

    }

    /**
     * Fetches an access token, then sends the amount with the stored currency code and mProductID
     * through autoEnableCardPayment. The progress dialog opened by the submit button is closed on
     * the error and array callbacks, while the object callback only logs.
     */
    public void getAccessTokenApi(final String Amount) {
        GetAccessToken.getAccessToken( new IAccessToken() {
            @Override
            public void onTokenRecieved( String token ) {
                API_Request.instance().autoEnableCardPayment("", Amount,  "", AppPreferences.instance().getCurrencyCode(), mProductID ,"1", "Android"  , new API_Response() {

                    @Override
                    public void HandleResponse(int errorCode, JSONObject jsonObject) {
                        Log.d(TAG,"Response code autoEnableCardPayment sucess   JSONObject    "+jsonObject);
                    }

                    @Override
                    public void ErrorResponse(int errorCode, VolleyError error) {
                        Log.d(TAG,"Response code autoEnableCardPayment error       "+error);
                        closeDialog();
                    }

                    @Override
                    public void HandleResponseArray( int errorCode, JSONArray jsonArray ) {
                        Log.d(TAG,"Response code autoEnableCardPayment sucess  JSONArray     "+jsonArray);
                        closeDialog();
                        Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                        // The picker closes only on success, so after an error the user can pick
                        // and submit again.
                        if (Denomination_dg.isShowing()){
                            Denomination_dg.dismiss();
                        }

                    }
                });
            }
        } );
    }

    /**
     * Deletes the card by its number on the server; pos is the row's adapter index, used to remove
     * or redraw that row.
     */
    private void delete_cards(final String card_no, final int pos) {
        // This progress dialog is Logger's own and separate from mDialog.
        Logger.showProgressDialog( this);
        API_Request.instance().deleteSavedCard(card_no, new API_Response() {
            @Override
            public void HandleResponse(int errorCode, JSONObject jsonObject) {

            }

            @Override
            public void ErrorResponse(int errorCode, VolleyError error) {
                Logger.closeProgressDialog(AutopayActivity.this);
                Logger.debug(TAG, "delete Cards " + error);
                Logger.displayVolleyError(error, AutopayActivity.this);
                // Redraws the row at pos so the swiped-out row returns to its place.
                mRecyclerViewcardadapter.notifyItemChanged(pos);
            }

            @Override
            public void HandleResponseArray(int errorCode, JSONArray jsonArray) {
                Logger.debug(TAG, "deleteCards alex..." + jsonArray);
                Logger.closeProgressDialog();
                if (jsonArray != null) {
                    try {
                        // errcode 0 means deleted; any other value keeps the row and shows the
                        // server's errmsg in an alert.
                        if (jsonArray.getJSONObject(0).getInt( "errcode" ) == 0) {
                            mRecyclerViewcardadapter.removeItem(pos);
                            // After the last card goes, the list and its description label are
                            // hidden and the empty-state frame is shown.
                            if (mRecyclerViewcardadapter.getItemCount() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                findViewById(R.id.enable_desc_label).setVisibility(View.GONE);
                                findViewById(R.id.no_card).setVisibility(View.VISIBLE);
                            }
                        } else {
                            mRecyclerViewcardadapter.notifyItemChanged(pos);
                            Logger.showAlert(AutopayActivity.this, jsonArray.getJSONObject(0).getString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Turns single taps on RecyclerView rows into item clicks without consuming the touch events.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick( View view, int position );
        }
        GestureDetector mGestureDetector;

        public RecyclerItemClickListener( Context context, OnItemClickListener listener ) {
            mListener = listener;
            // Returning true from onSingleTapUp makes onTouchEvent report true only for the
            // release of a single tap, so scrolls and swipes do not count as clicks.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp( MotionEvent e ) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent( RecyclerView view, MotionEvent e ) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition gives NO_POSITION, -1, for a row being removed; the
                // listener in initControls ignores the position anyway.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Never intercepts, so the RecyclerView's own scrolling and the swipe helper still
            // receive every event.
            return false;
        }

        @Override
        public void onTouchEvent( RecyclerView view, MotionEvent motionEvent ) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent( boolean disallowIntercept ) { }
    }
}
