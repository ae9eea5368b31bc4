/*
 * Appends an int to the given builder, which keeps it, then logs the whole builder at debug level.
 */
package ads.waterfall;

import android.util.Log;

public abstract class LogHelper {
    public static void appendAndLog(StringBuilder sb, int value, String tag) {
        sb.append(value);
        Log.d(tag, sb.toString());
    }
}
