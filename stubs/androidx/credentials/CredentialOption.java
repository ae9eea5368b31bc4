/*
 * Stand-in for Credential Manager (androidx.credentials, served only as AARs; sign-in is not rebuilt): one kind of credential a request asks for.
 */
package androidx.credentials;

public abstract class CredentialOption {
}
