/*
 * Callback interface with one no-argument method for a display notice.
 */
package ads.waterfall;

public interface DisplayCallback {
    void onDisplayed();
}
