/*
 * Stand-in for the ThinkingData analytics SDK, which is not served here: the SDK's configuration.
 */
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    public enum TDMode { NORMAL, DEBUG }

    public final String appId;
    public final String serverUrl;
    TDMode mode = TDMode.NORMAL;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }

    public void setMode(TDMode mode) {
        this.mode = mode;
    }
}
