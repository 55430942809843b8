/*
 * Turns either a caller-supplied input stream or the device microphone into fixed 200 ms chunks of
 * 16 kHz 16-bit audio and hands each chunk to the Arbitrator as voice or Opus data. A state
 * machine driven by messages on a session handler runs the loop: start, initialize the source,
 * then alternate between waiting and reading until a stop, a read failure or an end condition. The
 * read loop and the optional voice activity detector decide when input ends. The stopped state
 * releases the source and reports either the recorded error or the end reason back to the
 * Arbitrator.
 */
package com.altemex.edu.oraleval.sdk.sep15.handlers;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.EventEnum;
import au.com.ds.ef.FlowBuilder;
import au.com.ds.ef.StateEnum;

import callback.EnterCallback;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.MapUtil;
import com.altemex.edu.oraleval.sdk.sep15.utils.SDKErrorException;
import com.altemex.jni.UniVadnn;

import core.EvalSession;
import core.MessageCallback;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

public class VoiceSource {
  public static VoiceSource instance;
  public static int readIntervalMs = 200;
  /**
   * 200 ms at 32000 bytes per second gives 200 * 32000 / 1000 = 6400 bytes per chunk, which the
   * VAD loop splits into 20 frames of 320 bytes.
   */
  public static int chunkSize = (readIntervalMs * 32000/*sample_rate: 16000 x sample_size: 16bits*/) / 1000;
  EasyFlow<Context> stateMachine;
  Handler handler;
  Context context;
  /**
   * Set once the machine reaches stopped or quit() is called; after that, queued handler messages
   * and external events are ignored.
   */
  boolean quit = false;
  boolean opus;
  UniVadnn vad;
  boolean vadTriggered;
  private int vadCounter;
  boolean voiceEnded = false;
  private int vadTimeoutMs = 2 * 1000;

  public VoiceSource(final EvalSession session, final InputStream input, final boolean opus) {
    Log.i("VoiceSource", "new " + VoiceSource.class.getSimpleName() + "@ t" + Thread.currentThread().getId() + " VadAfterMs = " + session
        .getConfig().getVadAfterMs() + " VadBeforeMs = " + session
        .getConfig().getVadBeforeMs());
    instance = this;
    this.opus = opus;
    handler = session.createHandler(VoiceSource.class.getSimpleName(), new MessageCallback() {
      @Override
      public void handleMessage(Message msg) {
        // A readTick scheduled before stopping can still arrive, so it is dropped here rather than
        // fed to a finished machine.
        if (quit) {
          LogBuffer.ONE.w("VoiceSource", "received message " + msg.what + " after handler stopped");
          return;
        }
        try {

          // Message 2 starts the machine and message 1 advances the read loop; all transitions
          // therefore run on the handler's thread.
          switch (msg.what) {
            case 1:
              context.trigger(Events.readTick);
              break;
            case 2:
              stateMachine.start(true, context);
              break;
            default:
              LogBuffer.ONE.e("VoiceSource", "unknown msg " + msg.what);
              break;
          }

        }
        catch (Exception e) {
          LogBuffer.ONE.e("VoiceSource", "process message " + msg.what, e);
        }

      }
    });

    context = new Context();

    // From reading, a readTick returns to initialized, which schedules the next delayed tick back
    // into reading, so the two states alternate once per chunk.
    stateMachine = FlowBuilder.from(States.endpoint).transit(
        FlowBuilder.on(Events.initOk).to(States.initialized).transit(
            FlowBuilder.on(Events.readTick).to(States.reading).transit(
                FlowBuilder.on(Events.readTick).to(States.initialized),
                FlowBuilder.on(Events.stop).finish(States.stopped),
                FlowBuilder.on(Events.readFail).finish(States.stopped)
            ),
            FlowBuilder.on(Events.stop).finish(States.stopped)
        ),
        FlowBuilder.on(Events.initFail).finish(States.stopped),
        FlowBuilder.on(Events.stop).finish(States.stopped)
    );

    stateMachine.whenEnter(States.endpoint, new EnterCallback<Context>() {
      @Override
      public void onEnter(Context ctx) throws Exception {
        LogBuffer.ONE.d("VoiceSource", "SM>>" + States.endpoint.toString());
        // A non-null input stream selects stream mode; null opens the microphone instead.
        SDKError initErr = ctx.init(input);
        if (initErr != null) {
          ctx._lastError = initErr;
          ctx.trigger(Events.initFail);
        }
        else {
          ctx.trigger(Events.initOk);
        }
        // The VAD is built only when enabled, and its timeout from the before-speech setting is
        // raised to at least 1000 ms, so 400 becomes 1000.
        if (session.getConfig().isVadEnable()) {
          vad = new UniVadnn(session.getContext().getApplicationContext(),
              session.getConfig().getVadBeforeMs(), session
              .getConfig().getVadAfterMs());
          vad.uniVadSetOption(4, session
              .getConfig().getLowEnergy());
          vad.uniVadSetOption(5, session
              .getConfig().getLowEnergyPenalty());
          vadTimeoutMs = session
              .getConfig().getVadBeforeMs();
          if (vadTimeoutMs < 1000) {
            vadTimeoutMs = 1000;
          }
          voiceEnded = false;
          vadCounter = 0;
        }
      }
    });

    stateMachine.whenEnter(States.initialized, new EnterCallback<Context>() {
      @Override
      public void onEnter(Context ctx) throws Exception {
        LogBuffer.ONE.d("VoiceSource", "SM>>" + States.initialized.toString());
        handler.sendEmptyMessageDelayed(1, ctx.getAudioProcessDelay());
      }
    });

    stateMachine.whenEnter(States.stopped, new EnterCallback<Context>() {
      @Override
      public void onEnter(Context ctx) throws Exception {
        LogBuffer.ONE.d("VoiceSource", "SM>>" + States.stopped.toString());
        // Setting quit before deinit stops any further tick from re-entering reading on a released
        // source.
        quit = true;
        ctx.deinit();
        // A stored error takes priority; otherwise the end reason is reported, which stays
        // UserAction unless a read or VAD path changed it.
        if (ctx._lastError != null) {
          Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exVoiceSourceError,
              MapUtil.toMap(ctx._lastError, "error"));
        }
        else {
          Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exVoiceSourceEnd,
              MapUtil.toMap(ctx._endReason, "reason"));
        }
      }
    });

    stateMachine.whenEnter(States.reading, new EnterCallback<Context>() {
      @Override
      public void onEnter(Context ctx) throws Exception {
        LogBuffer.ONE.d("VoiceSource", "SM>>" + States.reading.toString());
        try {
          byte[] bytes = new byte[chunkSize];
          boolean finished = ctx.read(bytes);
          // This immediate tick moves the machine back to initialized, which then waits out the
          // rest of the interval before the next read.
          handler.sendEmptyMessage(1);
          // Both branches publish the same map; only the event type differs, and the session id is
          // -1 in stream mode or when it could not be read.
          if (VoiceSource.instance.opus) {
            HashMap<String, Object> payload = MapUtil.toMap(bytes, "voiceData");
            payload.put("audioSessionId", context._audioSessionId);
            Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOpusData, payload);
            // The final chunk is still published before stopping, with its unread tail zero-filled
            // by read().
            if (finished) {
              context.setEndReason(IOralEvalSDK.EndReason.InputStreamEnd);
              ctx.trigger(Events.stop);
              return;
            }
          }
          else {
            HashMap<String, Object> payload = MapUtil.toMap(bytes, "voiceData");
            payload.put("audioSessionId", context._audioSessionId);
            Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exVoiceData, payload);
            if (finished) {
              context.setEndReason(IOralEvalSDK.EndReason.InputStreamEnd);
              ctx.trigger(Events.stop);
              return;
            }
          }

          // Any trailing bytes shorter than a full frame are not fed to the VAD.
          if (vad != null) {
            // feed the VAD in 320-byte frames (10 ms of 16 kHz 16-bit audio)
            for (int vadIndex = 0; (vadIndex + 1) * 320 <= bytes.length; vadIndex++) {
              byte[] vadData = new byte[320];
              System.arraycopy(bytes, vadIndex * 320, vadData, 0, 320);
              int vadResult = vad.deal(vadData);
              Log.d("VoiceSource", String.valueOf(vadResult));
              if (!voiceEnded) {
                // While voice has not ended, 1001 stops with NoVoice; a negative result switches
                // to the second phase, where any positive result stops with VoiceEnd.
                if (vadResult == 1001) {
                  context.setEndReason(IOralEvalSDK.EndReason.NoVoice);
                  LogBuffer.ONE.d("VoiceSource",
                      "SM>>" + IOralEvalSDK.EndReason.NoVoice.name());
                  ctx.trigger(Events.stop);
                  return;
                }
                else if (vadResult < 0) {
                  voiceEnded = true;
                  vadTriggered = false;
                  vadCounter = 0;
                  // The after-speech timeout is clamped to 20..6000 ms, so a setting of 8000
                  // becomes 6000 and 5 becomes 20.
                  vadTimeoutMs = session
                      .getConfig().getVadAfterMs();
                  if (vadTimeoutMs > 6000) {
                    vadTimeoutMs = 6000;
                  }
                  if (vadTimeoutMs < 20) {
                    vadTimeoutMs = 20;
                  }
                }
              }
              else {
                if (vadResult > 0) {
                  context.setEndReason(IOralEvalSDK.EndReason.VoiceEnd);
                  LogBuffer.ONE.d("VoiceSource",
                      "SM>>" + IOralEvalSDK.EndReason.VoiceEnd.name());
                  ctx.trigger(Events.stop);
                  return;
                }
              }
            }
          }
        }
        catch (SDKErrorException e) {
          // Read errors become readFail, which finishes in stopped and reports this error instead
          // of an end reason.
          ctx._lastError = e.sdkError();
          ctx.trigger(Events.readFail);
          LogBuffer.ONE.e("VoiceSource", "reading", e.sdkError().exp);
        }
      }
    });

    // Sent last so every enter callback is registered before the machine starts on the handler
    // thread.
    handler.sendEmptyMessage(2);
  }

  /**
   * Releases the source and the VAD directly, without going through the stopped state, so no end
   * or error event is sent from here.
   */
  public void quit() {
    LogBuffer.ONE.i("VoiceSource", "quit VoiceSource");
    quit = true;
    context.deinit();
    if (vad != null) {
      vad.release();
      vad = null;
    }
  }

  /**
   * Only stop is handled; safeTrigger is used because the machine may already be in a state with
   * no stop transition.
   */
  public void onEvent(Events event, HashMap<String, Object> payload) {

    if (quit) return;
    if (event.equals(Events.stop)) {
      LogBuffer.ONE.i("LJ", "VoiceSource stop");
      context.safeTrigger(Events.stop);
    }
  }

  public enum States implements StateEnum {
    endpoint, initialized, reading, stopped
  }

  public enum Events implements EventEnum {
    initOk, initFail, readTick, readFail, stop
  }

  static class Context extends StatefulContext {
    /**
     * Zero-filled source for padding; copying remain bytes from it requires that read buffers are
     * never longer than chunkSize.
     */
    static final byte[] EMPTY = new byte[chunkSize];
    InputStream _is;
    AudioRecord _ar;
    long _lastReadDoneTime;
    SDKError _lastError;
    private IOralEvalSDK.EndReason _endReason = IOralEvalSDK.EndReason.UserAction;
    int _audioSessionId = -1;

    Context() {
      super("cVoiceSource");
    }

    /**
     * Only one source is ever set, so releasing the stream or the recorder is enough; fields are
     * nulled so a second call does nothing.
     */
    void deinit() {
      if (_is != null) {
        try {
          _is.close();
        }
        catch (Exception e) {
        }
        _is = null;
      }
      else if (_ar != null) {
        try {
          _ar.stop();
        }
        catch (Exception e) {
        }
        try {
          _ar.release();
        }
        catch (Exception e) {
        }
        _ar = null;
      }
    }

    /**
     * Returns how long to wait until one interval has passed since the last full read, minus 10
     * ms; for example 50 ms elapsed gives 200 - 50 - 10 = 140 ms, and more than 200 ms elapsed
     * gives 0.
     */
    int getAudioProcessDelay() {
      long elapsed = System.currentTimeMillis() - _lastReadDoneTime;
      if (elapsed > readIntervalMs) {
        return 0;
      }
      else {
        return (int) (readIntervalMs - elapsed - 10);
      }
    }

    /**
     * Returns null on success or a Device error with code -1001 when the microphone cannot be
     * opened or started.
     */
    SDKError init(InputStream is) {
      if (is != null) {
        _is = is;
      }
      else {
        try {
          _ar = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
              16000, AudioFormat.CHANNEL_IN_MONO,
              AudioFormat.ENCODING_PCM_16BIT, 32000 /* bytes */);
          // Waits at most two 50 ms sleeps for the recorder to initialize; startRecording then
          // throws if it still is not ready, which maps to the error below.
          for (int i = 2; _ar.getState() != AudioRecord.STATE_INITIALIZED && i > 0; i--) {
            Thread.sleep(50);
          }

          _ar.startRecording();
          _audioSessionId = -1;

          try {
            // The session id is fetched by reflection for SDK 16 and later; if that fails it is
            // only logged and stays -1.
            if (_ar != null && android.os.Build.VERSION.SDK_INT >= 16) {
              Method m = _ar.getClass().getDeclaredMethod("getAudioSessionId");
              _audioSessionId = (Integer) m.invoke(
                  _ar);
            }
          }
          catch (Exception ex) {
            LogBuffer.ONE.e("VoiceSource", "getting audio session id", ex);
          }

        }
        catch (IllegalStateException e) {
          return new SDKError(SDKError.Category.Device, -1001, e);
        }
        catch (Exception e) {
          return new SDKError(SDKError.Category.Device, -1001, e);
        }
      }
      return null;
    }

    /**
     * Counts down microphone reads whose bytes are all zero; a read of zero or fewer bytes also
     * counts, since its check range is empty.
     */
    int allZeroAudioDataCheckCount = 5;

    /**
     * Fills the whole buffer, returning true only when the input stream ends, with the unread tail
     * zeroed; microphone problems are thrown as SDKErrorException.
     */
    boolean read(byte[] buf) throws SDKErrorException {
      int remain = buf.length;
      while (remain > 0) {
        int readed = 0;
        if (_is != null) {
          try {
            readed = _is.read(buf, buf.length - remain, remain);
          }
          catch (IOException e) {
            throw new SDKErrorException(new SDKError(SDKError.Category.Device, -1002, e));
          }
          if (readed <= 0) {
            LogBuffer.ONE.i("VoiceSource", "input voice stream ended with read return " + readed);
            System.arraycopy(EMPTY, 0, buf, buf.length - remain, remain);
            return true;
          }
        }
        else {
          try {
            readed = _ar.read(buf, buf.length - remain, remain);

            if (readed <= 0) {
              // Starting from 3, the first two failed reads only warn and the third throws.
              if (readFailedCheckCount > 0) {
                readFailedCheckCount--;
              }
              if (readFailedCheckCount <= 0) {
                throw new SDKErrorException(new SDKError(SDKError.Category.Device, -1001,
                    new RuntimeException("read returns " + readed)));
              }
              else {
                LogBuffer.ONE.w("VoiceSource", "read returns " + readed +
                    " time -" + readFailedCheckCount);
                if (readed == AudioRecord.ERROR_INVALID_OPERATION) {
                  int state = _ar.getState();
                  LogBuffer.ONE.w("VoiceSource", "audio record status:" + state);
                  int recordingState = _ar.getRecordingState();
                  LogBuffer.ONE.w("VoiceSource", "is audio recording?"
                      + (recordingState == AudioRecord.RECORDSTATE_RECORDING));
                }
                System.arraycopy(EMPTY, 0, buf, buf.length - remain, remain);
              }
            }

            if (allZeroAudioDataCheckCount > 0) {
              boolean allZero = true;
              for (int i = buf.length - remain; i < buf.length - remain + readed; i++) {
                if (buf[i] != 0) {
                  allZero = false;
                  break;
                }
              }
              if (allZero) {
                allZeroAudioDataCheckCount--;
                // The fifth all-zero read throws; the first read containing a non-zero byte sets
                // the counter to -1 and disables the check for good.
                if (allZeroAudioDataCheckCount == 0) {
                  throw new SDKErrorException(new SDKError(SDKError.Category.Device, -1001,
                      new RuntimeException("all zero data from microphone")));
                }
              }
              else {
                allZeroAudioDataCheckCount = -1;
              }
            }
          }
          catch (SDKErrorException e) {
            throw e;
          }
          catch (Exception e) {
            throw new SDKErrorException(new SDKError(SDKError.Category.Device, -1001, e));
          }
        }
        // A failed microphone read is counted above and the rest of the buffer is zero-filled; only a positive
        // count shrinks remain.
        if (readed > 0) {
          remain -= readed;
        }
      }

      // Recorded only after a full buffer so getAudioProcessDelay measures from the last complete
      // chunk.
      _lastReadDoneTime = System.currentTimeMillis();
      return false;
    }

    int readFailedCheckCount = 3;

    public void setEndReason(IOralEvalSDK.EndReason endReason) {
      _endReason = endReason;
    }
  }
}
