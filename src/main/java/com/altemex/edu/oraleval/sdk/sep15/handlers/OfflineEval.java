/*
 * Runs one offline evaluation on a handler thread under a three-state EasyFlow machine. Entering
 * running starts the offline engine and a 200 ms loop that feeds newly stored opus frames. An
 * eGetResult external event moves the machine to waittingResult, which sends the remaining frames,
 * stops the engine and polls for a result every 50 ms. An error, a result or an exhausted poll
 * budget ends in stopped, which reports the outcome to Arbitrator.instance. The handler callback,
 * the enter handlers and the external calls share the Context and the stopped flag.
 */
package com.altemex.edu.oraleval.sdk.sep15.handlers;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.EventEnum;
import au.com.ds.ef.FlowBuilder;
import au.com.ds.ef.StateEnum;
import au.com.ds.ef.Transition;

import callback.EnterHandler;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.MapUtil;
import com.altemex.edu.oraleval.sdk.sep15.utils.Store;

import model.EvalModel;
import model.MessageCallback;
import offline.OfflineEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfflineEval {
    public enum States implements StateEnum {
        running,
        waittingResult,
        stopped
    }

    public enum Events implements EventEnum {
        error,
        getResult,
        gotResult
    }

    public enum ExternalEvents {
        eGetResult
    }

    /**
     * Set when stopped is entered or by shutdown; once true, queued handler messages and external
     * events are ignored.
     */
    boolean stopped = false;
    EasyFlow<Context> stateMachine;

    Handler handler;

    private static final int checkResultEvent = 5;
    private static final int sendVoiceEvent = 6;

    /**
     * The handler is built before the Context, but the callback reads context only when a message
     * arrives. The first message is posted by the running enter handler, after context has been
     * assigned.
     */
    public OfflineEval(final EvalModel model) {
        Log.i("OfflineEngine", "new " + OfflineEval.class.getSimpleName() + "@ t" + Thread.currentThread().getId());
        instance = this;
        handler = model.createHandler(OfflineEval.class.getSimpleName(), new MessageCallback() {

            @Override
            public void handleMessage(final Message msg) {
                if (stopped) {
                    LogBuffer.ONE.w("OfflineEngine", "received message " + msg.what + " after handler stopped");
                    return;
                }
                switch (msg.what) {
                    case checkResultEvent:
                        // checkError polls the engine first and may store a result, so the result
                        // test below sees what that poll delivered.
                        if (context.checkError()) {
                            context.safeTrigger(Events.error);
                        } else if (!TextUtils.isEmpty(context.getResult())) {
                            context.safeTrigger(Events.gotResult);
                        } else if (context._checkTimes > 0) {
                            context._checkTimes--;
                            handler.sendEmptyMessageDelayed(checkResultEvent, 50);
                        } else {
                            context.setLastError(IOralEvalSDK.OfflineSDKError.TIMEOUT);
                            context.safeTrigger(Events.error);
                        }
                        break;
                    case sendVoiceEvent:
                        if (context.checkError()) {
                            context.safeTrigger(Events.error);
                        } else {
                            // Feeds the frames stored since the previous send, then reposts
                            // itself, so audio reaches the engine in batches about every 200 ms
                            // while running.
                            context.sendVoice();
                            handler.sendEmptyMessageDelayed(sendVoiceEvent, 200);
                        }
                        break;
                    default:
                        LogBuffer.ONE.e("OfflineEngine", "unknown msg " + msg.what);
                        break;
                }
            }
        });

        //configure state machine
        final Context context = this.context = new Context();

        final States fromState = States.running;
        FlowBuilder<Context> builder = FlowBuilder.from(fromState);
        //error
        Transition toEndTransition = FlowBuilder.on(Events.error).finish(States.stopped);
        //getresult
        final States sendingVoiceState = States.waittingResult;
        // From running, error finishes in stopped and getResult moves to waittingResult, where
        // only error or gotResult are accepted and both finish in stopped.
        Transition toCheckResultTransition = FlowBuilder.on(Events.getResult).to(sendingVoiceState)
                .transit(FlowBuilder.on(Events.error).finish(States.stopped), FlowBuilder.on(Events.gotResult).finish(States.stopped));

        stateMachine = builder.transit(toEndTransition, toCheckResultTransition);

        stateMachine.whenEnter(fromState, new EnterHandler<Context>() {

            @Override
            public void onEnter(Context context) throws Exception {
                LogBuffer.ONE.d("OfflineEngine", "SM>>" + fromState.toString());
                context.start(model);
                handler.sendEmptyMessageDelayed(sendVoiceEvent, 200);
            }
        });
        stateMachine.whenEnter(sendingVoiceState, new EnterHandler<Context>() {

            @Override
            public void onEnter(Context context) throws Exception {
                LogBuffer.ONE.d("OfflineEngine", "SM>>" + sendingVoiceState.toString());
                // Cancels the pending feed loop before the final send, so no frame batch is sent
                // after the engine is stopped.
                handler.removeMessages(sendVoiceEvent);
                context.sendVoice();
                context.stop();
                // Polling begins only after stop is called on the engine; the check loop then runs
                // until a result, an error or the retry budget ends it.
                handler.sendEmptyMessageDelayed(checkResultEvent, 50);
            }
        });
        stateMachine.whenEnter(States.stopped, new EnterHandler<Context>() {

            @Override
            public void onEnter(Context context) throws Exception {
                LogBuffer.ONE.d("OfflineEngine", "SM>>" + States.stopped.toString());
                stopped = true;
                // An error takes priority over any stored result; when neither exists, a Network
                // SDKError with code -1 is reported instead.
                if (context.getLastError() != null) {
                    LogBuffer.ONE.e("OfflineEngine", "error:" + context.getLastError());
                    Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOfflineError, MapUtil.toMap(context.getLastError(), "error"));
                    return;
                }
                if (context.getResult() == null) {
                    LogBuffer.ONE.e("OfflineEngine", "nor error neither result");
                    Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOfflineError, MapUtil.toMap(new SDKError(
                            SDKError.Category.Network, -1, new RuntimeException("nor error neither result")), "error"));
                    return;
                }
                LogBuffer.ONE.i("OfflineEngine", "result:" + context.getResult());
                Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOfflineResult, MapUtil.toMap(context.getResult(), "result"));
            }
        });

        stateMachine.start(context);
    }

    static class Context extends StatefulContext {
        int _checkTimes = 20 * 1000 / 50;
        /**
         * Index of the next opus frame in Store.instance.opus; advancing it in sendVoice means
         * each frame is fed to the engine only once.
         */
        private int _nextOpusIdx;

        OfflineEngine _offline;

        IOralEvalSDK.OfflineSDKError lastError;
        String _result;

        boolean checkError() {
            // An error in the polled map wins, and any result in that same map is not stored.
            Map<String, Object> m = _offline.poll();
            if (m.containsKey("error")) {
                setLastError((IOralEvalSDK.OfflineSDKError) m.get("error"));
                return true;
            }
            if (m.containsKey("result")) {
                setResult((String) m.get("result"));
            }
            return false;
        }

        public IOralEvalSDK.OfflineSDKError getLastError() {
            return lastError;
        }

        String getResult() {
            return _result;
        }

        /**
         * Checks for null, so it also works before start has created an engine; clearing the field
         * afterwards drops the released engine.
         */
        void quit() {
            if (_offline != null) {
                _offline.release();
            }
            _offline = null;
        }

        void sendVoice() {
            try {
                // Taken only when the index is past the end of the store; the engine is then fed
                // null.
                if ((Store.instance.opus.size() - _nextOpusIdx) < 0) {
                    _offline.feed(null);
                    LogBuffer.ONE.e("OfflineEngine", "some unknown problem: opus is empty");
                    return;
                }
                // Copies frames from the index to the current end; when nothing new has arrived,
                // the engine gets an empty list.
                ArrayList opusFrames = new ArrayList<>(Store.instance.opus.size() - _nextOpusIdx);
                while (_nextOpusIdx < Store.instance.opus.size()) {
                    opusFrames.add(Store.instance.opus.get(_nextOpusIdx, Store.Consumer.offline));
                    _nextOpusIdx++;
                }
                _offline.feed(opusFrames);
            } catch (Exception e) {
                _offline.feed(null);
                LogBuffer.ONE.e("OfflineEngine", "some unknown problem:", e);
            }
        }

        public void setLastError(final IOralEvalSDK.OfflineSDKError lastError) {
            this.lastError = lastError;
        }

        void setResult(final String result) {
            this._result = result;
        }

        /**
         * Creates a fresh engine for each run, started with the service type and oral text from
         * the model config; stop, sendVoice and checkError use _offline and expect this to have
         * run.
         */
        void start(final EvalModel model) {
            _offline = new OfflineEngine();
            _offline.start(model.getConfig().getServiceType(), model.getConfig().getOralText());
        }

        void stop() {
            _offline.stop();
        }
    }

    public static OfflineEval instance;
    Context context;

    /**
     * Sets the flag before releasing the engine, so handler messages that arrive later return
     * before touching the released engine.
     */
    public void shutdown() {
        stopped = true;
        this.context.quit();
    }

    /**
     * Only eGetResult is acted on, by triggering getResult, which the machine defines only from
     * running; other names are logged, and all events are ignored after the run stops.
     */
    public void onExternalEvent(final ExternalEvents name, final HashMap<String, Object> m) {
        if (stopped) {
            return;
        }
        LogBuffer.ONE.i("OfflineEngine", "to handle external event:" + name);
        if (ExternalEvents.eGetResult.equals(name)) {
            this.context.safeTrigger(Events.getResult);
        } else {
            LogBuffer.ONE.w("OfflineEngine", "unhandled event:" + name);
        }
    }
}
