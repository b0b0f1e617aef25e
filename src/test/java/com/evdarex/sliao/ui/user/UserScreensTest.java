/*
 * Robolectric tests of the user album and base-information screens. Each test creates Bob through
 * AppSession's register and post helpers, signs in as Ann, opens a screen from a chat or from a
 * fragment host, and follows each started intent with next. Server-loaded content is awaited with
 * waitFor before any adapter, visibility or enabled state is checked. Saved changes are confirmed
 * by reading the mine/info reply again.
 */
package com.evdarex.sliao.ui.user;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.user.bean.HeartImageAndVideoBean;
import com.evdarex.uikit.UIKitTestActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A user's album and base information against the backend stand-in: another user's are shown read
 * only; the own album may be empty and a picture picked there becomes the avatar; the own base
 * information is edited and saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so successive calls walk
     * the started screens in order. If nothing was started, the intent is null and the call throws
     * before the assert. setup() runs the new activity through create, start and resume with that
     * same intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Throws ClassCastException if rv_list holds an adapter that is not a BaseQuickAdapter.
     */
    private static BaseQuickAdapter<?, ?> album(Activity activity) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_list)).getAdapter();
    }

    @Test
    public void albumShowsAnotherUsersAvatarAndVideoAndTheOwnEmptyOne() throws Exception {
        String bobToken = register("13900020201", "Bob", 1);
        // Bob's numeric id, read from his own info reply, addresses the chat, the album and the
        // fragment below.
        long bob = post("/api/user/mine/info", bobToken).get("userId").getAsLong();
        // A portrait plus one video gives Bob's album two entries, expected in that order at the
        // asserts below.
        post("/api/user/mine/modify", bobToken, "portrait", "http://127.0.0.1/img/bob.png");
        post("/api/user/video/upload", bobToken, "url", "http://127.0.0.1/files/bob.mp4", "duration", "12");
        // Ann is now signed in, so Bob's album counts as another user's.
        signIn("13900020202", "Ann", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class)
                .putExtras(PrivateChatActivity.createBundle(bob, false));
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();

        chat.toUserAlbum(bob);
        UserAlbumEditActivity other = next(chat, UserAlbumEditActivity.class);
        // The album loads asynchronously, so the test polls until both entries have arrived.
        waitFor(() -> album(other).getData().size() == 2);
        assertEquals("http://127.0.0.1/img/bob.png", ((HeartImageAndVideoBean) album(other).getData().get(0)).getUrl());
        assertEquals("http://127.0.0.1/files/bob.mp4", ((HeartImageAndVideoBean) album(other).getData().get(1)).getVideoUrl());
        // With the menu hidden, another user's album offers no way to add pictures.
        assertEquals(View.GONE, other.findViewById(R.id.tv_action_bar_menu).getVisibility());

        // the photo task opens the own album
        chat.toTask(17);
        UserAlbumEditActivity own = next(chat, UserAlbumEditActivity.class);
        // Size alone would already be 0 before loading finishes, so the test waits for the empty
        // view instead.
        waitFor(() -> album(own).hasEmptyView());
        assertEquals(0, album(own).getData().size());
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_action_bar_menu).getVisibility());

        // a picture picked there is uploaded and becomes the avatar
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The permissions granted just above let the click go on to start the picker for a result,
        // which is captured next.
        own.findViewById(R.id.tv_action_bar_menu).performClick();
        AppSession.idle();
        // Answering this captured request returns the result under the request code the album
        // used.
        ShadowActivity.IntentForResult request = shadowOf(own).getNextStartedActivityForResult();
        // The file must exist so that the picked path points at something the upload can read.
        File picture = new File(own.getCacheDir(), "me.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia picked = new LocalMedia();
        picked.setPath(picture.getPath());
        // The list is delivered through PictureSelector's own result intent, as if the picker had
        // returned with one picture.
        shadowOf(own).receiveResult(request.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picked))));
        waitFor(() -> album(own).getData().size() == 1);
        // The uploaded URL is only known to the server, so the avatar is read back with the
        // current token and compared with the album's only entry.
        String portrait = post("/api/user/mine/info", SelfInfoProxy.getInstance().getToken()).get("portrait").getAsString();
        assertEquals(portrait, ((HeartImageAndVideoBean) album(own).getData().get(0)).getUrl());
    }

    @Test
    public void baseInformationIsReadOnlyForOthersAndSavedForTheOwnUser() throws Exception {
        String bobToken = register("13900020203", "Bob", 1);
        long bob = post("/api/user/mine/info", bobToken).get("userId").getAsLong();
        post("/api/user/mine/modify", bobToken, "job", "Driver");
        signIn("13900020204", "Ann", 0);
        // Ann's own id comes from the locally stored self info written at sign-in.
        long me = SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();

        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so ll_user_base_info exists before the
        // click on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, UserDataFragment.newInstance(bob)).commitNow();
        host.findViewById(R.id.ll_user_base_info).performClick();
        UserBaseInformationActivity other = next(host, UserBaseInformationActivity.class);
        EditText otherJob = other.findViewById(R.id.et_base_job);
        // Bob's job is loaded from the server, so the test waits for it before checking the other
        // fields.
        waitFor(() -> "Driver".contentEquals(otherJob.getText()));
        assertEquals("Bob", ((TextView) other.findViewById(R.id.tv_base_nickname)).getText().toString());
        // Bob was registered with gender 1, and the screen shows that as Male.
        assertEquals("Male", ((TextView) other.findViewById(R.id.tv_base_gender_age)).getText().toString());
        assertFalse(otherJob.isEnabled());

        UIKitTestActivity ownHost = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        ownHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, UserDataFragment.newInstance(me)).commitNow();
        ownHost.findViewById(R.id.ll_user_base_info).performClick();
        UserBaseInformationActivity own = next(ownHost, UserBaseInformationActivity.class);
        TextView name = own.findViewById(R.id.tv_base_nickname);
        // Editing only after the own data has loaded keeps the load from overwriting the typed job
        // and region.
        waitFor(() -> "Ann".contentEquals(name.getText()));
        EditText job = own.findViewById(R.id.et_base_job);
        assertTrue(job.isEnabled());
        job.setText("Pilot");
        ((EditText) own.findViewById(R.id.et_base_region)).setText("Paris");
        own.findViewById(R.id.tv_action_bar_menu).performClick();
        // The screen finishes after saving, so a finishing activity marks the point where the
        // server can be read back.
        waitFor(own::isFinishing);
        String token = SelfInfoProxy.getInstance().getToken();
        assertEquals("Pilot", post("/api/user/mine/info", token).get("job").getAsString());
        assertEquals("Paris", post("/api/user/mine/info", token).get("region").getAsString());
    }
}
