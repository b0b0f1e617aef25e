/*
 * Exercises the family home screen and the family group chat under Robolectric with the app
 * session's backend and IM SDK. Families a test makes are recorded in owned as owner-token and id
 * pairs, by create or, for one made through the screen, from the local self family id. tearDown
 * disbands each one before signing out, so the next test starts with no families. openHome reaches
 * HomeFamilyActivity through the router from a host activity. row lays the list out at a fixed
 * size so that its visible rows can be searched by name.
 */
package com.evdarex.sliao.ui.message.family;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.UIKitTestActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The family home and the family group chat against the backend and IM stand-ins.
 * Each test disbands the families it made, so the next one starts from none.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyScreensTest {
    /**
     * Each entry is {owner token, family id}, the two values the disband call takes.
     */
    private final List<String[]> owned = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        for (String[] family : owned) {
            // Disbanding uses the owner's token, so a family made by a peer is removed even though
            // another user is signed in.
            post("/api/chat/family/disband", family[0], "familyId", family[1]);
        }
        AppSession.signOut();
    }

    private String create(String token, String name) throws Exception {
        // The family is recorded before the id is returned, so it is still disbanded if the test
        // fails later.
        String id = post("/api/chat/family/create", token, "name", name).get("id").getAsString();
        owned.add(new String[]{token, id});
        return id;
    }

    private static HomeFamilyActivity openHome() {
        UIKitTestActivity from = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        // The router only starts an intent on the host; that same intent is then used to build the
        // home screen.
        RouterImpl.getInstance().toHomeFamily(from);
        return Robolectric.buildActivity(HomeFamilyActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(HomeFamilyActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.rv_family);
        // RecyclerView creates row views only after measure and layout, so an exact 1080 by 1920
        // pass is forced; only rows that fit in that area are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows match on a name prefix; null is returned when no visible row starts with it.
            if (text(list.getChildAt(i), R.id.tv_item_family_name).startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String toast() {
        // Runs pending main-looper tasks first, so that a toast posted by the last click is shown
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void joiningAListedFamilyOpensItsChatWhereMembersTalk() throws Exception {
        String bob = register("13900090001", "Bob", 1);
        signIn("13900090002", "Ann", 0);
        HomeFamilyActivity empty = openHome();
        BaseQuickAdapter<?, ?> families = (BaseQuickAdapter<?, ?>) ((RecyclerView) empty.findViewById(R.id.rv_family)).getAdapter();
        // The adapter's empty view marks the first load as finished, so the header and list are
        // checked only after it.
        waitFor(families::hasEmptyView);
        assertEquals("You have no family yet", text(empty, R.id.tv_family_name));
        assertTrue(families.getData().isEmpty() && !empty.findViewById(R.id.tv_family_chat).isShown());

        // The family is made after the empty screen was checked, so a new home screen is opened to
        // load it.
        long family = Long.parseLong(create(bob, "Rovers"));
        HomeFamilyActivity home = openHome();
        waitFor(() -> row(home, "Rovers") != null);
        row(home, "Rovers").findViewById(R.id.tv_item_family_join).performClick();
        waitFor(() -> "Rovers".equals(text(home, R.id.tv_family_name)) && home.findViewById(R.id.tv_family_chat).isShown());
        // Two members: Bob, who created it, and Ann, who just joined.
        assertEquals("2/100 members", text(home, R.id.tv_family_desc));

        home.findViewById(R.id.tv_family_chat).performClick();
        // The chat screen is built from the intent the home screen started, so it carries the
        // family the home screen chose.
        FamilyChatActivity chat = Robolectric.buildActivity(FamilyChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView input = chat.findViewById(R.id.tuikit_input_text);
        input.setText("hello Rovers");
        chat.findViewById(R.id.tuikit_input_send).performClick();
        // the message tab lists the family's group conversation
        waitFor(() -> MoLiaoRepository.getInstance().getConversations().stream().anyMatch(c -> c.getGroup() != null && c.getGroup().getGroupId() == family));

        // Bob's device has Ann's message in the family group
        String ann = V2TIMManager.getInstance().getLoginUser();
        // The current IM login is kept, and the login switches to Bob's user id, read from his
        // mine/info, so the history query runs as Bob.
        V2TIMManager.getInstance().login(String.valueOf(post("/api/user/mine/info", bob).get("userId").getAsLong()), "sig", null);
        List<V2TIMMessage> seen = new ArrayList<>();
        // Fetches up to ten messages of the group whose id is the family id; errors are ignored,
        // so a failure shows only as the wait below never being met.
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(String.valueOf(family), 10, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                seen.addAll(messages);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        waitFor(() -> !seen.isEmpty());
        // Ann's login is restored before asserting, so a failed assertion does not leave Bob
        // logged in.
        V2TIMManager.getInstance().login(ann, "sig", null);
        assertEquals("hello Rovers", seen.get(0).getTextElem().getText());
    }

    @Test
    public void creatingNeedsANameAndAPictureAndASecondFamilyIsRefused() throws Exception {
        create(register("13900090011", "Bob", 1), "Rovers");
        signIn("13900090012", "Ann", 0);
        HomeFamilyActivity home = openHome();
        waitFor(() -> row(home, "Rovers") != null);

        home.findViewById(R.id.tv_family_create).performClick();
        // With no name entered, tapping create only gives the name toast.
        assertEquals("Enter a family name first", toast());

        // The picker needs storage and camera permissions before create can open it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ((TextView) home.findViewById(R.id.et_family_name)).setText("Sailors");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click throttle
        home.findViewById(R.id.tv_family_create).performClick();
        // Runs the posted work so that the picker's start is recorded before it is taken below.
        AppSession.idle();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        File picture = new File(home.getCacheDir(), "family.png");
        // A small file is written so that the picked path exists on disk.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia picked = new LocalMedia();
        picked.setPath(picture.getPath());
        // The result is delivered in the picker's own result format, so the screen goes on as
        // after a real pick and creates the family.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picked))));
        waitFor(() -> "Sailors".equals(text(home, R.id.tv_family_name)) && row(home, "Sailors") != null);
        // The family made through the screen returns no id to the test, so it is read from local
        // self data and added to owned for teardown.
        Long mine = SelfRepository.getInstance().getSelfFamilyIdFromLocal();
        owned.add(new String[]{SelfInfoProxy.getInstance().getToken(), String.valueOf(mine)});
        // Once the user is in a family, the create panel is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.ll_family_create).getVisibility());

        // Joining Rovers while already in Sailors must be refused with a toast and must leave the
        // local family id unchanged.
        row(home, "Rovers").findViewById(R.id.tv_item_family_join).performClick();
        waitFor(() -> "already in a family".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(mine, SelfRepository.getInstance().getSelfFamilyIdFromLocal());
    }
}
