package app.state;

/**
 * Download state of one meteogram type: 0 = started, 1 = in progress (with progress 0..100),
 * 2 = finished.
 */
public final class CalbevexState {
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
}
