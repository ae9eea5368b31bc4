/*
 * Stand-in for Credential Manager (androidx.credentials, served only as AARs; sign-in is not rebuilt): a sign-out request.
 */
package androidx.credentials;

public class ClearCredentialStateRequest {
}
