/*
 * A small stand-in for github.ankushsachdeva.emojicon.EmojiconsPopup (the emojicon library is not
 * served), with only the members this app calls. It is a PopupWindow over the soft keyboard's
 * place at the bottom of the window: a row with a backspace key above a grid of a few emoji. It
 * reports the clicked emoji and backspace, and tells its listener when the soft keyboard opens
 * and closes, judged from the visible height of the root view.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EmojiconsPopup extends PopupWindow {

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** A visible-height loss above this many dp is taken as an open soft keyboard. */
    private static final int KEYBOARD_MIN_DP = 100;
    /** Height used until a keyboard has been measured. */
    private static final int DEFAULT_HEIGHT_DP = 250;
    /** How long a pending show waits for the keyboard before showing anyway. */
    private static final long PENDING_WAIT_MS = 300;

    private final View rootView;
    private final EmojiconGridView gridView;
    private final float density;
    private int keyBoardHeight;
    private boolean isOpened;
    private boolean pendingOpen;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

    public EmojiconsPopup(View rootView, Context mContext) {
        super(mContext);
        this.rootView = rootView;
        this.density = mContext.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.parseColor("#EEEEEE"));

        TextView backspace = new TextView(mContext);
        backspace.setText("\u232B");
        backspace.setTextSize(24);
        backspace.setGravity(Gravity.CENTER);
        int pad = (int) (8 * density);
        backspace.setPadding(pad * 2, pad, pad * 2, pad);
        backspace.setContentDescription("backspace");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backspaceParams.gravity = Gravity.END;
        content.addView(backspace, backspaceParams);

        gridView = new EmojiconGridView(mContext);
        content.addView(gridView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(content);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        keyBoardHeight = (int) (DEFAULT_HEIGHT_DP * density);
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight);
    }

    /**
     * Watches the root view's visible frame. When it loses more than KEYBOARD_MIN_DP, the soft
     * keyboard is open and the popup takes its height; the listener hears each open and close.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();
                        int heightDifference = screenHeight - r.bottom;
                        if (heightDifference > KEYBOARD_MIN_DP * density) {
                            keyBoardHeight = heightDifference;
                            setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight);
                            if (!isOpened && onSoftKeyboardOpenCloseListener != null) {
                                onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                            }
                            isOpened = true;
                            if (pendingOpen) {
                                pendingOpen = false;
                                showAtBottom();
                            }
                        } else if (isOpened) {
                            isOpened = false;
                            if (onSoftKeyboardOpenCloseListener != null) {
                                onSoftKeyboardOpenCloseListener.onKeyboardClose();
                            }
                        }
                    }
                });
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.onSoftKeyboardOpenCloseListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        gridView.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }

    public boolean isKeyBoardOpen() {
        return isOpened;
    }

    public void showAtBottom() {
        if (!isShowing()) {
            showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Shows the popup once the soft keyboard has opened. Where no soft keyboard opens (a
     * hardware keyboard, or no input method at all), it shows after a short wait anyway.
     */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
            return;
        }
        pendingOpen = true;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingOpen && rootView.getWindowToken() != null) {
                    pendingOpen = false;
                    showAtBottom();
                }
            }
        }, PENDING_WAIT_MS);
    }

    private void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }
}
