/*
 * Stand-in for the Facebook SDK (served only as AARs that Maven puts on no class path; sign-in is not rebuilt): a failed Facebook operation.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
