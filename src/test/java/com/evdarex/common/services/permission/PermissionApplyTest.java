/*
 * A single Robolectric test makes three MICROPHONE requests in a row through
 * IPermissionApplyManager and checks each outcome. The first request opens the helper's own
 * screen, shows the explanation dialog and then the system request; a denial there ends in a
 * PermissionException. The second request, after that refusal, shows the settings dialog and
 * starts no screen. The third, once the permission is granted, emits true with no dialog. The
 * DataCenter is set up with an IM SDK that does nothing, because the repository that remembers
 * asked groups needs one.
 */
package com.evdarex.common.services.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.common.Common;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.permission.IPermissionApplyManager;
import com.evdarex.centralhub.services.permission.PermissionApplyInfo;
import com.evdarex.centralhub.services.permission.PermissionException;
import com.evdarex.common.R;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IImSDK;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A permission is explained in a dialog before the system asks for it; after a refusal the
 * user is sent to the settings dialog instead of being asked again; a granted one passes at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionApplyTest {
    /** The repository that remembers the asked groups needs an IM SDK; it plays no part here. */
    private static class NoImSdk extends IImSDK {
        /**
         * Each override returns null or false, or does nothing at all.
         */
        @Override
        public V2TIMOfflinePushInfo generateOfflinePushInfo(String uidOrGid, boolean isGroup, V2TIMMessage msg, String content) {
            return null;
        }

        @Override
        public CharSequence resolveMessageBrief(V2TIMMessage msg) {
            return null;
        }

        @Override
        public Integer resolveMessageCustomType(V2TIMMessage msg) {
            return null;
        }

        @Override
        public boolean isNotCareMessage(V2TIMMessage msg) {
            return false;
        }

        @Override
        public String insertC2CMessageToLocalStorage(V2TIMMessage msg, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
            return null;
        }

        @Override
        public String insertGroupMessageToLocalStorage(V2TIMMessage msg, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
            return null;
        }

        @Override
        public void deleteMessageFromLocalStorage(V2TIMMessage msg, V2TIMCallback callback) {
        }

        @Override
        public String sendMessage(V2TIMMessage msg, String userID, String groupID, int priority, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
            return null;
        }

        @Override
        public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        }

        @Override
        public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        }
    }

    /**
     * The Robolectric application, read when each test instance is created.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private TestObserver<Boolean> requestMicrophone() {
        // test() subscribes at once, and the idle then runs the main-looper work the request
        // queued, so dialogs and started screens can be seen on return.
        TestObserver<Boolean> result = CentralHub.getService(IPermissionApplyManager.class)
                .requestPermission(new PermissionApplyInfo("MICROPHONE", true)).test();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static String text(Dialog dialog, int id) {
        // Casts to TextView, so the id must point at a text view in the dialog layout.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void explainedThenAskedThenSentToSettingsAfterARefusal() throws Exception {
        Utils.init(app);
        // Only the IM SDK argument is given; the others are null.
        DataCenter.getInstance().init(null, null, new NoImSdk(), null);
        // As the application starts: its config provider first, then Common's defaults.
        CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
        Common.getInstance().init();
        // A resumed FragmentActivity exists before the first request is made.
        Robolectric.setupActivity(FragmentActivity.class);

        TestObserver<Boolean> first = requestMicrophone();
        // The permission helper opens its own screen, which shows our explanation first.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The screen is built from the class named in the started intent, with that same intent,
        // so it gets the request's extras; the unchecked cast is what the method's
        // SuppressWarnings covers.
        Activity requestScreen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest dialog is the explanation, checked by its microphone title and message.
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.common_permission_apply_dialog_microphone_title), text(explain, com.evdarex.uikit.R.id.title));
        assertEquals(app.getString(R.string.common_permission_apply_dialog_microphone_message), text(explain, com.evdarex.uikit.R.id.message));
        // Confirming the explanation leads on to the system request.
        explain.findViewById(com.evdarex.uikit.R.id.positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest system = shadowOf(requestScreen).getLastRequestedPermission();
        // MICROPHONE becomes the RECORD_AUDIO permission.
        assertEquals(Manifest.permission.RECORD_AUDIO, system.requestedPermissions[0]);
        // Robolectric does not answer a permission request by itself, so the denial is passed in
        // with the request's own code.
        requestScreen.onRequestPermissionsResult(system.requestCode, system.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal fails the request with the microphone tip as its message.
        first.assertError(e -> e instanceof PermissionException
                && e.getMessage().equals(app.getString(R.string.common_permission_apply_dialog_microphone_tip)));
        // Clearing the started-activity queue lets the null checks below see only starts made by
        // the later requests.
        shadowOf(app).clearNextStartedActivities();

        // Refused once, with no rationale to show: the settings dialog instead of a new request.
        TestObserver<Boolean> second = requestMicrophone();
        // The second request fails at once, without a new system request.
        second.assertError(PermissionException.class);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.common_permission_setting_dialog_title), text(settings, com.evdarex.uikit.R.id.title));
        assertEquals(app.getString(R.string.common_permission_setting_dialog_microphone_tip), text(settings, com.evdarex.uikit.R.id.message));
        // No helper screen was started this time.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Granted in the settings: no dialog, no request.
        settings.dismiss();
        // The shadow application now reports RECORD_AUDIO as granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        requestMicrophone().assertValue(true);
        // The latest dialog is still the dismissed settings dialog, so no new dialog was shown.
        assertSame(settings, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
