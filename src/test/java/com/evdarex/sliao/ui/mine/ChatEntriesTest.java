/*
 * Drives the signature and report entries of PrivateChatActivity under Robolectric and checks
 * their results both on screen and through the backend. chatWith opens a chat with a user id
 * straight from an intent built with createBundle. next asserts which activity the previous screen
 * started and builds that activity from the same intent. serverSign reads the signature back from
 * mine/info. The nickname case reuses the same edit screen, opened through the router with type 0.
 */
package com.evdarex.sliao.ui.mine;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdarex.backend.Backend;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The private chat's signature and report entries against the backend stand-in: an empty signature
 * or a report without a reason is not sent; a signature (or a nickname, when that is asked for)
 * saved is the server's, a report sent reaches it naming the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatEntriesTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    private static PrivateChatActivity chatWith(long userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class)
                .putExtras(PrivateChatActivity.createBundle(userId, false));
        return Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // The started class is asserted before building, so a wrong screen fails here with a name
        // mismatch and not later on a missing view.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String serverSign(String token) throws Exception {
        JsonElement sign = post("/api/user/mine/info", token).get("sign");
        // Both a missing field and an explicit JSON null read as null, so a user who never saved a
        // signature gives null.
        return sign == null || sign.isJsonNull() ? null : sign.getAsString();
    }

    @Test
    public void theTextAskedForIsSavedOnTheServerButNotWhenEmpty() throws Exception {
        String bobToken = register("13900020101", "Bob", 1);
        signIn("13900020102", "Ann", 0);
        String token = SelfInfoProxy.getInstance().getToken();
        // Bob's id comes from the server, since chatWith needs the numeric id and not the token.
        PrivateChatActivity chat = chatWith(post("/api/user/mine/info", bobToken).get("userId").getAsLong());

        chat.toModifySign();
        ModifyCommonActivity modify = next(chat, ModifyCommonActivity.class);
        assertEquals("Signature", ((TextView) modify.findViewById(R.id.tv_action_bar_title)).getText().toString());
        EditText content = modify.findViewById(R.id.et_modify_content);
        // A text of spaces counts as empty: the toast shows, the screen stays open and the server
        // still has no signature.
        content.setText("  ");
        modify.findViewById(R.id.tv_action_bar_menu).performClick();
        // Runs the posted work so the toast is shown before it is read.
        AppSession.idle();
        assertEquals("Please enter the text", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        assertNull(serverSign(token));

        content.setText("Hello there");
        // Advances the main looper by a second so the second tap is not taken as part of the
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        modify.findViewById(R.id.tv_action_bar_menu).performClick();
        waitFor(modify::isFinishing);
        // The screen finishes with RESULT_OK, which the chat receives as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals("Hello there", serverSign(token));
        // The local self info is updated too, not only the server copy.
        assertEquals("Hello there", SelfRepository.getInstance().getSelfUserInfoFromLocal().getSign());

        // the nickname (type 0) is saved as the nickname, the signature stays
        RouterImpl.getInstance().toModifyCommonActivity(chat, 0, "Nickname", "Ann");
        ModifyCommonActivity nickname = next(chat, ModifyCommonActivity.class);
        ((EditText) nickname.findViewById(R.id.et_modify_content)).setText("Annie");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nickname.findViewById(R.id.tv_action_bar_menu).performClick();
        waitFor(nickname::isFinishing);
        assertEquals("Annie", post("/api/user/mine/info", token).get("nickName").getAsString());
        // The signature is unchanged, so saving with type 0 wrote only the nickname.
        assertEquals("Hello there", serverSign(token));
    }

    @Test
    public void reportNeedsAReasonAndReachesTheServer() throws Exception {
        String bobToken = register("13900020103", "Bob", 1);
        long bob = post("/api/user/mine/info", bobToken).get("userId").getAsLong();
        signIn("13900020104", "Ann", 0);
        // Ann's own id is the prefix of any feedback she sends, and it is used below to find her
        // report.
        long me = SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
        PrivateChatActivity chat = chatWith(bob);

        chat.findViewById(R.id.btn_confirm1).performClick();
        ReportActivity report = next(chat, ReportActivity.class);
        TextView user = report.findViewById(R.id.tv_report_user);
        // The reported user's name loads after the screen opens, so submit is tapped only once the
        // label shows it.
        waitFor(() -> "Report Bob".contentEquals(user.getText()));
        report.findViewById(R.id.btn_report_submit).performClick();
        AppSession.idle();
        assertEquals("Please pick a reason", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        // No feedback contains Ann's id followed by "|", so the refused submit sent nothing.
        assertFalse(Backend.feedbacks().toString().contains(me + "|"));

        RadioGroup reasons = report.findViewById(R.id.rg_report_reason);
        // Picks the second radio button; the expected entry below names it Harassment.
        reasons.check(reasons.getChildAt(1).getId());
        ((EditText) report.findViewById(R.id.et_report_content)).setText("rude words");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        report.findViewById(R.id.btn_report_submit).performClick();
        waitFor(report::isFinishing);
        // The whole entry is matched: Ann's id, the number 7 as the screen sends it, then a
        // message naming Bob's id, the reason and the typed text.
        assertTrue(Backend.feedbacks().contains(me + "|7|Report user " + bob + ": Harassment. rude words"));
    }
}
