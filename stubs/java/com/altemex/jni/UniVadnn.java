// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// the voice-activity detector, done on the frames' energy instead of the native library.
// deal() gives 1001 when no speech came within the lead time, a negative value on the first
// speech frame, a positive value once speech has been followed by the trailing silence, else 0.
package com.altemex.jni;

import android.content.Context;

public class UniVadnn {
    private static final int FRAME_MS = 10;
    private final int beforeMs;
    private final int afterMs;
    private int lowEnergy = 300;
    private int lowEnergyPenalty = 0;
    private boolean speaking;
    private int silentMs;
    private int waitedMs;

    public UniVadnn(Context context, int beforeMs, int afterMs) {
        this.beforeMs = beforeMs;
        this.afterMs = afterMs;
    }

    /** 4: energy (RMS) a frame needs to count as speech; 5: penalty added to it. */
    public void uniVadSetOption(int option, int value) {
        if (option == 4) lowEnergy = value;
        else if (option == 5) lowEnergyPenalty = value;
    }

    public int deal(byte[] frame) {
        double sum = 0;
        int n = frame.length / 2;
        for (int i = 0; i + 1 < frame.length; i += 2) {
            int s = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
            sum += (double) s * s;
        }
        boolean voiced = n > 0 && Math.sqrt(sum / n) >= lowEnergy + lowEnergyPenalty;
        if (!speaking) {
            if (voiced) {
                speaking = true;
                silentMs = 0;
                return -1;
            }
            waitedMs += FRAME_MS;
            return waitedMs >= beforeMs ? 1001 : 0;
        }
        silentMs = voiced ? 0 : silentMs + FRAME_MS;
        return silentMs >= afterMs ? 1 : 0;
    }

    public void release() {
        speaking = false;
        silentMs = 0;
        waitedMs = 0;
    }
}
