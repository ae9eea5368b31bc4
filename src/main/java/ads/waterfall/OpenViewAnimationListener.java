/*
 * Chains an animation onto an open-ad native view's call-to-action button: each animation end
 * reported here starts the stored animation on that button. When listening to that same animation,
 * it loops it continuously.
 */
package ads.waterfall;

import android.view.animation.Animation;

import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeOpenView;

public final class OpenViewAnimationListener implements Animation.AnimationListener {
    public final NativeOpenView openView;
    public final Animation animation;

    public OpenViewAnimationListener(NativeOpenView openView, Animation animation) {
        this.openView = openView;
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animation anim) {
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        openView.callToActionButton.startAnimation(animation);
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }
}
