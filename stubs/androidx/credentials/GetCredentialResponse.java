/*
 * Stand-in for Credential Manager (androidx.credentials, served only as AARs; sign-in is not rebuilt): a sign-in's credential.
 */
package androidx.credentials;

public class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
