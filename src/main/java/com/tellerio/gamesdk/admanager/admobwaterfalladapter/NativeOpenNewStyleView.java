/*
 * Binds a Google Mobile Ads NativeAd to the layout inflated into this FrameLayout. onFinishInflate
 * looks up the child views once by id and caches them in public fields. setNativeAd then registers
 * each view as an asset on the NativeAdView, and fills or hides it depending on whether the ad
 * supplies that asset. It then starts the call-to-action animation and binds the ad last, so it
 * has an effect only after inflation.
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

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.tellerio.gamesdk.R;

import ads.waterfall.OpenNewStyleAnimationListener;

public class NativeOpenNewStyleView extends FrameLayout {
    /**
     * Each field stays null until onFinishInflate runs, and stays null afterwards when the layout
     * has no view with the matching id.
     */
    public NativeAdView adView;
    public TextView headlineView;
    public TextView bodyView;
    public ImageView iconView;
    public ImageView secondaryIconView;
    public MediaView mediaView;
    public TextView callToActionView;
    public View callToActionContainer;

    public NativeOpenNewStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        adView = this.findViewById(R.id.ad_view);
        headlineView = this.findViewById(R.id.headline_view);
        bodyView = this.findViewById(R.id.body_view);
        iconView = this.findViewById(R.id.icon_view);
        secondaryIconView = this.findViewById(R.id.secondary_icon_view);
        mediaView = this.findViewById(R.id.media_view);
        callToActionView = this.findViewById(R.id.call_to_action_view);
        callToActionContainer = this.findViewById(R.id.call_to_action_container);
    }

    public void setNativeAd(final NativeAd nativeAd) {
        // With no NativeAdView there is nothing to register assets on, so a call before inflation
        // or with no ad leaves the view untouched.
        if (nativeAd == null || adView == null) {
            return;
        }

        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String callToAction = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();

        // Registration comes before the text check, so the view is the headline asset even when
        // hidden; headlineView and bodyView are used without null checks, so the layout must
        // provide them.
        adView.setHeadlineView(headlineView);
        if (headline != null) {
            headlineView.setText(headline);
            headlineView.setVisibility(View.VISIBLE);
        } else {
            headlineView.setVisibility(View.GONE);
        }

        adView.setBodyView(bodyView);
        if (body != null) {
            bodyView.setText(body);
            bodyView.setVisibility(View.VISIBLE);
        } else {
            bodyView.setVisibility(View.GONE);
        }

        adView.setIconView(iconView);
        // Both icon views show the same drawable, but only iconView is registered as the icon
        // asset.
        if (icon != null) {
            if (iconView != null) {
                iconView.setImageDrawable(icon.getDrawable());
                iconView.setVisibility(View.VISIBLE);
            }
            if (secondaryIconView != null) {
                secondaryIconView.setImageDrawable(icon.getDrawable());
                secondaryIconView.setVisibility(View.VISIBLE);
            }
        } else {
            if (iconView!=null) {
                iconView.setVisibility(View.GONE);
            }
            if (secondaryIconView!=null) {
                secondaryIconView.setVisibility(View.GONE);
            }
        }

        // The container wins when present, so taps anywhere on it count as call-to-action clicks;
        // without one the text view itself is registered.
        adView.setCallToActionView(callToActionContainer != null ? callToActionContainer : callToActionView);
        if (callToAction != null) {
            if (callToActionView != null) {
                callToActionView.setText(callToAction);
                callToActionView.setVisibility(View.VISIBLE);
            }
            if (callToActionContainer != null) {
                callToActionContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (callToActionView != null) {
                callToActionView.setVisibility(View.GONE);
            }
            if (callToActionContainer != null) {
                callToActionContainer.setVisibility(View.GONE);
            }
        }
        adView.setMediaView(mediaView);
        MediaContent mediaContent = nativeAd.getMediaContent();
        // The media view is registered either way, but content is applied only when the ad has
        // some.
        if (mediaContent != null) {
            mediaView.setMediaContent(mediaContent);
        }
        // A fresh animation is loaded on every call, and its listener is given this view and the
        // animation it is attached to.
        if(callToActionView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.open_anim);
            OpenNewStyleAnimationListener animationListener = new OpenNewStyleAnimationListener(this, animation);
            animation.setAnimationListener(animationListener);
            callToActionView.startAnimation(animation);
        }
        // Binding comes last so every asset view above is already registered and filled when the
        // ad is attached.
        adView.setNativeAd(nativeAd);
    }
}
