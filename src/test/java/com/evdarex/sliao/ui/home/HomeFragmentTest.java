package com.evdarex.sliao.ui.home;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.beans.MoLiaoExtendUserBean;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.adapter.MultipleItemQuickAdapter;
import com.evdarex.sliao.ui.home.bean.QuickMultipleEntity;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The home tab (D1/D2) against the backend stand-in: users registered on the server are listed on
 * the recommend page, and a heartbeat sent from a row is counted by the server and turns the row's
 * button into the private-message one.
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

    @Test
    public void recommendPageListsServerUsersAndAHeartbeatIsCounted() throws Exception {
        String aliceToken = register("13710000001", "Alice", 0);
        register("13710000002", "Bea", 0);
        signIn("13710000003", "Tom", 1);
        post("/api/user/taskv2/register/award", SelfInfoProxy.getInstance().getToken());

        UIKitTestActivity activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        HomeFragment home = HomeFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();

        // the recommend page is the one shown at start
        View page = home.getChildFragmentManager().findFragmentByTag("HomeOnRecommendCityFragment0").requireView();
        RecyclerView list = page.findViewById(R.id.rv_user);
        waitFor(() -> list.getAdapter() != null && listedNames(list).contains("Alice") && listedNames(list).contains("Bea"));

        // a heartbeat to Alice from her row
        MultipleItemQuickAdapter adapter = (MultipleItemQuickAdapter) list.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            QuickMultipleEntity entity = adapter.getData().get(i);
            if (entity.getItemType() == 0 && "Alice".equals(((MoLiaoExtendUserBean) entity.getData()).getUser().getNickName())) {
                row = i;
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        holder.itemView.findViewById(R.id.vw_btn_bg).performClick();
        MoLiaoExtendUserBean alice = (MoLiaoExtendUserBean) adapter.getData().get(row).getData();
        waitFor(() -> !alice.isCanHeartbeat());

        assertEquals(1, post("/api/hall/heartbeat/count", aliceToken, "userId", "0").get("count").getAsInt());
        list.layout(0, 0, 1080, 1920);
        TextView button = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_btn_txt);
        assertEquals("Hi", button.getText().toString());
    }
}
