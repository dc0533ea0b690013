/*
 * Requests the location and storage permissions at runtime and reports the overall result through
 * a callback. When all are already granted, the callback fires at once. Otherwise a headless
 * RequestFragment is added to the activity; it asks for the missing permissions when it starts and
 * turns the grant results into isSuccess or isFalure.
 */
package com.prinevik.jebule.utility;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions the app needs (location for the band scan, storage for the
 * debug log) and tells the caller whether all were granted.
 */
public class PermissionsUtil {
    /**
     * The permissions checked on every call, in request order.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface IperssionCallBack {
        void isSuccess();

        void isFalure();
    }

    /**
     * Only permissions not yet granted go into the request; when none are missing, isSuccess runs
     * synchronously and no fragment is added.
     */
    public static void CheckPerssion(FragmentActivity activity, IperssionCallBack callBack) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callBack.isSuccess();
            return;
        }
        // The request's answer comes back to a fragment, so the screen needs no code of its own.
        RequestFragment fragment = new RequestFragment();
        fragment.mPermissions = missing.toArray(new String[0]);
        fragment.mCallBack = callBack;
        // Added without a view under the tag "permissions"; the commit runs asynchronously, so the
        // request starts with the fragment's onStart.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permissions").commit();
    }

    public static class RequestFragment extends Fragment {
        String[] mPermissions;
        IperssionCallBack mCallBack;

        @Override
        public void onStart() {
            super.onStart();
            if (mPermissions != null) {
                // Request code 1 is not read back, because each fragment makes only one request.
                requestPermissions(mPermissions, 1);
                // Clearing the array keeps a later onStart, e.g. after returning to the screen,
                // from asking again.
                mPermissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array, as when the request is interrupted, counts as refused; one
            // denied entry among several, e.g. [GRANTED, DENIED], also gives isFalure.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                mCallBack.isSuccess();
            } else {
                mCallBack.isFalure();
            }
        }
    }
}
