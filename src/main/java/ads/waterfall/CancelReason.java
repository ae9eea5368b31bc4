/*
 * Names ClickPreloader's reasons for ending a preload, for its log lines.
 */
package ads.waterfall;

public abstract class CancelReason {

    public static String describe(int reason) {
        switch (reason) {
            case 1:
                return "INITIAL";
            case 2:
                return "SUCCESS";
            case 3:
                return "LAST_INDEX_FAILED";
            case 4:
                return "INTERRUPTED";
            case 5:
                return "TIMEOUT";
            default:
                return "UNKNOWN(" + reason + ")";
        }
    }
}
