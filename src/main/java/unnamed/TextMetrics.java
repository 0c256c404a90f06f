package unnamed;

import java.util.HashMap;

/**
 * Sizes of text in the screen's font, in design units. The font is fixed-width: every character
 * is CHAR_WIDTH wide and every line LINE_HEIGHT high. Lines wrap at spaces within the box width
 * slots[7], a word longer than the box is cut, and '\n' always ends a line.
 */
public final class TextMetrics {
    public static final int CHAR_WIDTH = 6;
    public static final int LINE_HEIGHT = 12;
    private final HashMap<String, Integer> widths = new HashMap<String, Integer>();

    public int measure(String text, short[] slots, int start) {
        Integer known = start == 0 ? widths.get(text) : null;
        if (known != null && known <= slots[7]) {
            return known;
        }
        int end = lineEnd(text, start, slots[7]);
        int width = (end - start) * CHAR_WIDTH;
        if (start == 0 && end == text.length()) {
            widths.put(text, width);
        }
        return width;
    }

    public int measureLines(String text, short[] slots) {
        return getTextHeight(text, slots[7]);
    }

    /** Lines of the text wrapped at the width. */
    public int countLines(String text, int width) {
        int lines = 0;
        int start = 0;
        while (start < text.length()) {
            start = lineEnd(text, start, width);
            lines++;
            if (start < text.length() && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
                start++;
            }
        }
        return lines;
    }

    public int getTextHeight(String text, int width) {
        return countLines(text, width) * LINE_HEIGHT;
    }

    public int textHeight(String text, int width) {
        return getTextHeight(text, width);
    }

    public void discard(String text) {
        if (text != null) {
            widths.remove(text);
        }
    }

    private int lineEnd(String text, int start, int width) {
        int fit = width / CHAR_WIDTH;
        int end = start;
        int lastSpace = -1;
        while (end < text.length() && text.charAt(end) != '\n') {
            if (end - start >= fit) {
                if (lastSpace > start) {
                    return lastSpace;
                }
                return end > start ? end : start + 1;
            }
            if (text.charAt(end) == ' ') {
                lastSpace = end;
            }
            end++;
        }
        return end;
    }
}
