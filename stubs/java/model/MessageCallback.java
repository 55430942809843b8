// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// a handler thread's message receiver.
package model;

import android.os.Message;

public interface MessageCallback {
    void handleMessage(Message msg);
}
