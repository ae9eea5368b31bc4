/*
 * Chains an animation onto a new-style native view's call-to-action view: each animation end
 * reported here starts the stored animation on that view. Attached to that same stored animation,
 * it replays the animation continuously.
 */
package ads.waterfall;

import android.view.animation.Animation;

import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeNewStyleView;

public final class NewStyleAnimationListener implements Animation.AnimationListener {
    public final NativeNewStyleView newStyleView;
    public final Animation animation;

    public NewStyleAnimationListener(NativeNewStyleView newStyleView, Animation animation) {
        this.newStyleView = newStyleView;
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animation anim) {
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        newStyleView.callToActionView.startAnimation(animation);
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }
}
