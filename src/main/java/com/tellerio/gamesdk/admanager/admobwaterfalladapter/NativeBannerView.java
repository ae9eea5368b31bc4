/*
 * Binds a Google Mobile Ads NativeAd to the native banner layout: icon, headline and a
 * call-to-action. onFinishInflate caches the child views; setNativeAd registers them with the
 * NativeAdView, loops the call-to-action animation and binds the ad last, as NativeOpenView does.
 */
package com.tellerio.gamesdk.admanager.admobwaterfalladapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.tellerio.gamesdk.R;

import ads.waterfall.BannerAnimationListener;

/**
 * The fields are filled by onFinishInflate from the layout and stay null until then, so
 * setNativeAd must not be called on a view that was built without inflation.
 */
public class NativeBannerView extends FrameLayout {
    public NativeAdView adView;
    public TextView headlineView;
    public ImageView iconView;
    public TextView callToActionView;

    /**
     * Only the two-argument constructor exists, so the view is created by inflating a layout
     * rather than in code.
     */
    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain these four ids. A missing one leaves its field null, and
        // setNativeAd then throws when it uses that field.
        adView = this.findViewById(R.id.ad_view);
        headlineView = this.findViewById(R.id.headline_view);
        iconView = this.findViewById(R.id.icon_view);
        callToActionView = this.findViewById(R.id.call_to_action_view);
    }

    public void setNativeAd(final NativeAd nativeAd) {
        NativeAd.Image icon = nativeAd.getIcon();
        // The asset views are registered before adView.setNativeAd at the end, so the ad SDK knows
        // which views belong to the ad when it binds.
        adView.setHeadlineView(headlineView);
        adView.setIconView(iconView);
        adView.setCallToActionView(callToActionView);
        headlineView.setText(nativeAd.getHeadline());
        callToActionView.setText(nativeAd.getCallToAction());
        // getIcon can return null. In that case the icon is hidden with GONE, which also frees its
        // space in the layout.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.open_anim);
        // The listener is given both this view and the animation it is attached to.
        animation.setAnimationListener(new BannerAnimationListener(this, animation));
        callToActionView.startAnimation(animation);
        adView.setNativeAd(nativeAd);
    }
}
