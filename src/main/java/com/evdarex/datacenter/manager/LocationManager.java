/*
 * Reports the device's last known location to the server, asking for location permission first
 * when it is missing. startCollectLocation cancels earlier reports and then either reports at
 * once, when fine and coarse location are both granted, or shows an explanation dialog. The
 * dialog's positive button requests the permissions through a PermissionHelper kept on this
 * singleton. reportLocation picks the most accurate last-known fix from the enabled providers and
 * calls the GPS report API only for a logged-in user. Report subscriptions are collected in a
 * CompositeDisposable that stopCollectLocation disposes and replaces.
 */
package com.evdarex.datacenter.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.permission.IPermissionApplyManager;
import com.evdarex.datacenter.http.modules.base.user.common.Api;
import com.evdarex.datacenter.repository.VerifyRepository;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class LocationManager{
    /**
     * Passed to PermissionHelper as its request code; results carrying any other code are ignored
     * there.
     */
    private static final int REQUEST_CODE_CAMERA = 10086;
    private PermissionHelper mPermissionHelper;
    /**
     * The activity the current helper was built for, compared by reference to decide whether the
     * helper can be reused.
     */
    private Activity mPermissionActivity;
    private static volatile LocationManager sInstance;
    /**
     * Not final because stopCollectLocation swaps in a new one: a disposed CompositeDisposable
     * would dispose anything added to it later.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (sInstance == null)
            synchronized (LocationManager.class) {
                if (sInstance == null)
                    sInstance = new LocationManager();
            }
        return sInstance;
    }

    public void startCollectLocation(Activity activity) {
        // Cancels any report still running before a new one can start.
        stopCollectLocation();
        // Granted only when both permissions are held.
        if(PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The reported value is discarded; a failure such as no location or no login is only
            // logged.
            disposable.add(reportLocation().subscribe(aBoolean -> {}, e -> Log.e("LocationManager", "startCollectLocation", e)));
            return;
        }
        // Nothing is requested until the user taps the dialog's positive button; the negative
        // button only logs.
        CentralHub.getService(IPermissionApplyManager.class).showPermissionSettingDialog(activity, "位置权限使用说明\n" +
                "用于向你推荐附近的相关信息，提升浏览体验", new IPermissionApplyManager.Listener() {
            @Override
            public void onPositiveClick() {
                // A helper is built for each activity that asks, so the request goes through the
                // activity on screen. Its grant or deny callback fires only after something passes
                // the system result to its onRequestPermissionsResult.
                if(mPermissionHelper == null || mPermissionActivity != activity) {
                    mPermissionActivity = activity;
                    PermissionHelper.PermissionListener listener= new PermissionHelper.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // A report started from the grant callback goes into the same
                            // disposable, so stopCollectLocation can still cancel it.
                            disposable.add(reportLocation().subscribe(aBoolean -> {}, e -> Log.e("LocationManager", "startCollectLocation", e)));
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            CentralHub.getService(IToast.class).toastError("您拒绝了位置权限，可能会影响到匹配结果！");
                        }
                    };
                    mPermissionHelper = new PermissionHelper(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_CODE_CAMERA, listener);
                }
                // Runs for a reused helper too, so each tap checks again; if both permissions are
                // already held, the grant callback fires at once without a system request.
                mPermissionHelper.requestPermissions();
            }

            @Override
            public void onNegativeClick() {
                Log.d("onNegativeClick", "onNegativeClick1111");
            }
        });
    }

    public void stopCollectLocation(){
        // With nothing subscribed, the current instance is kept and nothing is disposed.
        if(disposable.size() > 0) {
            disposable.dispose();
            disposable = new CompositeDisposable();
        }
    }

    private Single<Boolean> reportLocation() {
        // The location is read when reportLocation is called, not when the returned Single is
        // subscribed.
        Location loc = getLastKnownLocation();
        if(loc != null) {
            if(VerifyRepository.getInstance().isLogined()) {
                Log.d("位置", "开始请求~~");
                // Longitude is passed before latitude, and the response is mapped to true.
                return  Api.reportGPS(loc.getLongitude(), loc.getLatitude()).map(voidOptional -> true);
            } else {
                Log.d("位置", "用户未登录~~");
                // Failures return Single.error rather than throwing, so the subscriber's error
                // handler logs them.
                return Single.error(new Exception("User not login"));
            }
        } else {
            Log.d("位置", "位置为空~~");
            return Single.error(new Exception("getLastKnownLocation failed"));
        }
    }

    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        android.location.LocationManager locationManager = (android.location.LocationManager) Utils.getApp()
                .getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        // Only enabled providers are queried; with none, or none holding a fix, null is returned
        // and reportLocation fails.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                if (bestLocation == null) {
                    bestLocation = location;
                    continue;
                }
                // A smaller accuracy radius means a more precise fix, e.g. 15 m replaces 40 m; on
                // a tie the provider seen first is kept.
                if (location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }
}
