/*
 * Names the banner manager's current ad types for its log lines.
 */
package ads.waterfall;

public abstract class AdTypeNames {

    public static String getAdTypeName(int currentAdType) {
        switch (currentAdType) {
            case 1:
                return "NONE";
            case 2:
                return "NATIVE";
            case 3:
                return "STANDARD";
            default:
                return "UNKNOWN(" + currentAdType + ")";
        }
    }
}
