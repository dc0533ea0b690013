/*
 * Holds the payload of a band log packet as given, without copying it, and returns that same
 * array.
 */
package com.prinevik.jebule.applicationlayer;

/**
 * A log packet from the band (command 0x82): its raw samples.
 */
public class ApplicationLayerLogResponsePacket {
    private final byte[] mData;

    public ApplicationLayerLogResponsePacket(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
