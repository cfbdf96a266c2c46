/*
 * A small stand-in for github.ankushsachdeva.emojicon.emoji.Emojicon (the emojicon library is not
 * served), with only the members this app calls: one emoji and its text.
 */
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
