package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Small mono 16-bit PCM WAV files (a plain tone) for the audio the server hands out. */
final class Wav {
    static final int RATE = 8000;

    private Wav() {
    }

    static byte[] tone(int millis, double hz) {
        int samples = RATE * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE)));
        }
        return b.array();
    }

    /** Length in ms of a WAV written by {@link #tone}, or of samples of that format. */
    static long millis(byte[] wav) {
        return (wav.length - 44) * 1000L / (RATE * 2);
    }
}
