/*
 * The GET side of PostResponseCallback: a reply is handled the same way.
 */
package app.remotedata;

public class GetResponseCallback extends PostResponseCallback {

    public GetResponseCallback(RemoteDataCallback callback, String path) {
        super(callback, path);
    }
}
