// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// what every SDK part runs on: its settings, the device it runs on, and one message thread per
// handler name.
package engine;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvalHost {
    private final Context context;
    private final EvalConfig config;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<HandlerThread> threads = new ArrayList<>();

    public EvalHost(Context context, EvalConfig config) {
        this.context = context;
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    public EvalConfig getConfig() {
        return config;
    }

    public EvalConfig getParams() {
        return config;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getDeviceID() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getClientId() {
        return context.getPackageName() + ":" + getDeviceID();
    }

    protected synchronized Handler newHandler(String name, final Handler.Callback callback) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        Handler handler = new Handler(thread.getLooper(), callback);
        threads.add(thread);
        handlers.put(name, handler);
        return handler;
    }

    /** The message thread made for the part named {@code name}, to run work in step with it. */
    public synchronized Handler handler(String name) {
        return handlers.get(name);
    }

    /** Ends every message thread of this host once what is queued has run. */
    public synchronized void quit() {
        for (HandlerThread thread : threads) {
            thread.quitSafely();
        }
    }
}
