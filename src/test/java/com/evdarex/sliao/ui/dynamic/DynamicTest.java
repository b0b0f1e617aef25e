/*
 * Checks moments end to end. The first test releases a moment from the screen reached through a
 * private chat's publish entry, and then checks that it appears on DynamicFragment's list (empty
 * before), that its detail opens from the row, and that a like there shows on the detail, the list
 * row and the server. The second test checks the refusals: blank text is not sent, and a detail
 * for an unknown id shows the server's error toast. openRelease builds each screen from the intent
 * the previous one started, and row lays the list out before reading one of its rows.
 */
package com.evdarex.sliao.ui.dynamic;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Moments: one released from the chat's entry is listed on the moments tab (empty before), opens
 * its detail from the list, and a like there reaches the server and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {
    /**
     * Each test begins from a fresh AppSession.start.
     */
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        // Signing out keeps the signed-in user from reaching the next test.
        AppSession.signOut();
    }

    /**
     * The chat is opened with Bob's userId, fetched with his token, but the moment is published by
     * whoever is signed in, which is Ann in these tests.
     */
    private static DynamicReleaseActivity openRelease(String bobToken) throws Exception {
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        RouterImpl.getInstance().toPrivateChat(host, post("/api/user/mine/info", bobToken).get("userId").getAsLong(), false);
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        chat.toPublishMoment();
        return Robolectric.buildActivity(DynamicReleaseActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    private static TextView row(RecyclerView list, int position, int id) {
        // RecyclerView binds holders only after a measure and layout, so the list is laid out at
        // 1080 by 1920 first; an unlaid position would give a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void releasedMomentIsListedAndItsDetailOpensAndLikes() throws Exception {
        String bob = register("13900030001", "Bob", 1);
        signIn("13900030002", "Ann", 0);
        UIKitTestActivity main = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        DynamicFragment tab = DynamicFragment.newInstance(null);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.requireView().findViewById(R.id.rv_moment);
        // Before anything is released, the tab shows its empty view.
        waitFor(() -> tab.requireView().findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

        DynamicReleaseActivity release = openRelease(bob);
        ((EditText) release.findViewById(R.id.et_content)).setText("  Sunny day  ");
        ((CustomActionBar) release.findViewById(R.id.actionbar)).getHeaderMenuText().performClick();
        // The release screen finishing is how the test knows the publish went through.
        waitFor(release::isFinishing);

        // The tab is refreshed by hand after the release; only then is one row awaited.
        tab.refresh();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.tv_empty).getVisibility());
        // The text was entered with spaces around it and must come back trimmed.
        assertEquals("Sunny day", row(list, 0, R.id.tv_content).getText().toString());
        assertEquals("Ann", row(list, 0, R.id.tv_name).getText().toString());

        ((View) row(list, 0, R.id.tv_content).getParent()).performClick();
        // The row's click starts the detail on the host activity, because that is where the
        // fragment sits.
        Intent intent = shadowOf(main).getNextStartedActivity();
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        TextView like = detail.findViewById(R.id.tv_like);
        waitFor(() -> "Sunny day".contentEquals(((TextView) detail.findViewById(R.id.tv_content)).getText()));
        like.performClick();
        waitFor(like::isSelected);
        assertEquals("Liked", like.getText().toString());
        // The list row reads Like 1 with no further refresh, so the like made on the detail
        // reaches the list.
        assertEquals("Like 1", row(list, 0, R.id.tv_like).getText().toString());
        // Bob reads the moment's id and like count through his own token, so the server-side count
        // is checked independently of Ann's screens.
        long momentId = post("/api/moment/list", bob).getAsJsonArray("moments").get(0).getAsJsonObject().get("momentId").getAsLong();
        assertEquals(1, post("/api/moment/detail", bob, "momentId", String.valueOf(momentId)).get("likeNum").getAsInt());
    }

    @Test
    public void blankMomentIsNotSentAndAMissingOneShowsAnError() throws Exception {
        String bob = register("13900030003", "Bob", 1);
        signIn("13900030004", "Ann", 0);
        DynamicReleaseActivity release = openRelease(bob);
        ((EditText) release.findViewById(R.id.et_content)).setText("   ");
        ((CustomActionBar) release.findViewById(R.id.actionbar)).getHeaderMenuText().performClick();
        // Blank text is refused with a toast before anything is sent, and the release screen stays
        // open.
        assertEquals("Write something first", ShadowToast.getTextOfLatestToast());
        assertFalse(release.isFinishing());

        UIKitTestActivity main = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        // Id 999999 is expected not to exist, so the detail's load is answered with the server's
        // error.
        RouterImpl.getInstance().toDynamicDetailActivity(main, 999999, false);
        Robolectric.buildActivity(DynamicDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> "no such moment".equals(ShadowToast.getTextOfLatestToast()));
    }
}
