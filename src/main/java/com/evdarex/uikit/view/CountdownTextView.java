package com.evdarex.uikit.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text button with a 60 s countdown, e.g. for resending a verification code: while counting it is
 * disabled and shows the generator's text for the seconds left; when the time is up or stop() is
 * called it is enabled again with its own text back.
 */
public class CountdownTextView extends AppCompatTextView {
    private static final long DURATION = 60 * 1000;

    private CountdownTextGenerator mGenerator;
    private CountDownTimer mTimer;
    private CharSequence mOriginText;
    private int mCurrentSecond;

    public CountdownTextView(Context context) {
        super(context);
    }

    public CountdownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountdownTextGenerator(CountdownTextGenerator generator) {
        mGenerator = generator;
    }

    public int getCurrentSecond() {
        return mCurrentSecond;
    }

    /**
     * Starts the full countdown again, also when one is running.
     */
    public void start() {
        if (mTimer == null) {
            mOriginText = getText();
        } else {
            mTimer.cancel();
        }
        setEnabled(false);
        mTimer = new CountDownTimer(DURATION, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick shows 60 and the last one 1.
                mCurrentSecond = (int) ((millisUntilFinished + 999) / 1000);
                setText(mGenerator != null ? mGenerator.generate(CountdownTextView.this) : mCurrentSecond + "s");
            }

            @Override
            public void onFinish() {
                stop();
            }
        };
        mTimer.start();
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mCurrentSecond = 0;
            setText(mOriginText);
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public interface CountdownTextGenerator {
        CharSequence generate(CountdownTextView view);
    }
}
