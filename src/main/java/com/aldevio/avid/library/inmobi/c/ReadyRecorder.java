package com.aldevio.avid.library.inmobi.c;

/**
 * This class can be used to record the ready event of the ad session.
 */
public interface ReadyRecorder {

    /**
     * Records the ready event of the ad session.
     */
    void recordReady();
}
