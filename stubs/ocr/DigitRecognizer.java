// Stand-in for the OCR engine behind app.ocr.OcrReader (not in the tree, served by no registry here): reads the meteogram images' axis labels.
package ocr;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the OCR engine behind {@code app.ocr.OcrReader}, which is not in the tree and is
 * served by no registry here. It reads one line of the small digit font that the meteogram images
 * of the local weather server use for their axis labels: {@link #GLYPHS}, 7 pixels high, dark on
 * light, glyphs one blank column apart.
 */
public final class DigitRecognizer {

    /** The font: each glyph as rows of '#' (ink) and '.', trimmed to its own width. */
    public static final Map<Character, String[]> GLYPHS = new LinkedHashMap<>();

    public static final int HEIGHT = 7;

    static {
        GLYPHS.put('0', new String[]{".###.", "#...#", "#...#", "#...#", "#...#", "#...#", ".###."});
        GLYPHS.put('1', new String[]{".#.", "##.", ".#.", ".#.", ".#.", ".#.", "###"});
        GLYPHS.put('2', new String[]{".###.", "#...#", "....#", "...#.", "..#..", ".#...", "#####"});
        GLYPHS.put('3', new String[]{".###.", "#...#", "....#", "..##.", "....#", "#...#", ".###."});
        GLYPHS.put('4', new String[]{"...#.", "..##.", ".#.#.", "#..#.", "#####", "...#.", "...#."});
        GLYPHS.put('5', new String[]{"#####", "#....", "####.", "....#", "....#", "#...#", ".###."});
        GLYPHS.put('6', new String[]{".###.", "#....", "#....", "####.", "#...#", "#...#", ".###."});
        GLYPHS.put('7', new String[]{"#####", "....#", "...#.", "..#..", ".#...", ".#...", ".#..."});
        GLYPHS.put('8', new String[]{".###.", "#...#", "#...#", ".###.", "#...#", "#...#", ".###."});
        GLYPHS.put('9', new String[]{".###.", "#...#", "#...#", ".####", "....#", "....#", ".###."});
        GLYPHS.put('-', new String[]{"...", "...", "...", "###", "...", "...", "..."});
        GLYPHS.put('.', new String[]{".", ".", ".", ".", ".", ".", "#"});
    }

    private static final int SEARCH_RADIUS = 8;

    /**
     * The text of the line of glyphs nearest to (x, y), within a few pixels; "" when there is
     * none. Glyphs that match no font glyph read as '?', or are left out with digitsOnly.
     */
    public String recognize(Bitmap bitmap, int x, int y, boolean digitsOnly) {
        int[] seed = findInk(bitmap, x, y);
        if (seed == null) {
            return "";
        }
        // The label's rows: of the bands of HEIGHT rows that hold the seed, the one its glyphs match best
        String best = "";
        int bestDiff = Integer.MAX_VALUE;
        for (int top = seed[1] - HEIGHT + 1; top <= seed[1]; top++) {
            StringBuilder text = new StringBuilder();
            int diff = readLine(bitmap, seed[0], top, text, digitsOnly);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = text.toString();
            }
        }
        return best;
    }

    /**
     * Reads the glyphs of the label that holds column x in rows top..top+HEIGHT-1: by the font,
     * each glyph is a run of columns with ink, and the glyphs of one label stand one blank column
     * apart. Returns the pixels that differ from the font, a glyph that matches none counting
     * as all of its own.
     */
    private static int readLine(Bitmap bitmap, int x, int top, StringBuilder text, boolean digitsOnly) {
        int left = x, right = x;
        while (left > 0 && (columnHasInk(bitmap, left - 1, top) || left > 1 && columnHasInk(bitmap, left - 2, top))) {
            left--;
        }
        int last = bitmap.getWidth() - 1;
        while (right < last && (columnHasInk(bitmap, right + 1, top) || right + 1 < last && columnHasInk(bitmap, right + 2, top))) {
            right++;
        }
        int diff = 0;
        int column = left;
        while (column <= right) {
            if (!columnHasInk(bitmap, column, top)) {
                column++;
                continue;
            }
            int start = column;
            while (column <= right && columnHasInk(bitmap, column, top)) {
                column++;
            }
            int[] glyphDiff = new int[1];
            char c = match(bitmap, start, column - start, top, glyphDiff);
            diff += glyphDiff[0];
            if (c != '?' || !digitsOnly) {
                text.append(c);
            }
        }
        return diff;
    }

    private static int[] findInk(Bitmap bitmap, int x, int y) {
        for (int r = 0; r <= SEARCH_RADIUS; r++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    if (Math.max(Math.abs(dx), Math.abs(dy)) != r) {
                        continue;
                    }
                    int px = x + dx, py = y + dy;
                    if (px >= 0 && py >= 0 && px < bitmap.getWidth() && py < bitmap.getHeight()
                            && isInk(bitmap.getPixel(px, py))) {
                        return new int[]{px, py};
                    }
                }
            }
        }
        return null;
    }

    private static boolean isInk(int pixel) {
        return Color.alpha(pixel) > 127 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 96;
    }

    private static boolean columnHasInk(Bitmap bitmap, int x, int top) {
        for (int y = Math.max(0, top); y < Math.min(bitmap.getHeight(), top + HEIGHT); y++) {
            if (isInk(bitmap.getPixel(x, y))) {
                return true;
            }
        }
        return false;
    }

    /** The font glyph of this width that differs from the pixels in the fewest places; diff[0] gets how many. */
    private static char match(Bitmap bitmap, int left, int width, int top, int[] diffs) {
        char best = '?';
        int bestDiff = Integer.MAX_VALUE;
        for (Map.Entry<Character, String[]> glyph : GLYPHS.entrySet()) {
            String[] rows = glyph.getValue();
            if (rows[0].length() != width) {
                continue;
            }
            int diff = 0;
            for (int row = 0; row < HEIGHT; row++) {
                for (int col = 0; col < width; col++) {
                    int y = top + row;
                    boolean ink = y >= 0 && y < bitmap.getHeight() && isInk(bitmap.getPixel(left + col, y));
                    if (ink != (rows[row].charAt(col) == '#')) {
                        diff++;
                    }
                }
            }
            if (diff < bestDiff) {
                bestDiff = diff;
                best = glyph.getKey();
            }
        }
        if (bestDiff > 3) {
            diffs[0] = width * HEIGHT;
            return '?';
        }
        diffs[0] = bestDiff;
        return best;
    }
}
