// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// the hub the handlers report to. Audio chunks go into Store.instance.opus for the scoring
// handlers; every event is handed to the listener set by whoever runs the evaluation.
package com.altemex.edu.oraleval.sdk.sep15.handlers;

import com.altemex.edu.oraleval.sdk.sep15.utils.Store;

import java.util.HashMap;

public class Arbitrator {
    public static Arbitrator instance = new Arbitrator();

    public enum ExternalEvents {
        exVoiceData, exOpusData, exVoiceSourceEnd, exVoiceSourceError,
        exOnlineHttpResult, exOnlineHttpError,
        exOnlinePrivResult, exOnlinePrivError_dns, exOnlinePrivError_conn, exOnlinePrivError_other,
        exOfflineResult, exOfflineError, exCancel
    }

    public interface Listener {
        void onEvent(ExternalEvents event, HashMap<String, Object> params);
    }

    public static class SessionInfo {
        private volatile String host;
        private volatile String sid;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getSID() {
            return sid;
        }

        public void setSID(String sid) {
            this.sid = sid;
        }
    }

    private final SessionInfo session = new SessionInfo();
    private volatile Listener listener;

    public SessionInfo getSession() {
        return session;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Stops handing events to {@code listener} if it is still the one set. */
    public synchronized void removeListener(Listener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void onExternalEvent(ExternalEvents event, HashMap<String, Object> params) {
        if (event == ExternalEvents.exVoiceData || event == ExternalEvents.exOpusData) {
            Object data = params == null ? null : params.get("voiceData");
            if (data instanceof byte[]) Store.instance.opus.add((byte[]) data);
        }
        Listener l = listener;
        if (l != null) l.onEvent(event, params);
    }
}
