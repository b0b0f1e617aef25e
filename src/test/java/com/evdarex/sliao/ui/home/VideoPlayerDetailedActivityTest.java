/*
 * Drives the home list into the video player, then checks the player's title, the video address it
 * plays and its save action, on Robolectric with a signed-in session. The test registers a second
 * user who uploads a video and signs in as another user. It hosts HomeFragment in a blank activity
 * and waits until rowOf finds the uploader's row carrying a video. It then lays the list out,
 * clicks that row's video thumbnail and builds the player from the intent the click started. setUp
 * and tearDown open and close the AppSession around each test.
 */
package com.evdarex.sliao.ui.home;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.repository.beans.MoLiaoExtendUserBean;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.adapter.MultipleItemQuickAdapter;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A user's video from the home list plays under the user's name, from the file server, and can
 * be saved.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerDetailedActivityTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /**
     * Returns the adapter position of the first row whose data is a user bean with this nick name
     * and a non-null video, or -1 when no row matches or the adapter is not set. A row for the
     * same user without a video is skipped, so a wait on this ends only once the video is known.
     */
    private static int rowOf(RecyclerView list, String name) {
        MultipleItemQuickAdapter adapter = (MultipleItemQuickAdapter) list.getAdapter();
        // The adapter null check is part of the loop condition, so an unset adapter simply ends
        // the loop and gives -1.
        for (int i = 0; adapter != null && i < adapter.getData().size(); i++) {
            Object data = adapter.getData().get(i).getData();
            if (data instanceof MoLiaoExtendUserBean && name.equals(((MoLiaoExtendUserBean) data).getUser().getNickName())
                    && ((MoLiaoExtendUserBean) data).getVideo() != null) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void videoOfAHomeRowPlaysUnderItsOwnerAndIsSaved() throws Exception {
        // register returns the string that post takes as the caller, so the upload below is made
        // as the first user.
        String alice = register("13900030021", "Alice", 0);
        post("/api/user/video/upload", alice, "url", "video/alice.mp4", "duration", "12");
        signIn("13900030022", "Tom", 1);
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        HomeFragment home = HomeFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // The recommend page is a child fragment found by its tag; requireView throws if that
        // fragment has no view yet, which is why commitNow is used above to run the transaction at
        // once.
        RecyclerView list = home.getChildFragmentManager().findFragmentByTag("HomeOnRecommendCityFragment0").requireView().findViewById(R.id.rv_user);
        waitFor(() -> rowOf(list, "Alice") >= 0);

        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null on the next line.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(rowOf(list, "Alice")).itemView.findViewById(R.id.iv_user_video).performClick();
        // The click only records the start intent on the host's shadow; Robolectric does not
        // launch it, so the player is built from that intent.
        VideoPlayerDetailedActivity player = Robolectric.buildActivity(VideoPlayerDetailedActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView title = player.findViewById(R.id.tv_action_bar_title);
        waitFor(() -> "Alice".contentEquals(title.getText()));
        String url = shadowOf((VideoView) player.findViewById(R.id.vv_video)).getVideoURIString();
        // The port is not fixed, so only the local host prefix and the uploaded path under /files/
        // are checked.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/files/video/alice.mp4"));

        player.findViewById(R.id.tv_action_bar_menu).performClick();
        DownloadManager downloads = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        // Pressing the menu must queue exactly one download, and the next line checks it is for
        // the same address the VideoView plays.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
