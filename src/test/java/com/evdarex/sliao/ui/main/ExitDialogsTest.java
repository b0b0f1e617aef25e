/*
 * Presses back twice on the main screen and checks which dialog each press shows. With no unread
 * message, ExitUserDialog shows a recommended user and is cancelled. After a message from the
 * other user brings the total unread count to 1, back shows ExitUnreadDialog naming the sender,
 * and its confirm button starts PrivateChatActivity. The screen and the dialog lookup come from
 * MainActivityTest, and the message is sent through MessageTabTest.sendFrom.
 */
package com.evdarex.sliao.ui.main;

import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.message.MessageTabTest;
import com.evdarex.sliao.ui.message.PrivateChatActivity;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Back on the main screen (ExitAppHandler): with no unread chat a recommended user is offered
 * (ExitUserDialog), with one the unread chat is (ExitUnreadDialog), whose button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogsTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    @Test
    public void backOffersARecommendedUserThenTheUnreadChat() throws Exception {
        String bob = register("13900040401", "Bob", 1);
        signIn("13900040402", "Ann", 0);
        MainActivity main = MainActivityTest.openMain();

        main.onBackPressed();
        Dialog user = MainActivityTest.shown(ExitUserDialog.class);
        // The name is filled in only after the dialog has shown, so the test waits for it before
        // cancelling.
        waitFor(() -> ((TextView) user.findViewById(R.id.tv_name)).getText().length() > 0);
        user.findViewById(R.id.btn_cancel).performClick();
        // the screen stays, and so do its danmaku
        assertTrue(((DanmakuView) main.findViewById(R.id.danmaku_view)).isPrepared());

        MessageTabTest.sendFrom(bob, "don't go");
        // The count must reach 1 before back is pressed; otherwise the second press could show the
        // recommended user again.
        waitFor(() -> MoLiaoRepository.getInstance().getConversationTotalUnreadMessageNum() == 1);
        main.onBackPressed();
        Dialog unread = MainActivityTest.shown(ExitUnreadDialog.class);
        waitFor(() -> "Bob".contentEquals(((TextView) unread.findViewById(R.id.tv_name)).getText()));
        unread.findViewById(R.id.btn_confirm).performClick();
        // The chat is started from main, so its intent is read from main's shadow.
        assertEquals(PrivateChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
