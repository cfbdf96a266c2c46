/*
 * Shows a list or grid of call bundles that can be bought, builds each row from a HashMap of
 * string fields, and runs the buy flow for a row. Tapping a row's pay button opens a confirmation
 * dialog. Confirming sends a bundle purchase request through API_Request, and its array response
 * goes to ParseResponse. ParseResponse then shows either a plain message dialog or a dialog that
 * offers to open the top-up screen. Every dialog is built on the context given to the constructor,
 * so that context must be able to host dialogs and start activities.
 */
package com.cyvivan.calling.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cyvivan.calling.API_Constant;
import com.cyvivan.calling.AddCreditActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.utils.ImageLoaderList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.MyViewHolder> implements API_Constant {
    /**
     * Row data held by reference from the caller. Each map is read by key (countryName,
     * bundleCall, bundle_price, image_path, bundleid, bundleCode), and a missing key yields null
     * from HashMap.get.
     */
    ArrayList<HashMap<String, String>> data;
    /**
     * Created once from the constructor's context and reused for every bound row.
     */
    ImageLoaderList imageLoader;
    Context context;
    /**
     * Chooses the row layout in onCreateViewHolder by comparing it with the list and grid string
     * resources.
     */
    private String format;
    private ImageListAdapter.BtnClickListener mClickListener = null;
    ImageListAdapter.BtnClickListener mBtnClickListener;

    public ImageListAdapter(Context context, String format, ArrayList<HashMap<String, String>> data, ImageListAdapter.BtnClickListener mClickListener) {
        this.context = context;
        this.data = data;
        this.format = format;
        imageLoader = new ImageLoaderList(context);
        this.mClickListener = mClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // The format is compared with the text of string resources, so it has to equal
        // R.string.list or R.string.grid exactly. With any other value no layout is inflated and
        // view stays null.
        if (this.format.equals(context.getString(R.string.list))) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_bundle_display, parent, false);
        } else if (this.format.equals(context.getString(R.string.grid))) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_image_bundle_display_grid, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Every value is read from the map at this position. The text and image views were looked
        // up once, when the holder was created.
        holder.countryName.setText(data.get(position).get("countryName"));
        String bundle_minutes = data.get(position).get("bundleCall");
        holder.bundleCall.setText(bundle_minutes);
        // The price is the currency symbol from AppPreferences followed directly by the raw
        // bundle_price string, so a symbol "$" and a price "5" show as "$5".
        holder.bundlePrice.setText(AppPreferences.instance().getCurrencySymbol() + data.get(position).get("bundle_price"));
        imageLoader.DisplayImage(data.get(position).get("image_path"), holder.countyImage);
        // The listener captures the position it was bound with. A click reads the bundle id and
        // code from that index of data at click time.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bundleID = data.get(position).get("bundleid");
                Log.d("Would you like to buy  ", bundleID + "  fsdgdsds");
                // Nothing is bought here; the purchase request is sent only after the user
                // confirms in alertBoxReConfirmation.
                alertBoxReConfirmation(bundleID, "Would you like to buy  " + data.get(position).get("bundleCode"));

            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView) has returned, so itemView is already set
         * when each findViewById runs. The same ids are looked up whichever of the two layouts was
         * inflated.
         */
        TextView countryName = itemView.findViewById(R.id.country_namee);
        TextView bundleCode = itemView.findViewById(R.id.bundle_code_value);
        TextView bundleCall = itemView.findViewById(R.id.bundle_call_minutes_value);
        TextView bundlePrice = itemView.findViewById(R.id.bundle_price_value);
        ImageView countyImage = itemView.findViewById(R.id.image_country);
        Button payButton = itemView.findViewById(R.id.bundle_pay_button);

        private MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callback type for a row button, given the row's position. A listener can be held in
     * mClickListener through the constructor or in mBtnClickListener through
     * setCustomButtonListner.
     */
    public interface BtnClickListener {
        public void onBtnClick(int position);
    }

    public void setCustomButtonListner(BtnClickListener listener) {
        this.mBtnClickListener = listener;
    }


    /**
     * Sends the purchase for one bundle id, with the two other string arguments passed empty.
     * Errors and object responses are only logged. An array response is forwarded with its request
     * code to ParseResponse, and the user sees the result only through that path.
     */
    private void bundlesPurchase(String bundleID) {
        API_Request.instance().bundlePurchasePayment(bundleID, "", "", new API_Response() {
            @Override
            public void ErrorResponse(int REQUEST_CODE, VolleyError error) {
                Log.d("bundlesPurchase ", "bundlePurchase Error code       " + error);


            }

            @Override
            public void HandleResponse(int REQUEST_CODE, JSONObject response) {
                Log.d("bundlesPurchase ", "bundlePurchase Response code  JSONObject     " + response);

            }

            @Override
            public void HandleResponseArray(int REQUEST_CODE, JSONArray response) {
                Log.d("bundlesPurchase ", "bundlePurchase Response code  JSONArray     " + response);

                ParseResponse(REQUEST_CODE, response);

            }

        });
    }

    /*Parsing the out put data*/
    public void ParseResponse(int REQUEST_CODE, JSONArray respnose) {
        try {

            // Only request code 22 is handled; other codes fall to default and do nothing. For 22,
            // the first element of a non-empty array is read and errcode is parsed from a string.
            // So {"errcode":"0","errmsg":"Done"} shows Done in a plain OK dialog, and any other
            // number shows errmsg in the top-up dialog. A null or empty array shows nothing. A
            // missing key or a non-numeric errcode throws, and the catch below prints and swallows
            // it.
            switch (REQUEST_CODE) {
                case 22:
                    if (respnose != null && respnose.length() != 0) {

                        JSONObject jsonObject = respnose.getJSONObject(0);
                        int errorcode = Integer.parseInt(jsonObject.getString("errcode"));
                        if (errorcode == 0) {

                            jsonObject.getString("errmsg");
                            alertBox(jsonObject.getString("errmsg"));
                        } else {
                            alertBoxTopup(jsonObject.getString("errmsg"));
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when a purchase comes back with a non-zero errcode. Back and outside touches cannot
     * dismiss it, so the user must pick Top up, which opens AddCreditActivity, or Cancel.
     */
    private void alertBoxTopup(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set the message show for the Alert time
        builder.setMessage(message).setCancelable(false).setPositiveButton("Top up", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int id) {
                // Open the top-up screen
                context.startActivity(new Intent(context, AddCreditActivity.class));

            }
        })
                // If user click no then dialog box is canceled.
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }

    /**
     * Plain message dialog whose single OK button closes it; because it is not cancelable, that
     * button is the only way to dismiss it.
     */
    public void alertBox(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set the message show for the Alert time
        builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int id) {
                dialog.cancel();

            }
        });
        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }

    /**
     * Confirmation step before buying: OK calls bundlesPurchase with the captured bundle id, and
     * Cancel closes the dialog without sending any request.
     */
    private void alertBoxReConfirmation(final String bundleID, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set the message show for the Alert time
        builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int id) {
                // Confirmed: purchase the bundle
                bundlesPurchase(bundleID);

            }
        })
                // If user click no then dialog box is canceled.
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }


}
