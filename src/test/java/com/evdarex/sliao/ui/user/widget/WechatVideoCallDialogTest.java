package com.evdarex.sliao.ui.user.widget;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.user.util.WechatViewHandler;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The WeChat video-call requirement dialog: viewing a WeChat not bought yet tells the video
 * minutes the two have against the limit and the price; confirming asks to buy it, which the
 * server refuses with its terms until the two have had those minutes of video calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatVideoCallDialogTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    @Test
    public void unboughtWechatShowsTheTermsAndBuyingNeedsThem() throws Exception {
        String amy = register("13900050061", "Amy", 0);
        long amyId = post("/api/user/mine/info", amy).get("userId").getAsLong();
        signIn("13900050062", "Tom", 1);
        String tom = SelfInfoProxy.getInstance().getToken();
        post("/api/user/taskv2/register/award", tom);
        // Tom's gifts lift Amy's charm enough to set a WeChat
        post("/api/hall/gift/shop", tom, "userId", String.valueOf(amyId), "giftId", "104", "num", "2");
        post("/api/user/wechat/setting", amy, "wechat", "amy_wx", "pay", "30");

        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        WechatViewHandler.wechatView(host, amyId);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WechatVideoCallDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals("0/5", ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(host.getString(R.string.app_dialog_wechat_video_call_price, 30L),
                ((TextView) terms.findViewById(R.id.tv_price)).getText().toString());

        terms.findViewById(R.id.ll_confirm).performClick();
        assertFalse(terms.isShowing());
        waitFor(() -> host.getString(R.string.app_dialog_wechat_video_call_content, 5).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, post("/api/user/wechat/view", tom, "userId", String.valueOf(amyId)).get("status").getAsInt());
    }
}
