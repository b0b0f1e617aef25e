/*
 * Opens the rank screen from the home tab's rank button and checks both ranks against the server.
 * At first the list is empty and the wealth tab is selected. After Bob buys two of gift 102 for
 * Cat, Cat heads the charm rank, and Bob heads the wealth rank at rank 1 with a value of 40. Each
 * tab switch reloads the list, so every check waits for the new rows.
 */
package com.evdarex.sliao.ui.home;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ranks from the home tab: empty before anybody spent, then the gift's sender on the wealth
 * rank (shown first) and its receiver on the charm rank.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRankListActivityTest {
    /**
     * Each test begins from a fresh AppSession.start.
     */
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        // Signing out after the test keeps its user out of the next one.
        AppSession.signOut();
    }

    /**
     * Lays the list out at 1080 by 1920 so position 0 has a holder, then reads one text view from
     * it.
     */
    private static String firstRow(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void wealthRankFirstThenCharmRankFromTheServer() throws Exception {
        String bob = register("13900030011", "Bob", 1);
        String cat = register("13900030012", "Cat", 0);
        signIn("13900030013", "Tom", 1);
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        HomeFragment home = HomeFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();

        home.requireView().findViewById(R.id.ibtn_rank).performClick();
        // The rank screen is built from the intent the home tab started on the host.
        HomeRankListActivity ranks = Robolectric.buildActivity(HomeRankListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = ranks.findViewById(R.id.rv_rank);
        // Nobody has spent yet, so the empty view shows and wealth is the tab selected at start.
        waitFor(() -> ranks.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(true, ranks.findViewById(R.id.tv_wealth).isSelected());

        // The award gives Bob coins to buy the gifts with.
        post("/api/user/taskv2/register/award", bob);
        post("/api/hall/gift/shop", bob, "userId", post("/api/user/mine/info", cat).get("userId").getAsString(), "giftId", "102", "num", "2");
        ranks.findViewById(R.id.tv_charm).performClick();
        // Switching to charm reloads, so the test waits for both the single row and the empty view
        // going away.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && ranks.findViewById(R.id.tv_empty).getVisibility() == View.GONE);
        assertEquals("Cat", firstRow(list, R.id.tv_name));
        ranks.findViewById(R.id.tv_wealth).performClick();
        // Switching back reloads the wealth rank from the server, which now has Bob first.
        waitFor(() -> "Bob".equals(firstRow(list, R.id.tv_name)));
        assertEquals("1", firstRow(list, R.id.tv_rank));
        // Two of gift 102 show as 40 on the wealth rank.
        assertEquals("40", firstRow(list, R.id.tv_num));
    }
}
