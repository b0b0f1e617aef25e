/*
 * Opens the golden egg game from the home tab's games banner and checks both hammer outcomes
 * against the coin text and the bag count read from the API. heartsInBag reads the server count of
 * item 101 before and after the break, so the gain is measured rather than assumed.
 */
package com.evdarex.sliao.ui.room.games.egg;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.HomeFragment;
import com.evdarex.sliao.ui.mine.RechargeActivity;
import com.evdarex.uikit.UIKitTestActivity;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The golden egg from the home tab's games banner: without coins a hammer opens the recharge;
 * with coins the copper hammer is bought, and the egg's gift shows and lands in the bag.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGoldenEggActivityTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    private static int heartsInBag(String token) throws Exception {
        // Asks for item 101 only, so the first entry of items is that item.
        return post("/api/user/bags/items/num", token, "itemIds", "[101]").getAsJsonArray("items").get(0).getAsJsonObject().get("num").getAsInt();
    }

    @Test
    public void hammerBreaksAnEggForCoinsAndTheGiftGoesToTheBag() throws Exception {
        signIn("13900030041", "Tom", 1);
        String token = SelfInfoProxy.getInstance().getToken();
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        HomeFragment home = HomeFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        Banner<?, ?> games = home.requireView().findViewById(R.id.bn_games);
        // The banner is visible with an adapter only after the home tab has loaded its games.
        waitFor(() -> games.getVisibility() == View.VISIBLE && games.getAdapter() != null);
        // ViewPager2 binds its pages only during layout, so the banner is measured and laid out
        // before a view holder can be found.
        games.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        games.layout(0, 0, 1080, 300);
        RecyclerView pages = (RecyclerView) games.getViewPager2().getChildAt(0);
        // Clicks the page currently shown, which starts the egg screen.
        pages.findViewHolderForAdapterPosition(games.getViewPager2().getCurrentItem()).itemView.performClick();
        RoomGoldenEggActivity egg = Robolectric.buildActivity(RoomGoldenEggActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView coins = egg.findViewById(R.id.tv_coin);
        TextView result = egg.findViewById(R.id.tv_result);
        ViewGroup hammers = egg.findViewById(R.id.ll_hammer);
        // The screen must show three hammers and a zero balance before the award.
        waitFor(() -> hammers.getChildCount() == 3 && "Coins: 0".contentEquals(coins.getText()));

        // With no coins, the first hammer sends the user to recharge and leaves the result text at
        // its prompt.
        hammers.getChildAt(0).performClick();
        waitFor(() -> shadowOf(egg).peekNextStartedActivity() != null);
        assertEquals(RechargeActivity.class.getName(), shadowOf(egg).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Pick a hammer to break an egg", result.getText().toString());

        // The award gives the coins that the copper hammer then spends.
        post("/api/user/taskv2/register/award", token);
        int hearts = heartsInBag(token);
        assertEquals("Copper hammer", ((TextView) hammers.getChildAt(2)).getText().toString());
        hammers.getChildAt(2).performClick();
        // The coin text ends at 90 and the result names the gift; the bag count of item 101 must
        // rise by exactly one.
        waitFor(() -> "You got Heart x1".contentEquals(result.getText()) && "Coins: 90".contentEquals(coins.getText()));
        assertEquals(hearts + 1, heartsInBag(token));
    }
}
