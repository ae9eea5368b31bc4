/*
 * Chains an animation onto a new-style open-ad native view's call-to-action view: each animation
 * end reported here starts the stored animation on that view. Attached to that same animation, it
 * keeps replaying it after each run.
 */
package ads.waterfall;

import android.view.animation.Animation;

import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeOpenNewStyleView;

public final class OpenNewStyleAnimationListener implements Animation.AnimationListener {
    public final NativeOpenNewStyleView openNewStyleView;
    public final Animation animation;

    public OpenNewStyleAnimationListener(NativeOpenNewStyleView openNewStyleView, Animation animation) {
        this.openNewStyleView = openNewStyleView;
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animation anim) {
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        openNewStyleView.callToActionView.startAnimation(animation);
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }
}
