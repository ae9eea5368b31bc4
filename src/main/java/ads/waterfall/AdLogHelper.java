/*
 * Appends an index to a caller-owned StringBuilder and logs the whole text at debug level; the
 * builder keeps the appended index afterward.
 */
package ads.waterfall;

import android.util.Log;

public abstract class AdLogHelper {

    public static void appendAndLog(StringBuilder sb, int index, String logTag) {
        sb.append(index);
        Log.d(logTag, sb.toString());
    }
}
