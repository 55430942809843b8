// Stand-in for the reading pen SDK's network part (sdk.dk.sw.swblesdk.net, shipped only inside the vendor
// SDK): the vendor server's program lookup, pen registration and statistics upload, asked of the one
// server the app is pointed at (AppConfig.baseUrl) under /pen-sdk.
package sdk.dk.sw.swblesdk.net;

import okhttp3.Request;
import okhttp3.Response;

/** T is the type the response body's JSON is read into. */
public abstract class OkHttpBaseCallback<T> {
    public abstract void onRequestBefore();

    public abstract void onFailure(Request request, Exception e);

    public abstract void onSuccess(Response response, T t);

    public abstract void onError(Response response, int errorCode, Exception e);
}
