// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// the host one SDK part runs on; createHandler gives it a message thread of its own.
package engine;

import android.content.Context;
import android.os.Handler;


public class OralEvalEngine extends EvalHost {
    public OralEvalEngine(Context context, EvalConfig config) {
        super(context, config);
    }

    public Handler createHandler(String name, final MessageHandler callback) {
        return newHandler(name, msg -> {
            callback.handleMessage(msg);
            return true;
        });
    }
}
