/*
 * Stand-in for the Facebook SDK (served only as AARs that Maven puts on no class path; sign-in is not rebuilt): the receiver of a login's outcome.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}
