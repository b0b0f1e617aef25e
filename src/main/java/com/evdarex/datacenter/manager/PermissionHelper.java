/*
 * Requests a fixed set of runtime permissions for one activity and reports the outcome to a
 * listener. requestPermissions collects the permissions not yet held; if none are missing it calls
 * onPermissionGranted straight away, otherwise it asks the system for only the missing ones. The
 * system's answer arrives only when the host forwards it to onRequestPermissionsResult, which
 * gathers the denied names and calls exactly one listener method.
 */
package com.evdarex.datacenter.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Must be an Activity whenever a permission is missing, because requestPermissions casts it
     * for the system request.
     */
    private Context mContext;
    private int mRequestCode;
    private String[] mPermissions;
    private PermissionListener mListener;

    public interface PermissionListener {
        void onPermissionGranted();
        void onPermissionDenied(List<String> deniedPermissions);
    }

    public PermissionHelper(Context context, String[] permissions, int requestCode, PermissionListener listener) {
        mContext = context;
        mPermissions = permissions;
        mRequestCode = requestCode;
        mListener = listener;
    }

    public void requestPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (permissionsToRequest.isEmpty()) {
            mListener.onPermissionGranted();
        } else {
            // Only missing permissions are requested, so the result's permissions array can be a
            // subset of mPermissions.
            ActivityCompat.requestPermissions((Activity) mContext, permissionsToRequest.toArray(new String[0]), mRequestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored. An empty grantResults array reports the
        // permissions still not held as denied.
        if (requestCode == mRequestCode) {
            List<String> deniedPermissions = new ArrayList<>();

            // permissions[i] pairs with grantResults[i], e.g. fine granted and coarse denied gives
            // [coarse] and then onPermissionDenied.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }

            if (grantResults.length == 0) {
                for (String permission : mPermissions) {
                    if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }
            }

            // Exactly one listener method runs for each result whose request code matches.
            if (deniedPermissions.isEmpty()) {
                mListener.onPermissionGranted();
            } else {
                mListener.onPermissionDenied(deniedPermissions);
            }
        }
    }
}
