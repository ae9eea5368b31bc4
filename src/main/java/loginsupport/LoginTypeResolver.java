/*
 * The login types as numbers, 1 to n, the way LoginManager reads them: values(n) lists them and
 * ordinal turns one back into its index from 0 (0 Apple, 1 Facebook, 2 Google, 3 a fourth type).
 */
package loginsupport;

public abstract class LoginTypeResolver {

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}
