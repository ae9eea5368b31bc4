/*
 * The view ids the ad views look up, from the layouts in res/layout.
 */
package waterfall.banner;

import com.tellerio.gamesdk.R;

public abstract class ViewIds {
    public static final int AD_VIEW = R.id.ad_view;
    public static final int CLOSE_BUTTON = R.id.close_button;

    // NativeOpenView
    public static final int HEADLINE_TEXT_VIEW = R.id.headline_text_view;
    public static final int STORE_TEXT_VIEW = R.id.store_text_view;
    public static final int BODY_TEXT_VIEW = R.id.body_text_view;
    public static final int RATING_BAR_VIEW = R.id.rating_bar_view;
    public static final int CALL_TO_ACTION_BUTTON = R.id.call_to_action_button;
    public static final int ICON_IMAGE_VIEW = R.id.icon_image_view;
    public static final int OPEN_MEDIA_VIEW = R.id.open_media_view;
    public static final int STORE_VIEW = R.id.store_view;

    // NativeOpenNewStyleView and NativeBannerView
    public static final int HEADLINE_VIEW = R.id.headline_view;
    public static final int BODY_VIEW = R.id.body_view;
    public static final int ICON_VIEW = R.id.icon_view;
    public static final int SECONDARY_ICON_VIEW = R.id.secondary_icon_view;
    public static final int MEDIA_VIEW = R.id.media_view;
    public static final int CALL_TO_ACTION_VIEW = R.id.call_to_action_view;
    public static final int CALL_TO_ACTION_CONTAINER = R.id.call_to_action_container;

    // native banner layout
    public static final int nativeBannerView = R.id.native_banner_view;
    public static final int nativeBannerContainer = R.id.native_banner_container;
}
