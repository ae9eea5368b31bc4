/*
 * Binds a Google Mobile Ads NativeAd to an open-style layout with headline, body, icon, media, a
 * store or advertiser label and a call-to-action button. onFinishInflate caches the child views
 * and disables the rating bar. setNativeAd registers those views with the NativeAdView, picks
 * which label to show, animates the button and binds the ad last. It must follow inflation and
 * needs a non-null ad, as neither is checked.
 */
package com.tellerio.gamesdk.admanager.admobwaterfalladapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.tellerio.gamesdk.R;

import ads.waterfall.OpenViewAnimationListener;

public class NativeOpenView extends FrameLayout {
    public NativeAdView adView;
    public TextView headlineView;
    public RatingBar ratingBar;
    public TextView storeText;
    public TextView bodyView;
    public Button callToActionButton;
    public ImageView iconView;
    public MediaView mediaView;
    public ConstraintLayout storeView;

    public NativeOpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        adView = this.findViewById(R.id.ad_view);
        headlineView = this.findViewById(R.id.headline_text_view);
        storeText = this.findViewById(R.id.store_text_view);
        bodyView = this.findViewById(R.id.body_text_view);
        ratingBar = this.findViewById(R.id.rating_bar_view);
        // Disabling keeps the bar display-only so the user cannot change the rating; the call also
        // needs the layout to contain the bar.
        ratingBar.setEnabled(false);
        callToActionButton = this.findViewById(R.id.call_to_action_button);
        iconView = this.findViewById(R.id.icon_image_view);
        mediaView = this.findViewById(R.id.open_media_view);
        storeView = this.findViewById(R.id.store_view);
    }

    public void setNativeAd(final NativeAd nativeAd) {
        final String store = nativeAd.getStore();
        final String advertiser = nativeAd.getAdvertiser();
        final String headline = nativeAd.getHeadline();
        final String body = nativeAd.getBody();
        final String callToAction = nativeAd.getCallToAction();
        final Double starRating = nativeAd.getStarRating();
        final NativeAd.Image icon = nativeAd.getIcon();

        adView.setCallToActionView(callToActionButton);
        adView.setHeadlineView(headlineView);
        adView.setMediaView(mediaView);
        // The empty label is the fallback: when neither store nor advertiser is usable, storeText
        // shows an empty string and storeView is registered as neither asset.
        String storeLabel = "";
        storeText.setVisibility(View.VISIBLE);
        // The store wins only when the advertiser is empty, and storeView is registered to match;
        // for example store "S" with advertiser "" gives label "S", while store "S" with
        // advertiser "A" gives "A".
        if (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)) {
            storeLabel = store;
            adView.setStoreView(storeView);
        } else if (!TextUtils.isEmpty(advertiser)) {
            storeLabel = advertiser;
            adView.setAdvertiserView(storeView);
        }
        headlineView.setText(headline);
        callToActionButton.setText(callToAction);
        // A positive rating shows it in ratingBar, registered as the star-rating asset, in place
        // of storeText. A null or zero rating shows the chosen label in storeText instead, and
        // hides the bar.
        if (starRating != null && starRating > 0) {
            storeText.setVisibility(View.GONE);
            ratingBar.setRating(starRating.floatValue());
            ratingBar.setVisibility(View.VISIBLE);
            adView.setStarRatingView(ratingBar);
        } else {
            storeText.setText(storeLabel);
            storeText.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        }

        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }
        // The body is registered only when the layout has a body view, so layouts without one
        // still bind.
        if (bodyView != null) {
            bodyView.setText(body);
            adView.setBodyView(bodyView);
        }

        // Apply the media content.
        MediaContent mediaContent = nativeAd.getMediaContent();
        // Only video content is pushed to the media view here; image-only media content is not set
        // by this code.
        if (mediaContent != null && mediaContent.hasVideoContent()) {
            mediaView.setMediaContent(mediaContent);
        }
        // Each call loads a new animation and hands its listener this view and that animation
        // instance.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.open_anim);
        OpenViewAnimationListener animationListener = new OpenViewAnimationListener(this, animation);
        animation.setAnimationListener(animationListener);
        callToActionButton.startAnimation(animation);
        // Call the NativeAdView's setNativeAd method to register the
        // NativeAdObject to use for ad tracking and to populate the ad views.
        adView.setNativeAd(nativeAd);
    }
}
