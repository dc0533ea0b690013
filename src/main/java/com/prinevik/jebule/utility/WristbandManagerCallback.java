/*
 * Receives what WristbandManager reports from the band; every method is empty, so a listener
 * overrides only what it uses.
 */
package com.prinevik.jebule.utility;

import com.prinevik.jebule.applicationlayer.ApplicationLayerLogResponsePacket;

/**
 * What the band reports; a listener overrides what it needs.
 */
public class WristbandManagerCallback {

    /** true once the band is connected and has sent its device info; false when it is lost. */
    public void onConnectionStateChange(boolean connected) {
    }

    /**
     * Called once per log packet, already stripped of its command byte.
     */
    public void onLogCmdRsp(ApplicationLayerLogResponsePacket packet) {
    }

    /**
     * Called when the band signals that no more log packets follow.
     */
    public void onLogCmdEnd() {
    }
}
