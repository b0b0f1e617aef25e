package com.evdarex.sliao.ui.home;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoExtendUserBean;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.adapter.MultipleItemQuickAdapter;
import com.evdarex.sliao.ui.home.bean.QuickMultipleEntity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.main.MainActivityTest;
import com.evdarex.uikit.UIKitTestActivity;
import com.evdarex.uikit.dialog.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The home tab against the backend stand-in: users registered on the server are listed on
 * the recommend page with the length of their voice signature, a heartbeat sent from a row is
 * counted by the server and turns the row's button into the private-message one, greeting all
 * reaches the others, and the nearby page shows how far a user is and asks for the location
 * through the main screen shown.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    private static Set<String> listedNames(RecyclerView list) {
        Set<String> names = new HashSet<>();
        MultipleItemQuickAdapter adapter = (MultipleItemQuickAdapter) list.getAdapter();
        for (QuickMultipleEntity entity : adapter.getData()) {
            if (entity.getItemType() == 0) {
                names.add(((MoLiaoExtendUserBean) entity.getData()).getUser().getNickName());
            }
        }
        return names;
    }

    /** The row of the user on the page's list, laid out. */
    private static RecyclerView.ViewHolder row(RecyclerView list, String name) {
        MultipleItemQuickAdapter adapter = (MultipleItemQuickAdapter) list.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            QuickMultipleEntity entity = adapter.getData().get(i);
            if (entity.getItemType() == 0 && name.equals(((MoLiaoExtendUserBean) entity.getData()).getUser().getNickName())) {
                row = i;
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(row);
    }

    @Test
    public void recommendPageListsServerUsersAndAHeartbeatIsCounted() throws Exception {
        // Al in Beijing with a voice signature of 4 seconds, Ben without a position; Amy in Shanghai
        String alToken = register("13710000001", "Al", 1);
        post("/api/user/common/gps", alToken, "latitude", "39.9042", "longitude", "116.4074");
        post("/api/user/voice/upload", alToken, "url", "http://127.0.0.1/files/al.aac", "desc", "Hi", "duration", "4");
        String benToken = register("13710000002", "Ben", 1);
        signIn("13710000003", "Amy", 0);
        String token = SelfInfoProxy.getInstance().getToken();
        post("/api/user/taskv2/register/award", token);
        post("/api/user/common/gps", token, "latitude", "31.2304", "longitude", "121.4737");

        UIKitTestActivity activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        HomeFragment home = HomeFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();

        // the recommend page is the one shown at start
        View page = home.getChildFragmentManager().findFragmentByTag("HomeOnRecommendCityFragment0").requireView();
        RecyclerView list = page.findViewById(R.id.rv_user);
        waitFor(() -> list.getAdapter() != null && listedNames(list).contains("Al") && listedNames(list).contains("Ben"));
        assertEquals("4\u2033", ((TextView) row(list, "Al").itemView.findViewById(R.id.tv_user_voice)).getText().toString());

        // a heartbeat to Al from his row
        row(list, "Al").itemView.findViewById(R.id.vw_btn_bg).performClick();
        MoLiaoExtendUserBean al = (MoLiaoExtendUserBean) ((MultipleItemQuickAdapter) list.getAdapter()).getData()
                .get(row(list, "Al").getAdapterPosition()).getData();
        waitFor(() -> !al.isCanHeartbeat());
        assertEquals(1, post("/api/hall/heartbeat/count", alToken, "userId", "0").get("count").getAsInt());
        TextView button = row(list, "Al").itemView.findViewById(R.id.tv_btn_txt);
        assertEquals("Hi", button.getText().toString());

        // greeting all at once reaches Ben too
        await(MoLiaoRepository.getInstance().heartbeatBatch(Collections.singletonList(post("/api/user/mine/info", benToken).get("userId").getAsLong())));
        assertEquals(1, post("/api/hall/heartbeat/count", benToken, "userId", "0").get("count").getAsInt());

        // the nearby page lists Al with his distance (Ben has no position)
        RecyclerView nearby = home.getChildFragmentManager().findFragmentByTag("HomeOnRecommendCityFragment2").requireView().findViewById(R.id.rv_user);
        waitFor(() -> nearby.getAdapter() != null && listedNames(nearby).contains("Al"));
        assertEquals(Collections.singleton("Al"), listedNames(nearby));
        assertEquals("1067.31km", ((TextView) row(nearby, "Al").itemView.findViewById(R.id.tv_user_info)).getText().toString());
    }

    @Test
    public void theNearbyPageAsksForLocationThroughTheMainScreenShown() throws Exception {
        signIn("13710000004", "Ann", 0);
        // a later main screen (as after a new login) asks through itself, not the one before
        for (int i = 0; i < 2; i++) {
            MainActivity main = MainActivityTest.openMain();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            HomeScreensTest.home(main).requireView().findViewById(R.id.tv_same_city).performClick();
            MainActivityTest.shown(CommonDialog.class).findViewById(R.id.positive).performClick();
            assertEquals(2, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        }
    }
}
