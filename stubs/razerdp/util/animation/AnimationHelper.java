package razerdp.util.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Stand-in for the popup library's AnimationHelper: builds a view Animation from the given configs
 * and lets the caller adjust it before it is returned.
 */
public final class AnimationHelper {
    private static final long DEFAULT_DURATION = 300;

    private AnimationHelper() {
    }

    public static AnimationBuilder asAnimation() {
        return new AnimationBuilder();
    }

    public interface OnAnimationCreateListener {
        void onAnimationCreated(Animation animation);
    }

    public static class AnimationBuilder {
        private AlphaConfig alpha;

        public AnimationBuilder withAlpha(AlphaConfig config) {
            alpha = config;
            return this;
        }

        public Animation toShow(OnAnimationCreateListener listener) {
            return build(listener);
        }

        public Animation toDismiss(OnAnimationCreateListener listener) {
            return build(listener);
        }

        private Animation build(OnAnimationCreateListener listener) {
            Animation animation = new AlphaAnimation(alpha.from, alpha.to);
            animation.setDuration(DEFAULT_DURATION);
            listener.onAnimationCreated(animation);
            return animation;
        }
    }
}
