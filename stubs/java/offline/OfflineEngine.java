// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// the on-device scoring engine. There is no native engine here: after stop, poll() reports
// OfflineSDKError.NO_ENGINE instead of a result.
package offline;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineEngine {
    private boolean started;
    private boolean stopped;
    private int frames;

    public void start(String serviceType, String text) {
        started = true;
        stopped = false;
        frames = 0;
    }

    public void feed(List<?> opusFrames) {
        if (started && opusFrames != null) frames += opusFrames.size();
    }

    public void stop() {
        stopped = true;
    }

    public Map<String, Object> poll() {
        Map<String, Object> m = new HashMap<>();
        if (started && stopped) {
            m.put("error", IOralEvalSDK.OfflineSDKError.NO_ENGINE);
        }
        return m;
    }

    public void release() {
        started = false;
    }
}
