/*
 * Stand-in for Google's User Messaging Platform (consent SDK), which is not served here: the dismissal listener of a consent form.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
