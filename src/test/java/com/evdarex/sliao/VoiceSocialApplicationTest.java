package com.evdarex.sliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IRouter;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.evdarex.sliao.sdk.VoiceModule;
import com.evdarex.sliao.sdk.VoiceSDKAgora;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.util.TUIKitSendMessageInterceptor;
import com.tencent.qcloud.tim.uikit.TUIKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The start of the app's process registers the hub services and hands the voice engine, the
 * IM and the business module to the data layer; the chat UI and the other third-party SDKs start
 * only once the user agreed to the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VoiceSocialApplication.class)
public class VoiceSocialApplicationTest {
    @Test
    public void startWiresTheServicesAndTheChatWaitsForPrivacyConsent() {
        assertSame(ConfigProviderImpl.getInstance(), CentralHub.getService(IConfigProvider.class));
        assertSame(RouterImpl.getInstance(), CentralHub.getService(IRouter.class));
        assertSame(VoiceSDKAgora.getInstance(), DataCenter.getInstance().getVoiceSDK());
        assertSame(IMSDKTUIKit.getInstance(), DataCenter.getInstance().getIMSDK());
        assertEquals(Collections.singletonList(VoiceModule.getInstance()), DataCenter.getInstance().getModules());
        assertFalse(CommonRepository.getInstance().isPrivacyAgreed());

        CommonRepository.getInstance().agreePrivacy();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(IMSDKTUIKit.getInstance(), TUIKit.getIMSDK());
        assertSame(TUIKitSendMessageInterceptor.getInstance(), TUIKit.getSendMessageInterceptor());
    }
}
