// Stand-in for the reading pen SDK's network part (sdk.dk.sw.swblesdk.net, shipped only inside the vendor
// SDK): the vendor server's program lookup, pen registration and statistics upload, asked of the one
// server the app is pointed at (AppConfig.baseUrl) under /pen-sdk.
package sdk.dk.sw.swblesdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sends requests off the main thread and calls the callback back on it. */
public class OkHttpHelper {
    private static OkHttpHelper instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpHelper();
        }
        return instance;
    }

    public <T> void get(String url, OkHttpBaseCallback<T> callback) {
        send(new Request.Builder().url(url).get().build(), callback);
    }

    public <T> void post(String url, Map<String, String> params, OkHttpBaseCallback<T> callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    private <T> void send(final Request request, final OkHttpBaseCallback<T> callback) {
        callback.onRequestBefore();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(request, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        mainHandler.post(() -> callback.onError(response, response.code(), null));
                        return;
                    }
                    T value = gson.fromJson(text, bodyType(callback));
                    mainHandler.post(() -> callback.onSuccess(response, value));
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onError(response, response.code(), e));
                }
            }
        });
    }

    private static Type bodyType(OkHttpBaseCallback<?> callback) {
        Type type = callback.getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }
}
