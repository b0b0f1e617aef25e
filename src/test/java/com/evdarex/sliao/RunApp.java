/*
 * Drives the app through a scripted walk inside one JUnit test and turns the result into the
 * process exit code. Host's run loop advances the paused main looper in 50 ms steps. It mirrors
 * the activities the app starts and finishes in its own controller stack and records each newly
 * shown dialog. Once nothing has changed for 1.5 s, it treats the topmost dialog or activity as
 * settled, captures it and lets act respond. The stack, the seen-dialog list and the captured
 * reference are shared by followActivities, followDialogs, top and capture, so a controller must
 * be on the stack before top can report its activity.
 */
package com.evdarex.sliao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdarex.backend.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command's host: starts the backend stand-in, lets Robolectric read the manifest,
 * create the Application and launch the launcher activity, then plays the system (starts the
 * activities the app asks for) and a person (taps and types through the views). Each screen that
 * comes to rest is printed (its shown text) and saved as a PNG under target/screens/.
 * Run: mvn -B -q test-compile exec:exec@run-app
 */
public class RunApp {
    /**
     * The exit status is 0 only when JUnit reported no failures, so the command that started this
     * process can tell whether the walk passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes View.draw produce real pixels for the PNGs. In paused looper mode
     * nothing posted to the main thread runs until the loop idles it. The qualifiers fix a 360 by
     * 640 dp screen at xhdpi (twice mdpi), which is 720 by 1280 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LooperMode(LooperMode.Mode.PAUSED)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {
        /**
         * Used both to log in and as the key for reading the SMS code back from Backend.
         */
        private static final String PHONE = "13900000001";
        /**
         * One step of simulated main-thread time. The loop's 120 000 ms bound therefore allows at
         * most 2 400 steps.
         */
        private static final long TICK_MS = 50;
        /**
         * The screens.dir system property can override the output folder.
         */
        private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
        /**
         * Controllers in launch order, with the last one as the foreground activity. launch
         * appends to it and dropFinished removes from it.
         */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        /**
         * Dialogs already announced, in the order they were first seen. It never shrinks, so a
         * dialog shown again later is not announced again.
         */
        private final List<Dialog> seenDialogs = new ArrayList<>();
        /**
         * The last screen that was saved and acted on. The loop will not capture the same object
         * twice in a row.
         */
        private Object captured;
        /**
         * Pre-incremented in capture, so the first file is numbered 01.
         */
        private int shot;
        /**
         * Makes the tab tour happen only once. A later return to the tabbed screen is only looked
         * at.
         */
        private boolean toured;
        /**
         * Holds the toast text seen on the previous poll, so the same toast is printed once rather
         * than on every step.
         */
        private CharSequence lastToast;

        /**
         * Resolves the launcher activity by querying MAIN/LAUNCHER activities in the app's own
         * package and taking the first match. NEW_TASK is added because the start comes from
         * outside any activity.
         */
        @Test
        public void run() throws Exception {
            dir.mkdirs();
            Backend.start();
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            launcher.setComponent(new ComponentName(app, found.get(0).activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("== start " + app.getClass().getName() + " -> " + found.get(0).activityInfo.name);
            launch(launcher);

            // Simulated milliseconds since the last activity or dialog change.
            long quiet = 0;
            for (long t = 0; t < 120_000; t += TICK_MS) {
                // idleFor runs the main-thread work due in the next 50 ms. The real 20 ms sleep
                // gives background threads, which run on the wall clock, time to deliver results.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
                Thread.sleep(20);
                printToast();
                // A non-short-circuit OR, so followDialogs still runs on a step where
                // followActivities already reported a change.
                boolean changed = followActivities() | followDialogs();
                quiet = changed ? 0 : quiet + TICK_MS;
                Object top = top();
                // Waits while there is no screen, while things changed less than 1.5 s ago, or
                // while the top is the screen already handled. For example, a screen that appears
                // at step t is captured at t plus 1500 if nothing else changes.
                if (top == null || quiet < 1500 || top == captured) {
                    // Ends the walk when the handled screen is still on top after more than 10 s
                    // with no change, meaning act led nowhere.
                    if (top != null && top == captured && quiet > 10_000) {
                        break;
                    }
                    continue;
                }
                // Recorded before act runs, so the same screen is not handled again on the next
                // step.
                captured = top;
                capture(top, null);
                act(top);
                // Restarts the count so that whatever act triggers gets 1.5 s to settle before the
                // next screen is judged.
                quiet = 0;
            }
            System.out.println("== end on " + describe(top()));
        }

        /**
         * What a person does on the screens that wait for one: agrees to the privacy policy, logs in
         * by phone and SMS code, picks a sex, takes the new-user gift, declines paying, closes other
         * popups, looks at each tab of the main screen once. Other screens are only looked at.
         */
        private void act(Object top) throws Exception {
            // Order matters. Dialogs are checked first because a dialog is top only while it
            // covers the activity. The privacy dialog is matched before the generic
            // tv_num/btn_confirm case, and iv_close is the fallback for any other dialog with a
            // close button.
            if (top instanceof Dialog && view(top, "tv_privacy_policy") != null) {
                tap(top, "btn_confirm");
            } else if (top instanceof Dialog && view(top, "ll_no_discount") != null) {
                tap(top, "ll_no_discount");
            } else if (top instanceof Dialog && view(top, "tv_num") != null && view(top, "btn_confirm") != null) {
                tap(top, "btn_confirm");
            } else if (top instanceof Dialog && view(top, "iv_close") != null) {
                tap(top, "iv_close");
            } else if (top instanceof Activity && view(top, "tv_login_phone") != null) {
                tap(top, "tv_login_phone");
            } else if (top instanceof Activity && view(top, "btn_get_verify_code") != null) {
                // The agree box is ticked before the phone number is typed and the code requested.
                tap(top, "iv_is_agree");
                type(top, "et_very_phone", PHONE);
                tap(top, "btn_get_verify_code");
            } else if (top instanceof Activity && view(top, "et_code") != null) {
                String code = Backend.smsCode(PHONE);
                System.out.println("   (code from the backend's log: " + code + ")");
                type(top, "et_code", code);
                tap(top, "btn_login");
            } else if (top instanceof Activity && view(top, "tv_male") != null) {
                tap(top, "tv_male");
                EditText nickname = (EditText) view(top, "et_nickname");
                // Types a nickname only when the field is empty, so one the screen already filled
                // is kept.
                if (nickname.getText().length() == 0) {
                    type(top, "et_nickname", "Runner");
                }
                tap(top, "btn_confirm");
            } else if (top instanceof Activity && view(top, "cl_mine") != null && !toured) {
                toured = true;
                for (String tab : new String[]{"cl_party", "cl_message", "cl_mine", "cl_home"}) {
                    tap(top, tab);
                    // Forty 50 ms steps give each tab 2 s of simulated time. The capture is then
                    // named with the tab id as a suffix, for example NN-ClassName-cl_party.
                    for (int i = 0; i < 40; i++) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
                        Thread.sleep(20);
                        printToast();
                    }
                    capture(top, tab);
                }
            }
        }

        private View view(Object top, String idName) {
            // Resolves the id name at runtime in the app's package. A view that exists but is not
            // shown, itself or through a parent, counts as absent, which lets act tell screens
            // apart by what is visible.
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
            View v = decor(top).findViewById(id);
            return v != null && v.isShown() ? v : null;
        }

        private void tap(Object top, String idName) {
            System.out.println("   tap " + idName);
            // Idles 600 ms first so that work already queued on the main thread, such as layout or
            // animations, runs before the click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            view(top, idName).performClick();
        }

        private void type(Object top, String idName, String text) {
            System.out.println("   type \"" + text + "\" into " + idName);
            ((EditText) view(top, idName)).setText(text);
        }

        /**
         * Mimics the system's task handling. CLEAR_TASK finishes and drops every stacked activity
         * before the new one is created; otherwise the current top is paused and stopped as it
         * goes behind. setup then takes the new activity through create, start and resume.
         */
        private void launch(Intent intent) throws ClassNotFoundException {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
                dropFinished();
            } else if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            // The intent must name a component, and its class must load from the test class path;
            // a ClassNotFoundException ends the run.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== activity " + cls.getSimpleName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            // Activities this one starts during setup stay queued until the next followActivities,
            // which then stacks them above it.
            stack.add(c);
            c.setup();
        }

        /** Starts what the app asked to start and ends what it finished, as the system would. */
        private boolean followActivities() throws ClassNotFoundException {
            boolean changed = false;
            // Drains every queued start. An implicit intent has no component to load and is only
            // printed.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) {
                    System.out.println("   (not followed: " + next + ")");
                    continue;
                }
                launch(next);
                changed = true;
            }
            // dropFinished runs on every call, even when something was launched, because a
            // launched activity may finish the one below it.
            return dropFinished() | changed;
        }

        private boolean dropFinished() {
            boolean changed = false;
            // Walks from the top down, so removing index i does not shift entries not yet visited.
            // For example, with [A, B] and B finishing, B is destroyed and A is started and
            // resumed.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                // isDestroyed keeps an activity that was already torn down from going through the
                // lifecycle a second time.
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    c.pause().stop().destroy();
                    stack.remove(i);
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).start().resume();
                    }
                    changed = true;
                }
            }
            return changed;
        }

        private boolean followDialogs() {
            boolean changed = false;
            // ShadowDialog.getShownDialogs can still list dialogs that were dismissed. isShowing
            // filters those out, and seenDialogs filters out dialogs already announced.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!seenDialogs.contains(d) && d.isShowing()) {
                    seenDialogs.add(d);
                    System.out.println("== dialog " + d.getClass().getSimpleName());
                    changed = true;
                }
            }
            return changed;
        }

        /**
         * The newest still-showing dialog wins if it has no owner or belongs to the top activity.
         * A dialog owned by an activity lower in the stack is skipped, and the top activity is
         * returned instead. Returns null when there is neither.
         */
        private Object top() {
            Activity activity = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
            for (int i = seenDialogs.size() - 1; i >= 0; i--) {
                Dialog d = seenDialogs.get(i);
                if (d.isShowing() && (activity == null || d.getOwnerActivity() == null || d.getOwnerActivity() == activity)) {
                    return d;
                }
            }
            return activity;
        }

        private static View decor(Object top) {
            return top instanceof Dialog ? ((Dialog) top).getWindow().getDecorView() : ((Activity) top).getWindow().getDecorView();
        }

        private static String describe(Object top) {
            return top == null ? "nothing" : top.getClass().getSimpleName();
        }

        private void printToast() {
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            // The text is printed only when it differs from the previous poll. The same text
            // toasted twice in a row is printed once.
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("   toast: " + toast);
            }
            lastToast = toast;
        }

        /** Prints the screen's shown text (on the window, not in off-screen pages) and saves it (with the activity under a dialog) as a PNG. */
        private void capture(Object top, String part) throws Exception {
            // For example, the third shot of a class X with part cl_home is saved as
            // 03-X-cl_home.png.
            String name = String.format("%02d-%s", ++shot, describe(top)) + (part == null ? "" : "-" + part);
            System.out.println("-- screen " + name);
            printText(decor(top));
            Activity activity = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
            // Draws onto the activity's window even when a dialog is top, so the PNG shows the
            // dialog over its screen.
            View base = activity != null ? activity.getWindow().getDecorView() : decor(top);
            // Clamped to at least 1 by 1 because Bitmap.createBitmap rejects a zero size, which a
            // window not yet laid out would give.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            base.draw(canvas);
            if (top instanceof Dialog) {
                View dv = decor(top);
                // Dims the activity with black at alpha 0x99 (about 60 percent) before drawing the
                // dialog on top.
                canvas.drawColor(0x99000000);
                // Masking keeps only the vertical bits, so CENTER_VERTICAL or no gravity falls
                // through to the centered case.
                int gravity = ((Dialog) top).getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int y = gravity == Gravity.BOTTOM ? bitmap.getHeight() - dv.getHeight()
                        : gravity == Gravity.TOP ? 0 : (bitmap.getHeight() - dv.getHeight()) / 2;
                // Centers the dialog horizontally. For example, a 600 px wide dialog on 720 px
                // starts at x 60, and a 400 px tall centered one on 1280 px starts at y 440.
                canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, y);
                dv.draw(canvas);
            }
            File file = new File(dir, name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file.getPath());
        }

        private static void printText(View v) {
            if (!v.isShown()) {
                return;
            }
            // getGlobalVisibleRect is false for a view clipped out of the window, such as a page
            // scrolled off screen. An empty EditText prints its hint in brackets instead.
            if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
                TextView tv = (TextView) v;
                CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv instanceof EditText ? "[" + tv.getHint() + "]" : "";
                if (text.length() > 0) {
                    System.out.println("   | " + text.toString().replace('\n', ' '));
                }
            }
            // Children are visited even when their group is outside the window, but each child is
            // filtered by the same checks.
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    printText(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }
}
