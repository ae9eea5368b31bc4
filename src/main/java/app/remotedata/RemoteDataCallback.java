/*
 * Receives the outcome of one signed group, property or chat request: success, the HTTP status or
 * API code, and the Base64 of the reply's data.
 */
package app.remotedata;

public interface RemoteDataCallback {
    void onResult(boolean success, int code, byte[] data);
}
