package pl.droidsonroids.gif;

/**
 * Stand-in for the GIF library's AnimationListener: told each time the animation completes a loop.
 */
public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
