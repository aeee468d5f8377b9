/*
 * Holds an immutable pair of a download state code and a progress value. Equality and hash both
 * use the two fields, so instances with the same numbers are equal.
 */
package app.state;

import java.util.Objects;

/**
 * Download state of one meteogram type: state 0 while loading, 2 when done; progress alongside.
 */
public class CalbevexState {

    private final int state;
    private final int progress;

    public CalbevexState(int state, int progress) {
        this.state = state;
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        return o instanceof CalbevexState && ((CalbevexState) o).state == state
                && ((CalbevexState) o).progress == progress;
    }

    @Override
    public int hashCode() {
        return Objects.hash(state, progress);
    }

    @Override
    public String toString() {
        return "CalbevexState(" + state + ", " + progress + ")";
    }
}
