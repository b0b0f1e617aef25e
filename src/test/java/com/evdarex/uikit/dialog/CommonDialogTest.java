package com.evdarex.uikit.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evdarex.uikit.R;
import com.evdarex.uikit.UIKitTestActivity;
import com.evdarex.uikit.UIKitTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {
    private final List<String> clicks = new ArrayList<>();
    private UIKitTestActivity activity;

    private final CommonDialog.Listener listener = new CommonDialog.Listener() {
        @Override
        public void onPositiveClick(CommonDialog dialog) {
            clicks.add("positive");
        }

        @Override
        public void onNegativeClick(CommonDialog dialog) {
            clicks.add("negative");
        }
    };

    @Before
    public void setUp() {
        UIKitTestSupport.startApp();
        activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
    }

    @Test
    public void buttonsReachTheListenerAndLeaveDismissingToIt() {
        CommonDialog dialog = new CommonDialog(activity)
                .setTitle("Allow the camera")
                .setMessage("To take your avatar")
                .setSingle(false)
                .setPositive("Allow")
                .setNegative("Refuse")
                .setListener(listener);
        dialog.show();

        assertEquals("Allow the camera", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("To take your avatar", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        TextView positive = dialog.findViewById(R.id.positive);
        TextView negative = dialog.findViewById(R.id.negative);
        assertEquals("Allow", positive.getText().toString());
        assertEquals("Refuse", negative.getText().toString());

        positive.performClick();
        negative.performClick();
        assertEquals(Arrays.asList("positive", "negative"), clicks);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void singleDialogShowsOnlyThePositiveButton() {
        CommonDialog dialog = new CommonDialog(activity)
                .setMessage("Network error")
                .setSingle(true)
                .setPositive("Retry")
                .setListener(listener);
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.negative).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.column_line).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.positive).getVisibility());

        // texts set while showing are applied at once
        dialog.setSingle(false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.negative).getVisibility());
    }
}
