/* Stand-in for the Realtek DFU library's BinInputStream: a firmware image with its version in the header. */
package com.realsil.android.blehub.dfu;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinInputStream extends FilterInputStream {
    private final int version;

    public BinInputStream(InputStream in) throws IOException {
        super(in);
        version = (in.read() & 0xff) | (in.read() & 0xff) << 8;
    }

    /** The first two bytes of the image, little-endian. */
    public int binFileVersion() {
        return version;
    }
}
