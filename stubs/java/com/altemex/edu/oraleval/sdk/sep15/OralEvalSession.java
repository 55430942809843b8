// Stand-in for the oral-evaluation SDK's engine (no public registry serves it; the scoring server
// can't be had): records 16 kHz mono PCM through AudioRecord, reports start, volume and audio,
// and on stop scores the recording against the reference text on this device. The score comes
// from the recording (how much of it is voiced, how long the voiced part is for the text, how
// even it is), never a fixed value. The recording is kept as a WAV file whose path is the url.
package com.altemex.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OralEvalSession implements IOralEvalSDK {
    public static final int SAMPLE_RATE = 16000;
    /** 200 ms of 16-bit mono samples. */
    private static final int CHUNK_BYTES = SAMPLE_RATE * 2 / 5;
    /** Chunks whose RMS is above this count as voiced. */
    private static final double VOICE_RMS = 400;
    /** Expected speaking time per character of the reference text. */
    private static final double SECONDS_PER_CHAR = 0.3;

    private final Context context;
    private final String text;
    private final ICallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private final List<Double> chunkRms = new ArrayList<>();
    private volatile boolean running;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private Thread thread;

    public OralEvalSession(Context context, String text, ICallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.text = text == null ? "" : text;
        this.callback = callback;
    }

    public void start() {
        int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuf, CHUNK_BYTES * 5));
        } catch (RuntimeException e) {
            fail(new SDKError(SDKError.Category.Device, -1001, e));
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            fail(new SDKError(SDKError.Category.Device, -1001, new IllegalStateException("recorder not initialized")));
            return;
        }
        running = true;
        final int sessionId = record.getAudioSessionId();
        thread = new Thread(() -> record(record, sessionId), "OralEvalSession");
        thread.start();
    }

    private void record(AudioRecord record, int sessionId) {
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            record.release();
            fail(new SDKError(SDKError.Category.Device, -1002, e));
            return;
        }
        main.post(() -> {
            callback.onStart(this, sessionId);
            callback.onStartOralEval();
        });
        byte[] buf = new byte[CHUNK_BYTES];
        while (running) {
            int read = 0;
            while (running && read < buf.length) {
                int n = record.read(buf, read, buf.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
                if (n == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
            }
            if (read <= 0) {
                continue;
            }
            final byte[] chunk = new byte[read];
            System.arraycopy(buf, 0, chunk, 0, read);
            pcm.write(chunk, 0, read);
            double rms = rms(chunk);
            chunkRms.add(rms);
            final int volume = volumeOf(rms);
            main.post(() -> {
                if (cancelled) return;
                callback.onAudioData(this, chunk, 0, chunk.length);
                callback.onVolume(this, volume);
            });
        }
        try {
            record.stop();
        } catch (IllegalStateException ignored) {
            // never started
        }
        record.release();
        if (cancelled) {
            return;
        }
        String url = saveWav(pcm.toByteArray());
        final String result = score();
        final EndReason reason = voicedCount() == 0 ? EndReason.NoVoice : EndReason.UserAction;
        final String audioUrl = url;
        main.post(() -> {
            finished = true;
            callback.onStop(this, result, true, audioUrl, reason);
        });
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void cancel() {
        if (finished || cancelled) return;
        cancelled = true;
        running = false;
        main.post(callback::onCancel);
    }

    private void fail(SDKError error) {
        finished = true;
        main.post(() -> callback.onError(this, error, null));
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

    private int voicedCount() {
        int n = 0;
        for (double r : chunkRms) {
            if (r >= VOICE_RMS) n++;
        }
        return n;
    }

    private static int countChars(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetterOrDigit(s.charAt(i))) n++;
        }
        return n;
    }

    /**
     * Each text line gets a share of the recording by its length. A line's pronunciation is the
     * voiced part of its share; its fluency falls with the silent gaps inside the voiced span and
     * with speaking much faster or slower than expected for the text.
     */
    String score() {
        String[] rawLines = text.split("\n");
        List<String> lines = new ArrayList<>();
        for (String l : rawLines) {
            if (countChars(l) > 0) lines.add(l.trim());
        }
        if (lines.isEmpty()) lines.add(text.trim());
        int totalChars = 0;
        for (String l : lines) totalChars += Math.max(1, countChars(l));

        int first = -1;
        int last = -1;
        for (int i = 0; i < chunkRms.size(); i++) {
            if (chunkRms.get(i) >= VOICE_RMS) {
                if (first < 0) first = i;
                last = i;
            }
        }
        JSONArray lineArray = new JSONArray();
        double pronSum = 0;
        double fluSum = 0;
        int span = first < 0 ? 0 : last - first + 1;
        int start = Math.max(first, 0);
        double pos = start;
        for (String line : lines) {
            int chars = Math.max(1, countChars(line));
            double share = span * (double) chars / totalChars;
            int from = (int) Math.round(pos);
            int to = (int) Math.round(pos + share);
            pos += share;
            int voiced = 0;
            for (int i = from; i < to && i < chunkRms.size(); i++) {
                if (chunkRms.get(i) >= VOICE_RMS) voiced++;
            }
            int len = Math.max(0, to - from);
            double pronunciation = len == 0 ? 0 : 100.0 * voiced / len;
            double expectedChunks = chars * SECONDS_PER_CHAR * 5;
            double pace = len == 0 ? 0 : Math.min(len, expectedChunks) / Math.max(len, expectedChunks);
            double fluency = len == 0 ? 0 : 100.0 * pace * (0.5 + 0.5 * voiced / len);
            pronSum += pronunciation;
            fluSum += fluency;
            try {
                JSONObject o = new JSONObject();
                o.put("text", line);
                o.put("pronunciation", round2(pronunciation));
                o.put("fluency", round2(fluency));
                o.put("score", round2((pronunciation + fluency) / 2));
                lineArray.put(o);
            } catch (JSONException ignored) {
                // values are finite numbers
            }
        }
        double pron = pronSum / lines.size();
        double flu = fluSum / lines.size();
        JSONObject result = new JSONObject();
        try {
            result.put("score", round2(0.6 * pron + 0.4 * flu));
            result.put("pronunciation", round2(pron));
            result.put("fluency", round2(flu));
            result.put("lines", lineArray);
        } catch (JSONException ignored) {
            // values are finite numbers
        }
        return result.toString();
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private String saveWav(byte[] data) {
        File dir = new File(context.getCacheDir(), "oraleval");
        if (!dir.exists() && !dir.mkdirs()) return null;
        File file = new File(dir, UUID.randomUUID() + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wavHeader(data.length));
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] wavHeader(int dataLen) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLen);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        h[32] = 2;
        h[34] = 16;
        putAscii(h, 36, "data");
        putInt(h, 40, dataLen);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) b[off + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
