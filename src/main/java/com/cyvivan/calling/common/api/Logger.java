package com.cyvivan.calling.common.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyvivan.calling.AppController;
import com.cyvivan.calling.common.api.listener.OnItemSelectionListener;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Logging plus the small UI helpers the screens share: alert and option dialogs, the one
 * progress dialog, the no-connection notice, keyboard hiding, and a few text and number checks.
 */
public class Logger {

    /**
     * Answer of an option dialog. Only the button that was pressed is reported.
     */
    public interface OnOptionClickListener {
        void onPositiveSelected();

        void onNegativeSelected();
    }

    /**
     * The progress dialog currently shown by showProgressDialog, or null. Only one is kept: a new
     * one replaces the previous one.
     */
    private static ProgressDialog sProgressDialog;

    // ---------------------------------------------------------------- logging

    public static void debug(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    /**
     * Like debug, at info level. A null message (for example e.getMessage()) prints "null".
     */
    public static void Print(String tag, String message) {
        Log.i(String.valueOf(tag), String.valueOf(message));
    }

    /**
     * A short toast over whatever is on screen, shown with the application context.
     */
    public static void ShowToast(String message) {
        Context context = AppController.getInstance();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * Shows the dialog unless its activity is already finishing, and returns it either way.
     */
    private static AlertDialog showIfPossible(Activity activity, AlertDialog dialog) {
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * A message with a single OK button that just closes it. A null message shows an empty body.
     */
    public static void showAlert(Activity activity, String message) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message == null ? "" : message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        showIfPossible(activity, builder.create());
    }

    /**
     * A titled message with a single OK button reporting onPositiveSelected. It cannot be
     * dismissed with Back, so the answer always arrives.
     */
    public static void showAlertDialog(Activity activity, String title, String message,
                                       final OnOptionClickListener listener) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveSelected();
                }
            }
        });
        showIfPossible(activity, builder.create());
    }

    /**
     * A question with OK (onPositiveSelected) and Cancel (onNegativeSelected).
     */
    public static void showDialog(Activity activity, String title, String message,
                                  OnOptionClickListener listener) {
        showDialog(activity, title, message, "OK", "Cancel", listener);
    }

    /**
     * A question with the given button texts. An empty or null text leaves that button out, so
     * ("OK", "") gives a single positive button and ("", "OK") a single negative one. The dialog
     * cannot be dismissed with Back, so one of the two answers always arrives.
     */
    public static void showDialog(Activity activity, String title, String message,
                                  String positiveText, String negativeText,
                                  final OnOptionClickListener listener) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (positiveText != null && positiveText.length() > 0) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPositiveSelected();
                    }
                }
            });
        }
        if (negativeText != null && negativeText.length() > 0) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNegativeSelected();
                    }
                }
            });
        }
        showIfPossible(activity, builder.create());
    }

    /**
     * A list to pick one value from. A pick reports the position, then the value, and closes the
     * list; Cancel closes it without a report.
     */
    public static void displayMultipleItemsDialog(String title, Activity activity,
                                                  final ArrayAdapter<String> adapter,
                                                  final OnItemSelectionListener listener) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.getSelectedPosition(which);
                    listener.onSelectedValue(adapter.getItem(which));
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        showIfPossible(activity, builder.create());
    }

    /**
     * The no-connection notice with a single OK button.
     */
    public static void NoInternet(Activity activity) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("No Internet Connection");
        builder.setMessage("Please check your internet connection and try again.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        showIfPossible(activity, builder.create());
    }

    /**
     * Text shown for a failed request, chosen by the kind of failure. NoConnectionError is a
     * NetworkError, so it is tested first.
     */
    private static String volleyErrorMessage(VolleyError error) {
        if (error instanceof NoConnectionError) {
            return "No Internet Connection. Please check your connection and try again.";
        } else if (error instanceof TimeoutError) {
            return "The server took too long to respond. Please try again.";
        } else if (error instanceof AuthFailureError) {
            return "Your session has expired. Please try again.";
        } else if (error instanceof ServerError) {
            return "Server error. Please try again after some time.";
        } else if (error instanceof NetworkError) {
            return "Network error. Please check your connection and try again.";
        } else if (error instanceof ParseError) {
            return "Unexpected response from the server. Please try again.";
        }
        return "Something went wrong. Please try again.";
    }

    /**
     * Shows the message for the failure with an OK button and returns the dialog, so a caller
     * can react to its dismissal. The dialog is returned even when it could not be shown (the
     * activity is gone or finishing).
     */
    public static Dialog displayVolleyError(VolleyError error, Activity activity) {
        return displayVolleyError(error, activity, null);
    }

    /**
     * As above; OK also reports onPositiveSelected to the listener.
     */
    public static Dialog displayVolleyError(VolleyError error, Activity activity,
                                            final OnOptionClickListener listener) {
        Log.d("Logger", "volley error: " + error);
        Context context = activity != null ? activity : AppController.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error");
        builder.setMessage(volleyErrorMessage(error));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveSelected();
                }
            }
        });
        return showIfPossible(activity, builder.create());
    }

    // ---------------------------------------------------------------- progress

    /**
     * Shows a "Please wait..." spinner that Back cannot close. A spinner still showing from
     * before is closed first.
     */
    public static void showProgressDialog(Activity activity) {
        closeProgressDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        sProgressDialog = progressDialog;
    }

    /**
     * Closes the spinner from showProgressDialog, if one is showing.
     */
    public static void closeProgressDialog() {
        ProgressDialog progressDialog = sProgressDialog;
        sProgressDialog = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // Its window was already removed together with its activity.
                Log.d("Logger", "progress dialog already gone: " + e.getMessage());
            }
        }
    }

    /**
     * Same as closeProgressDialog(): whichever screen opened the spinner, it is closed.
     */
    public static void closeProgressDialog(Activity activity) {
        closeProgressDialog();
    }

    // ---------------------------------------------------------------- keyboard

    /**
     * Hides the soft keyboard. Without a view, the activity's focused view is used; without
     * either, the activity window's own token.
     */
    public static void closeKeyBoard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        if (target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        } else if (activity.getWindow() != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- text and numbers

    /**
     * Keeps only digits and "+", so "+44 (20) 7946-0018" becomes "+442079460018". Null gives "".
     */
    public static String removeSpecialChars(String number) {
        if (number == null) {
            return "";
        }
        return number.replaceAll("[^0-9+]", "");
    }

    /**
     * True when the stored balance covers the amount: a balance equal to the amount is enough.
     * A balance or amount that is not a number counts as not enough.
     */
    public static boolean hasEnoughBalance(String amountNeeded) {
        try {
            double balance = Double.parseDouble(AppPreferences.instance().getBalanceInfo().trim());
            double needed = Double.parseDouble(amountNeeded.trim());
            return balance >= needed;
        } catch (Exception e) {
            debug("Logger", "balance check failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks a card number with the Luhn checksum: 13 to 19 digits, nothing else, whose
     * checksum is a multiple of 10. For example "4111111111111111" passes and
     * "4111111111111112" does not.
     */
    public static boolean performCardValidation(String cardNumber) {
        if (cardNumber == null || !cardNumber.matches("[0-9]{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleDigit = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (doubleDigit) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleDigit = !doubleDigit;
        }
        return sum % 10 == 0;
    }

    /**
     * Clock time in the device's setting: "14:05" on a 24-hour device, "02:05 PM" otherwise.
     */
    public static SimpleDateFormat getCurrentTimeFormat(Context context) {
        if (context != null && DateFormat.is24HourFormat(context)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        return new SimpleDateFormat("hh:mm a", Locale.getDefault());
    }

    /**
     * The contact id of the phone's contact that has this number, looked up the way the dialer
     * matches numbers (ContactsContract.PhoneLookup). Null when no contact has it or the lookup
     * fails.
     */
    public static String contact_Exists_getId(Context context, String number) {
        if (context == null || number == null || number.length() == 0) {
            return null;
        }
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(lookupUri,
                    new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            debug("Logger", "contact lookup failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
