/*
 * Robolectric tests of the app's two web routes, with a signed-in session opened in setUp and
 * closed in tearDown. The first test clicks the user agreement on the about screen, builds
 * WebActivity from the intent that click started, and checks the WebView's last loaded URL and the
 * title. The expected URL is the user-agreement entry of the locally stored server config. The
 * second test calls RouterImpl.toExternalWeb twice: first with nothing that can handle the link,
 * then after a browser activity is registered with the shadow package manager.
 */
package com.evdarex.sliao.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.mine.AboutUsActivity;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Web pages: the in-app page (toWeb) and the system browser (toExternalWeb).
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    @Test
    public void theUserAgreementOpensInTheAppWithItsTitle() throws Exception {
        AppSession.signIn("13900099001", "Ann", 0);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.btn_user_agreement).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        // The expected URL is taken from the locally cached server config, so this assert holds
        // whatever address the server returns.
        assertEquals(CommonRepository.getInstance().getServerConfigFromLocal().getData().getUserAgreement(),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("User Agreement", ((TextView) web.findViewById(R.id.tv_action_bar_title)).getText().toString());
    }

    @Test
    public void anExternalLinkGoesToTheBrowserOrIsRefusedWithoutOne() throws Exception {
        AppSession.signIn("13900099002", "Ann", 0);
        UIKitTestActivity from = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        String url = "https://example.org/page";
        RouterImpl.getInstance().toExternalWeb(from, url);
        // Runs any main-thread work posted by toExternalWeb before the started intent and toast
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // No activity resolves the VIEW intent yet, so nothing is started and only the toast below
        // appears.
        assertNull(shadowOf(from).getNextStartedActivity());
        assertEquals("This feature is not available yet", ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // The registered activity makes this exact ACTION_VIEW intent resolvable, so the second
        // call below can start it.
        shadowOf(from.getPackageManager()).addResolveInfoForIntent(view, browser);
        RouterImpl.getInstance().toExternalWeb(from, url);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The started intent carries the same URL as its data.
        assertEquals(url, started.getDataString());
    }
}
