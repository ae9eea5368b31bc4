/*
 * The layouts the ad libraries inflate.
 */
package waterfall.banner;

import com.tellerio.gamesdk.R;

public abstract class LayoutIds {
    public static final int nativeBannerLayout = R.layout.native_banner_layout;
    public static final int nativeOpenLayout = R.layout.native_open_view;
    public static final int nativeOpenNewStyleLayout = R.layout.native_open_new_style_view;
}
