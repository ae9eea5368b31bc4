/*
 * Hears how one requested load ended, by the position it was asked for: the waterfall's load
 * helpers report through it, and ClickPreloader's PreloadCallback implements it.
 */
package ads.waterfall;

public interface LoadCallback {
    void onLoadSuccess(int index);

    void onLoadFailed(int index, String error);
}
