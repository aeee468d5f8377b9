// Stand-in for the OCR engine behind app.ocr.OcrReader (not in the tree, served by no registry here): reads the meteogram images' axis labels.
package ocr;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayDeque;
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
    private static final int MAX_LINE_PIXELS = 4000;

    /**
     * The text of the line of glyphs nearest to (x, y), within a few pixels; "" when there is
     * none. Glyphs that match no font glyph read as '?', or are left out with digitsOnly.
     */
    public String recognize(Bitmap bitmap, int x, int y, boolean digitsOnly) {
        int[] seed = findInk(bitmap, x, y);
        if (seed == null) {
            return "";
        }
        // The line: ink reachable from the seed across gaps of up to two columns, same rows
        int left = seed[0], right = seed[0], bottom = seed[1];
        boolean[] seen = new boolean[bitmap.getWidth() * bitmap.getHeight()];
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(seed);
        seen[seed[1] * bitmap.getWidth() + seed[0]] = true;
        int count = 0;
        while (!queue.isEmpty() && count++ < MAX_LINE_PIXELS) {
            int[] p = queue.poll();
            left = Math.min(left, p[0]);
            right = Math.max(right, p[0]);
            bottom = Math.max(bottom, p[1]);
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -3; dx <= 3; dx++) {
                    int nx = p[0] + dx, ny = p[1] + dy;
                    if (nx >= 0 && ny >= 0 && nx < bitmap.getWidth() && ny < bitmap.getHeight()
                            && !seen[ny * bitmap.getWidth() + nx] && isInk(bitmap.getPixel(nx, ny))) {
                        seen[ny * bitmap.getWidth() + nx] = true;
                        queue.add(new int[]{nx, ny});
                    }
                }
            }
        }
        // Every glyph ends on the line's bottom row; split it into glyphs at blank columns
        int top = bottom - HEIGHT + 1;
        StringBuilder text = new StringBuilder();
        int column = left;
        while (column <= right) {
            if (!columnHasInk(bitmap, column, top, bottom)) {
                column++;
                continue;
            }
            int start = column;
            while (column <= right && columnHasInk(bitmap, column, top, bottom)) {
                column++;
            }
            char c = match(bitmap, start, column - start, top);
            if (c != '?' || !digitsOnly) {
                text.append(c);
            }
        }
        return text.toString();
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

    private static boolean columnHasInk(Bitmap bitmap, int x, int top, int bottom) {
        for (int y = Math.max(0, top); y <= bottom; y++) {
            if (isInk(bitmap.getPixel(x, y))) {
                return true;
            }
        }
        return false;
    }

    /** The font glyph of this width that differs from the pixels in the fewest places. */
    private static char match(Bitmap bitmap, int left, int width, int top) {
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
                    boolean ink = y >= 0 && isInk(bitmap.getPixel(left + col, y));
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
        return bestDiff <= 3 ? best : '?';
    }
}
