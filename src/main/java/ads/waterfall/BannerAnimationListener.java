/*
 * Chains an animation onto a native banner's call-to-action view: whenever an animation reported
 * to this listener ends, the stored animation is started on that view. If attached to the stored
 * animation itself, it restarts that animation after every run, looping it.
 */
package ads.waterfall;

import android.view.animation.Animation;

import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeBannerView;

public final class BannerAnimationListener implements Animation.AnimationListener {
    public final NativeBannerView bannerView;
    public final Animation animation;

    public BannerAnimationListener(NativeBannerView bannerView, Animation animation) {
        this.bannerView = bannerView;
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animation anim) {
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        bannerView.callToActionView.startAnimation(animation);
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }
}
