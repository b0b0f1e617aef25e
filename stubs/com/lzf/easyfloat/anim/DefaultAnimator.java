package com.lzf.easyfloat.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Stand-in for the floating-window library's DefaultAnimator: the floating window fades in when it
 * appears and fades out when it is dismissed.
 */
public class DefaultAnimator {
    private static final long DURATION = 300;

    public Animator enterAnim(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(DURATION);
    }

    public Animator exitAnim(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(DURATION);
    }
}
