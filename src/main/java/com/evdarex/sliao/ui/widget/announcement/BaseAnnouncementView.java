/*
 * Runs a timed queue display: active() subscribes to the manager and starts polling, each shown
 * announcement schedules the next poll, and an empty poll ends the chain and hides the bar.
 * isActive and isShowing keep a single chain running and let deactive() or detach stop it.
 */
package com.evdarex.sliao.ui.widget.announcement;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.evdarex.sliao.manager.announce.BaseAnnouncementManager;

/**
 * A one-line bar that, while active, takes the announcements of its manager one at a time and
 * shows each for a few seconds; it is hidden while none waits.
 */
public abstract class BaseAnnouncementView extends AppCompatTextView implements BaseAnnouncementManager.Listener {
    /**
     * Display time per announcement. With two queued, the first shows at 0 s, the second at 5 s,
     * and the poll at 10 s finds none and hides the bar.
     */
    private static final long SHOW_MILLIS = 5000;

    private boolean isActive;
    private boolean isShowing;
    private final Runnable mShowNext = this::showNext;

    public BaseAnnouncementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setVisibility(GONE);
    }

    protected abstract BaseAnnouncementManager getManager();

    public void active() {
        if (isActive) {
            return;
        }
        isActive = true;
        getManager().addListener(this);
        showNext();
    }

    public void deactive() {
        isActive = false;
        getManager().removeListener(this);
        // Removing the pending callback keeps a chain from running on after deactivation.
        removeCallbacks(mShowNext);
        isShowing = false;
        setVisibility(GONE);
    }

    @Override
    public void onAnnouncementAdded(BaseAnnouncementManager manager) {
        if (!isShowing) {
            showNext();
        }
    }

    private void showNext() {
        CharSequence announcement = isActive ? getManager().poll() : null;
        isShowing = announcement != null;
        if (!isShowing) {
            setVisibility(GONE);
            return;
        }
        setText(announcement);
        setVisibility(VISIBLE);
        postDelayed(mShowNext, SHOW_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        deactive();
    }
}
