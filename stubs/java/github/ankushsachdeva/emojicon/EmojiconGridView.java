/*
 * A small stand-in for github.ankushsachdeva.emojicon.EmojiconGridView (the emojicon library is
 * not served), with only the members this app calls: the click listener interface. The class
 * itself is the grid of emoji that EmojiconsPopup shows.
 */
package github.ankushsachdeva.emojicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

/**
 * A fixed grid of sixteen emoji built from CODE_POINTS, eight to a row, that hands a tapped cell's
 * Emojicon to its one listener. The library's grid shows whichever emoji set it is given, by
 * category, not this fixed list.
 */
@SuppressLint("ViewConstructor")
public class EmojiconGridView extends GridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /** Code points of the emoji offered, one cell each. */
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F609, 0x1F60E, 0x1F622, 0x1F621,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x2764, 0x1F389, 0x1F525, 0x2B50
    };

    private final Emojicon[] emojicons;
    private OnEmojiconClickedListener listener;

    EmojiconGridView(Context context) {
        super(context);
        emojicons = new Emojicon[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = new Emojicon(new String(Character.toChars(CODE_POINTS[i])));
        }
        // Eight columns lay the sixteen emoji out in two rows.
        setNumColumns(8);
        setGravity(Gravity.CENTER);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojicons.length;
            }

            @Override
            public Object getItem(int position) {
                return emojicons[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) convertView;
                if (cell == null) {
                    cell = new TextView(parent.getContext());
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(26);
                    int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
                    cell.setPadding(0, pad, 0, pad);
                }
                cell.setText(emojicons[position].getEmoji());
                return cell;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
    }

    void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.listener = listener;
    }
}
