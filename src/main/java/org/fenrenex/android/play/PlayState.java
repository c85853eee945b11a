package org.fenrenex.android.play;

/**
 * The states of the play screen, driven by {@link PlayStateMachine}.
 */
public enum PlayState {

    START,
    RESUME(Marker.PAUSABLE),
    PAUSE,
    SHOW_HELP(Marker.PAUSABLE),
    SELECT_DEFAULT_OPTIONS(Marker.PAUSABLE),
    SELECT_LOGIN(Marker.PAUSABLE),
    CREATE_ACCOUNT(Marker.PAUSABLE),
    CREATING_ACCOUNT(Marker.PAUSABLE),
    LOGIN_EXISTING(Marker.PAUSABLE),
    LOGGING_IN(Marker.PAUSABLE),
    LOAD_CURRENT(Marker.PAUSABLE),
    NEW_MATCH(Marker.PAUSABLE),
    DOWNLOADING_MATCH(Marker.PAUSABLE),
    PLAYING(Marker.PAUSABLE),
    DOWNLOADING_GAME(Marker.PAUSABLE),
    REPLAYING(Marker.PAUSABLE),
    STOP;

    /**
     * A PAUSABLE state can be left for PAUSE and for STOP when the activity pauses or is destroyed.
     */
    public enum Marker {
        PAUSABLE
    }

    private final Marker[] markers;

    private PlayState(Marker... markers) {
        this.markers = markers;
    }

    public boolean is(Marker marker) {
        for (Marker m : markers) {
            if (m == marker)
                return true;
        }
        return false;
    }

}
