/*
 * Restarts a fixed animation on a fixed TextView whenever an observed animation ends; when it is
 * attached to that same animation, the animation replays without end.
 */
package ads.waterfall;

import android.view.animation.Animation;
import android.widget.TextView;

public final class LoopAnimationListener implements Animation.AnimationListener {
    public final TextView view;
    public final Animation animation;

    public LoopAnimationListener(TextView view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Starts the stored animation rather than the one passed in.
        view.startAnimation(this.animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
