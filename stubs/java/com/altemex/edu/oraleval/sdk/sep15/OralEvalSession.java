// Stand-in for the oral-evaluation SDK's session (no public registry serves it; the scoring server
// can't be had): runs one evaluation on the SDK's own handlers. VoiceSource records 16 kHz mono PCM
// through AudioRecord and hands each chunk to the Arbitrator; OnlineHTTP sends the audio with the
// reference text to the scoring service at {@code host} and fetches its result. This class turns the
// Arbitrator's events into the app's callbacks, on the main thread.
package com.altemex.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.altemex.edu.oraleval.sdk.sep15.handlers.Arbitrator;
import com.altemex.edu.oraleval.sdk.sep15.handlers.OnlineHTTP;
import com.altemex.edu.oraleval.sdk.sep15.handlers.VoiceSource;
import com.altemex.edu.oraleval.sdk.sep15.utils.Store;

import java.util.HashMap;

import core.EvalSession;
import engine.EvalClient;
import engine.EvalConfig;

public class OralEvalSession implements IOralEvalSDK, Arbitrator.Listener {
    private final Context context;
    private final String text;
    private final String host;
    private final ICallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private EvalSession voiceHost;
    private EvalClient httpHost;
    private VoiceSource voice;
    private OnlineHTTP http;
    private volatile boolean started;
    private volatile boolean finished;
    private volatile EndReason reason = EndReason.UserAction;

    public OralEvalSession(Context context, String text, String host, ICallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.text = text == null ? "" : text;
        this.host = host;
        this.callback = callback;
    }

    public void start() {
        EvalConfig config = new EvalConfig();
        config.setOralText(text);
        config.setAppKey(context.getPackageName());
        config.setServiceType("cn.sent.score");
        Store.instance.opus.clear();
        Arbitrator.instance.setListener(this);
        voiceHost = new EvalSession(context, config);
        httpHost = new EvalClient(context, config);
        voice = new VoiceSource(voiceHost, null, false);
        http = new OnlineHTTP(httpHost, host);
    }

    @Override
    public void stop() {
        Handler h = voiceHost.handler(VoiceSource.class.getSimpleName());
        h.post(() -> voice.onEvent(VoiceSource.Events.stop, null));
    }

    @Override
    public void cancel() {
        if (finished) return;
        finished = true;
        voiceHost.handler(VoiceSource.class.getSimpleName()).post(voice::quit);
        httpHost.handler(OnlineHTTP.class.getSimpleName()).post(http::release);
        end();
        main.post(callback::onCancel);
    }

    @Override
    public void onEvent(Arbitrator.ExternalEvents event, HashMap<String, Object> params) {
        if (finished) return;
        switch (event) {
            case exVoiceData:
            case exOpusData: {
                final byte[] chunk = (byte[]) params.get("voiceData");
                final int sessionId = (Integer) params.get("audioSessionId");
                final boolean first = !started;
                started = true;
                final int volume = volumeOf(rms(chunk));
                main.post(() -> {
                    if (finished) return;
                    if (first) {
                        callback.onStart(this, sessionId);
                        callback.onStartOralEval();
                    }
                    callback.onAudioData(this, chunk, 0, chunk.length);
                    callback.onVolume(this, volume);
                });
                break;
            }
            case exVoiceSourceEnd:
                reason = (EndReason) params.get("reason");
                http.handleExternalEvent(OnlineHTTP.ExternalEvents.eGetResult, null);
                break;
            case exVoiceSourceError:
                http.release();
                fail((SDKError) params.get("error"));
                break;
            case exOnlineHttpResult: {
                final String result = (String) params.get("result");
                if (result == null) break;
                final String url = (String) params.get("url");
                finished = true;
                end();
                main.post(() -> callback.onStop(this, result, true, url, reason));
                break;
            }
            case exOnlineHttpError:
                voice.quit();
                fail((SDKError) params.get("error"));
                break;
            default:
                break;
        }
    }

    private void fail(SDKError error) {
        finished = true;
        end();
        main.post(() -> callback.onError(this, error, null));
    }

    private void end() {
        Arbitrator.instance.removeListener(this);
        voiceHost.quit();
        httpHost.quit();
    }

    private static double rms(byte[] chunk) {
        int samples = chunk.length / 2;
        if (samples == 0) return 0;
        double sum = 0;
        for (int i = 0; i + 1 < chunk.length; i += 2) {
            int s = (short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8));
            sum += (double) s * s;
        }
        return Math.sqrt(sum / samples);
    }

    /** 0 for silence up to 100 for full scale, on a decibel scale. */
    private static int volumeOf(double rms) {
        if (rms < 1) return 0;
        double db = 20 * Math.log10(rms / 32768.0);
        return (int) Math.max(0, Math.min(100, Math.round((db + 60) * 100 / 60)));
    }
}
