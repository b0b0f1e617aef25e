/*
 * Checks the signature task on the task screen through three states: in progress, receivable once
 * the profile editor saves a signature, and received after its receive button is pressed, which
 * raises the coin balance by 5. Screens open through RouterImpl against a blank host activity, and
 * each started intent is read from the host's shadow and built by hand. The task list's adapter is
 * read directly. The task helper finds a row by its title, and waitFor polls until that row's
 * state changes.
 */
package com.evdarex.sliao.ui.home.userTask;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.mine.EditInformationActivity;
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
 * The task screen of the mine tab against the backend stand-in: a signature saved in the profile
 * editor completes its task, whose reward is then received once.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTaskActivityTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /**
     * Returns the first adapter item whose title matches exactly, or null. Every item is cast to
     * ItemBean, so a list holding any other type would throw ClassCastException here.
     */
    private static MoLiaoTaskInfoBean.ItemBean task(BaseQuickAdapter<?, ?> adapter, String title) {
        for (Object item : adapter.getData()) {
            if (title.equals(((MoLiaoTaskInfoBean.ItemBean) item).getTitle())) {
                return (MoLiaoTaskInfoBean.ItemBean) item;
            }
        }
        return null;
    }

    @Test
    public void signatureTaskIsCompletedAndItsRewardReceived() throws Exception {
        signIn("13900070401", "Mia", 0);
        // The token is kept for the two balance queries later, which post as this user.
        String token = SelfInfoProxy.getInstance().getToken();
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        RouterImpl.getInstance().toUserTaskActivity(host);
        UserTaskActivity tasks = Robolectric.buildActivity(UserTaskActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = tasks.findViewById(R.id.rv_task);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitFor(() -> task(adapter, "Write a signature") != null);
        // The task must start in progress, or the later change to receivable would prove nothing.
        assertEquals(MoLiaoTaskInfoBean.STATE_DOING, task(adapter, "Write a signature").getState());

        RouterImpl.getInstance().toUserEditInformation(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        EditInformationActivity editor = Robolectric.buildActivity(EditInformationActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.et_sign)).setText("Hello there");
        ((CustomActionBar) editor.findViewById(R.id.actionbar)).getHeaderMenuText().performClick();
        // The editor finishes once its save is done; the task list is then awaited without
        // touching the task screen again, so it must pick up the change by itself.
        waitFor(editor::isFinishing);
        waitFor(() -> task(adapter, "Write a signature").getState() == MoLiaoTaskInfoBean.STATE_RECEIVABLE);

        // The balance before receiving is read so that the check after it is relative; for example
        // 100 before must become 105.
        long coins = post("/api/user/account/coin/num", token, "coinId", "1").get("num").getAsLong();
        // A height of 4000 lays out enough rows for the signature task to get a bound view holder;
        // otherwise findViewHolderForAdapterPosition could return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The row is looked up again by title because the list may have been reloaded since the
        // first wait.
        int row = adapter.getData().indexOf(task(adapter, "Write a signature"));
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_task_receive).performClick();
        // The toast is the sign that the receive request has returned, so the balance is read only
        // after it.
        waitFor(() -> "You received 5".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins + 5, post("/api/user/account/coin/num", token, "coinId", "1").get("num").getAsLong());
        waitFor(() -> task(adapter, "Write a signature").getState() == MoLiaoTaskInfoBean.STATE_RECEIVED);
    }
}
