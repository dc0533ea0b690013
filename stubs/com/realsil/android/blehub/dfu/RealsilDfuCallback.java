/* Stand-in for the Realtek DFU library's callback (see RealsilDfu). */
package com.realsil.android.blehub.dfu;

public abstract class RealsilDfuCallback {
    public abstract void onServiceConnectionStateChange(boolean status, RealsilDfu dfu);

    public abstract void onError(int error);

    public abstract void onSucess(int result);

    public abstract void onProcessStateChanged(int state);

    public abstract void onProgressChanged(int progress);
}
