/*
 * Runs one online oral-evaluation session over HTTP as a small state machine, driven by delayed
 * messages on a handler created by the eval client. Entering connecting opens the connection and
 * checks it every 100 ms. sendingVoice uploads newly stored opus frames every 350 ms until a
 * result is asked for. gettingResult flushes the remaining frames, stops the upload and polls the
 * connection status every 200 ms. stopped reports either the last error or the result and its mp3
 * URL to the Arbitrator. The Context carries the session state shared by the handler and the state
 * callbacks.
 */
package com.altemex.edu.oraleval.sdk.sep15.handlers;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.EventEnum;
import au.com.ds.ef.FlowBuilder;
import au.com.ds.ef.StateEnum;
import au.com.ds.ef.StatefulContext;

import callback.StateCallback;

import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.privprotocol.Response;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.MapUtil;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;
import com.altemex.edu.oraleval.sdk.sep15.utils.SDKErrorException;
import com.altemex.edu.oraleval.sdk.sep15.utils.Store;

import engine.EvalClient;
import engine.MessageCallback;

import http.HttpConnection;

import request.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class OnlineHTTP {
    /**
     * Set by the constructor, so it refers to the most recently built object.
     */
    public static OnlineHTTP instance = null;

    public enum ExternalEvents {
        eGetResult
    }

    public enum States implements StateEnum {
        connecting,
        sendingVoice,
        gettingResult,
        stopped

    }

    public enum Events implements EventEnum {
        connectFailed,
        connectOK,
        sendVoiceFailed,
        getResult,
        gotResult,
        getResultFailed
    }

    /**
     * Sets the stopped flag first, so that delayed messages still queued on the handler, and later
     * external events, are dropped. Then closes the connection.
     */
    public void release() {
        stopped = true;
        context.deinit();
    }

    /**
     * Sets the need-result flag before firing getResult. If the trigger comes before connectOK,
     * the flag is kept, and the first send tick in sendingVoice fires getResult itself.
     */
    public void handleExternalEvent(ExternalEvents e, HashMap<String, Object> params) {
        if (stopped) {
            return;
        }
        LogBuffer.ONE.i(TAG, "to handle external event:" + e);
        if (ExternalEvents.eGetResult.equals(e)) {
            context.needResult(true);
            context.safeTrigger(Events.getResult);
        } else {
            LogBuffer.ONE.w(TAG, "unhandled event:" + e);
        }
    }

    /**
     * Per-session state: the connection, the read position in the shared opus store, the fetched
     * result and URL, the last error and the result-polling budget.
     */
    static class Context extends StatefulContext {
        static Pattern IP4 = Pattern.compile("([0-9.]+){4}");
        /**
         * Index in Store.instance.opus of the first frame not yet taken for upload. It only grows,
         * so each frame is taken once.
         */
        int _nextOpusIdx;
        HttpConnection _http;
        private boolean _needResult;
        private String _result;
        private String _mp3URL;//result mp3 url
        SDKError lastError;

        /**
         * Result-polling budget in milliseconds, set by toConnect and read by isStopTimeout.
         */
        int stopTimeout;

        Context() {
            super("cOnlineHttp");

        }

        /**
         * Nulls the field after closing, so a second call does nothing.
         */
        public void deinit() {
            if (_http != null) {
                _http.close();
                _http = null;
            }
        }

        public SDKError getLastError() {
            return lastError;
        }

        String getResult() {
            return _result;
        }

        public String getURL() {
            return _mp3URL;
        }

        /**
         * Returns the "exception" entry of the connection status, or null when there is none. The
         * cast requires that entry to be an SDKError.
         */
        public SDKError hasError() {
            return (SDKError) _http.getStatus().get("exception");
        }

        boolean isConnected() throws IOException {
            return _http.isConnected();
        }

        public boolean isNeedResult() {
            return _needResult;
        }

        /**
         * Strict comparison. With a budget of 2000, 2000 ms spent still passes and 2200 fails.
         */
        boolean isStopTimeout(int spent) {
            return spent > stopTimeout;
        }

        public void needResult(boolean needResult) {
            _needResult = needResult;
        }

        public void setLastError(SDKError error) {
            this.lastError = error;
        }

        void setResult(String result) {
            _result = result;
        }

        public void setURL(String url) {
            _mp3URL = url;
        }
        /**
         * Returns null on success, or a Network -7 error when building the params, creating the
         * connection or connecting throws.
         */
        SDKError toConnect(String ip, String clientId, String uuid, String uid, String sid, String secret, String oraltext, String serviceType, String host_ip, int socket_timeout, OralEvalEnum oralEvalEnum) {
            // one second of waiting per ten characters of text, at least two seconds
            stopTimeout = ((oraltext.length() + 9) / 10) * 1000;
            // Worked values: 35 characters gives (35+9)/10 = 4, so 4000 ms; 12 characters gives
            // 2000 ms; 5 characters gives 1000 ms, which is raised to 2000.
            if (stopTimeout < 2000) {
                stopTimeout = 2000;
            }

            // Used only when the configured socket timeout is zero. A 4000 ms budget then gives a
            // 5000 ms socket timeout.
            int connectTimeout = stopTimeout + 1000;
            if (socket_timeout == 0) {
                socket_timeout = connectTimeout;
            }
            // Print host
            LogBuffer.ONE.d(TAG, "SM>>INFO : host-> " + ip);
            try {
                // The same socket timeout is passed for both timeout arguments, and the device id
                // stands in for the user id when the user id is empty.
                RequestParams params=RequestParams.create(socket_timeout, socket_timeout, TextUtils.isEmpty(uid)?uuid:uid, oraltext, secret, serviceType, sid, host_ip, oralEvalEnum);
                _http = new HttpConnection(ip);
                _http.connect(params);
            } catch (Exception ex) {
                return new SDKError(SDKError.Category.Network, -7, ex);
            }
            return null;
        }

        /**
         * Collects every frame from _nextOpusIdx up to the store's current size into one batch and
         * sends it in a single call. A later call starts after the last frame taken. With no new
         * frames, an empty batch is sent. Any exception becomes a Network -9 error.
         */
        SDKError toSendVoice() {
            try {
                ArrayList<byte [] > data=new ArrayList<>(Store.instance.opus.size() - _nextOpusIdx);
                while (_nextOpusIdx < Store.instance.opus.size()) {
                    byte [] byteData= Store.instance.opus.get(_nextOpusIdx, Store.Consumer.onlineHttp);
                    data.add(byteData);

                    _nextOpusIdx++;

                }
                _http.sendVoice(data);
            } catch (Exception ex) {
                return new SDKError(SDKError.Category.Network, -9, ex);
            }
            return null;
        }

        void toStop() throws SDKErrorException {
            _http.stop();
        }

        /**
         * Returns true when polling can end because a result or an error has been recorded, and
         * false when the server is still working. A status exception wins over everything else. A
         * missing code counts as 0. Code 200 or 0 with an empty result means keep waiting. Code
         * 501 maps to Unknown_word -8, and every other code to Network -8; for example, code 404
         * with error "x" gives the message "http code:404 message:x".
         */
        public boolean tryFetchResult() {
            SDKError ex = (SDKError)_http.getStatus().get("exception");
            String error = (String)_http.getStatus().get("error");
            String result=(String) _http.getStatus().get("result");
            String url=(String) _http.getStatus().get("url");
            Object errObj = _http.getStatus().get("code");
            Integer errCode ;
            if (errObj == null) {
                errCode = 0;
            } else {
                errCode = (Integer) errObj;
            }
            if (ex != null) {
                setLastError(ex);
                return true;
            }

            if (200 == errCode || errCode == 0) {
                if (TextUtils.isEmpty(result)) {
                    return false;
                }
                setResult(result);
                setURL(Response.parseUrl(url));
                return true;
            }
            if(errCode==501)
            {
                setLastError(new SDKError(SDKError.Category.Unknown_word, -8, new RuntimeException("http code:" + errCode + " message:" + error)));
            }else {
                setLastError(new SDKError(SDKError.Category.Network, -8, new RuntimeException("http code:" + errCode + " message:" + error)));
            }
            return true;

        }
    }

    private final static String TAG = "OnlineHttp";
    boolean stopped = false;
    /**
     * connectAttempts counts the 100 ms connection checks, and stopPollCount counts the 200 ms
     * result polls.
     */
    int connectAttempts = 0, stopPollCount = 0;
    Handler handler;
    Context context;
    EasyFlow<Context> stateMachine;

    /**
     * Registers the host on the Arbitrator session and builds the handler, the context and the
     * flow. Starting the flow at the end enters connecting at once.
     */
    public OnlineHTTP(EvalClient client, String host) {
        Log.i("OnlineHttp", "new " + OnlineHTTP.class.getSimpleName() + "@ t" + Thread.currentThread().getId());
        LogBuffer.ONE.i("OnlineHttp", "host : " + host);
        Arbitrator.instance.getSession().setHost(host);
        instance = this;
        // Message codes: 1 fires getResult, 3 checks the connection, 6 is a send tick and 5 polls
        // for the result.
        handler = client.createHandler(OnlineHTTP.class.getSimpleName(), new MessageCallback() {
            @Override
            public void handleMessage(Message msg) {
                if (stopped) {
                    LogBuffer.ONE.w(TAG, "received message " + msg.what + " after handler stopped");
                    return;
                }
                try {
                    switch (msg.what) {
                        case 1:
                            context.trigger(Events.getResult);
                            break;
                        case 3:
                            boolean connected = false;
                            try {
                                connected = context.isConnected();
                            } catch (Exception ex) {
                                context.setLastError(new SDKError(SDKError.Category.Network, -7, ex));
                                context.trigger(Events.connectFailed);
                                return;
                            }
                            if (connected) {
                                context.trigger(Events.connectOK);

                            } else {

                                // Connect budget: attempts times 100 ms, compared with the
                                // configured connect timeout. With a timeout of 1000, checks at
                                // attempts 0 through 9 reschedule, and attempt 10 fails with
                                // "connect timeout 1000".
                                if (100 * connectAttempts < client.getConfig().getConnectTimeout()) {
                                    connectAttempts++;
                                    handler.sendEmptyMessageDelayed(3, 100);
                                } else {
                                    context.setLastError(new SDKError(SDKError.Category.Network, -7, new RuntimeException("connect timeout " + 100 * connectAttempts)));
                                    context.trigger(Events.connectFailed);
                                }
                            }
                            break;
                        case 6:
                            SDKError error;
                            // An error reported by the connection ends the upload before any
                            // further frames are sent.
                            if ((error = context.hasError()) != null) {
                                context.setLastError(error);
                                context.trigger(Events.sendVoiceFailed);
                            } else if ((error = context.toSendVoice()) != null) {
                                context.setLastError(error);
                                context.trigger(Events.sendVoiceFailed);
                            } else {
                                // The flag is set by handleExternalEvent. Without it, the tick
                                // reschedules itself every 350 ms.
                                if (context.isNeedResult()) {//若先调用stop,这里设置为true
                                    context.trigger(Events.getResult);
                                } else {
                                    handler.sendEmptyMessageDelayed(6, 350);
                                }
                            }
                            break;
                        case 5:
                            if (context.tryFetchResult()) {
                                context.trigger(Events.gotResult);
                            } else {

                                // With a 2000 ms budget, polls at counts 0 through 10 reschedule,
                                // and count 11 fails with "stop timeout in 2200", after 200 ms of
                                // initial delay.
                                if (context.isStopTimeout(200 * stopPollCount)) {
                                    context.setLastError(new SDKError(SDKError.Category.Network, -10, new RuntimeException("stop timeout in " + 200 * stopPollCount)));
                                    context.trigger(Events.getResultFailed);
                                } else {
                                    stopPollCount++;
                                    handler.sendEmptyMessageDelayed(5, 200);
                                }
                            }
                            break;
                        default:
                            LogBuffer.ONE.e(TAG, "unknown msg " + msg.what);
                    }
                } catch (Exception e) {
                    LogBuffer.ONE.e(TAG, "process message " + msg.what, e);
                }
            }
        });


        // If the context cannot be built, a Device -1003 error goes to the Arbitrator and no flow
        // is created.
        try {
            context = new Context();
        } catch (Exception e) {
            SDKError error = new SDKError(SDKError.Category.Device, -1003, e);
            Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOnlineHttpError, MapUtil.toMap(error, "error"));
            return;
        }
        States s = States.connecting;
        // connecting goes to sendingVoice on connectOK, or finishes on connectFailed. sendingVoice
        // goes to gettingResult on getResult, or finishes on sendVoiceFailed. gettingResult
        // finishes on gotResult or getResultFailed.
        stateMachine = FlowBuilder.from(s).
                transit(FlowBuilder.on(Events.connectOK).to(States.sendingVoice).
                                transit(FlowBuilder.on(Events.getResult).to(States.gettingResult).
                                        transit(FlowBuilder.on(Events.gotResult).finish(States.stopped),
                                                FlowBuilder.on(Events.getResultFailed).finish(States.stopped)),
                                        FlowBuilder.on(Events.sendVoiceFailed).finish(States.stopped)),
                        FlowBuilder.on(Events.connectFailed).finish(States.stopped));

        stateMachine.whenEnter(s, new StateCallback<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.connecting.toString());

                // Each connect uses a fresh random session id, stored on the Arbitrator session
                // and sent as the sid.
                String l_SessionID = UUID.randomUUID().toString();

                Arbitrator.instance.getSession().setSID(l_SessionID);

                // The secret argument is the app key alone, or "appKey@secret" when a secret is
                // configured. The oral text sets the stop timeout.
                SDKError error = context.toConnect(host, client.getClientId(), client.getDeviceID(), client.getConfig().getUid(), l_SessionID, TextUtils.isEmpty(client.getConfig().getSecret())?client.getConfig().getAppKey():client.getConfig().getAppKey() + "@" + client.getConfig().getSecret(), client.getConfig().getOralText(), client.getConfig().getServiceType(), client.getConfig().getHost_ip(), client.getConfig().getSocket_timeout(), client.getConfig().getOralEvalMode());
                // On success, the first connection check runs 100 ms later and continues through
                // message 3.
                if (error != null) {
                    context.setLastError(error);
                    context.trigger(Events.connectFailed);
                } else
                    handler.sendEmptyMessageDelayed(3, 100);

            }
        });
        stateMachine.whenEnter(States.sendingVoice, new StateCallback<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.sendingVoice.toString());

                // Starts the send ticks. Each tick reschedules itself until a result is needed or
                // an error occurs.
                handler.sendEmptyMessageDelayed(6, 350);
            }
        });
        stateMachine.whenEnter(States.gettingResult, new StateCallback<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.gettingResult.toString());
                // Drops pending send ticks so none runs after the final flush, which uploads
                // frames stored since the last tick before the upload is stopped.
                handler.removeMessages(6);
                SDKError error = context.toSendVoice();
                if (error != null) {
                    context.setLastError(error);
                    context.trigger(Events.getResultFailed);
                    return;
                }
                context.toStop();
                handler.sendEmptyMessageDelayed(5, 200);
            }
        });
        // Marks the object stopped so any late message is ignored, then reports exactly one
        // outcome. The last error comes first, because tryFetchResult also fires gotResult after
        // recording an error. With no error, a missing result becomes a Network -8 error.
        // Otherwise the result is sent with its URL under "url".
        stateMachine.whenEnter(States.stopped, new StateCallback<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.stopped.toString());
                stopped = true;
                if (context.getLastError() != null) {
                    LogBuffer.ONE.e(TAG, "error:" + context.getLastError(), context.getLastError().exp);
                    Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOnlineHttpError, MapUtil.toMap(context.getLastError(), "error"));
                    return;
                }
                if (context.getResult() == null) {
                    LogBuffer.ONE.e(TAG, "nor error neither result");
                    Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOnlineHttpError, MapUtil.toMap(new SDKError(SDKError.Category.Network, -8, new RuntimeException("nor error neither result")), "error"));
                    return;
                }
                LogBuffer.ONE.i(TAG, "result:" + context.getResult());
                HashMap<String,Object> res=MapUtil.toMap(context.getResult(), "result");
                res.put("url",context.getURL());
                Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOnlineHttpResult, res);
            }
        });
        stateMachine.start(context);
    }
}
