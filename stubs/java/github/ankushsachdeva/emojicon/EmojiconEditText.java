/*
 * A small stand-in for github.ankushsachdeva.emojicon.EmojiconEditText (the emojicon library is
 * not served), with only the members this app calls: an EditText that layouts can name. Emoji are
 * shown by the platform's own emoji font.
 */
package github.ankushsachdeva.emojicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
