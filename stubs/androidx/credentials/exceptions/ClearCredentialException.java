/*
 * Stand-in for Credential Manager (androidx.credentials, served only as AARs; sign-in is not rebuilt): a failed sign-out.
 */
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    public ClearCredentialException(String message) {
        super(message);
    }
}
