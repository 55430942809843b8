/*
 * Runs one online evaluation session over a non-blocking TCP socket as a chain of states: resolve
 * the host, connect, send a start packet and await its reply, stream buffered Opus frames, then
 * send a stop packet and await the result. Each state's entry handler begins its step. The Android
 * handler then re-polls the socket through numbered delayed messages until the step completes,
 * fails or times out. Socket, buffer and timeout state lives in the nested Context, which the
 * entry handlers and the message cases share. Every failure event and the final result lead to the
 * stopped state, which reports the outcome or the error to the Arbitrator.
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

import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.privprotocol.Response;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.MapUtil;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;
import com.altemex.edu.oraleval.sdk.sep15.utils.SDKErrorException;
import com.altemex.edu.oraleval.sdk.sep15.utils.Store;

import engine.MessageHandler;

import proto.Packet;
import proto.Property;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class OnlinePriv {

    /**
     * The states run in the order listed. Each is entered only from the one before it, or ends in
     * stopped on failure, as wired by the FlowBuilder chain in the constructor.
     */
    public enum States implements StateEnum {
        dnsing,
        connecting,
        starting,
        sendingVoice,
        gettingResult,
        stopped
    }

    /**
     * Each success event moves one state forward. Each failure event finishes in stopped, where
     * the last event picks which error kind is reported.
     */
    public enum Events implements EventEnum {
        dnsFailed,
        dnsOK,
        connectFailed,
        connectOK,
        startOK,
        startFailed,
        sendVoiceFailed,
        getResult,
        gotResult,
        getResultFailed
    }

    /**
     * Events delivered from outside through handleExternalEvent. Only eGetResult is acted on.
     */
    public enum ExternalEvents {
        eGetResult,
    }

    /**
     * Holds the per-session socket, the partially sent and received buffers, the timeouts and the
     * outcome. Its to* methods do one non-blocking step and return an SDKError, or null when the
     * step went fine or simply needs another poll.
     */
    static class Context extends StatefulContext {
        static final String AsyncResult_Code = "AsyncResult_Code";
        /**
         * Concurrent because the constructor's DNS thread may write it while the state machine
         * reads it. At most the one host key is ever put, so the first value is the endpoint.
         */
        final ConcurrentHashMap<String, InetSocketAddress> _addr = new ConcurrentHashMap<>(1);
        SocketChannel _sc;
        /**
         * Reused for every voice packet. It is set to null by stopSendVoice, and toStop then
         * rebuilds it as the stop packet.
         */
        ByteBuffer _lastSendBB = ByteBuffer.allocate(1200);
        /**
         * Body of the response being read. It survives between polls so that a partly read body
         * can be resumed, and it grows as needed in tryReadBody.
         */
        ByteBuffer _lastRecvBody = null;
        /**
         * The fixed 8-byte response head. toReadStartResponse clears it only after a full
         * response, so a partly read body leaves it full, and the next poll re-parses the same
         * head into a fresh Response.
         */
        ByteBuffer _lastRecvHead = ByteBuffer.wrap(new byte[8]);
        /**
         * True once _lastSendBB has been written out in full. toSendVoice builds no new packet
         * until it is true. After stopSendVoice it tracks the stop packet instead, and toStop
         * returns true once it is.
         */
        boolean _lastSendBBDone = true;
        /**
         * Unwritten rest of the last voice packet, written by toStop before the stop packet.
         */
        ByteBuffer _voiceRest;
        /**
         * Index of the next frame in Store.instance.opus to be packed. It only moves past frames
         * that were put into a packet.
         */
        int _nextOpusIdx;
        /**
         * Minimum start-reply wait in milliseconds. toStart may raise it for long texts, but never
         * lowers it.
         */
        int startTimeout = 1000;
        /**
         * Set by toStart: socket_timeout when that is non-zero, otherwise 1000 ms per started
         * group of 10 text characters.
         */
        int stopTimeout;
        private String _result;
        private String _resultURL;
        private String _mp3URL;
        SDKError lastError;
        /**
         * Set by handleExternalEvent. While in sendingVoice, the next voice tick then triggers
         * getResult.
         */
        private boolean _needResult;
        /**
         * Zero means the stop timeout is derived from the text length in toStart.
         */
        private int socket_timeout = 0;
        static Pattern IP4 = Pattern.compile("([0-9.]+){4}");
        private boolean isAsyncRecog = false;

        /**
         * A host that matches IP4 is stored at once. Any other host is resolved by a background
         * thread, and the dnsing state polls resolvedDns until that thread has stored it.
         */
        Context(final String host, final int port) {
            super("cOnlinePriv");
            if (IP4.matcher(host).matches()) {
                _addr.put(host, new InetSocketAddress(host, port));
            } else {
                // resolve the host name off the calling thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InetSocketAddress s = new InetSocketAddress(host, port);
                            _addr.put(host, s);
                        } catch (Exception e) {
                            LogBuffer.ONE.e("OnlinePriv", "resolve dns", e);
                        }
                    }
                }).start();
            }
        }

        /**
         * After this, toStop builds the stop packet in place of voice data. Any unwritten rest of
         * the last voice packet is sent first.
         */
        void stopSendVoice() {
            _voiceRest = _lastSendBBDone ? null : _lastSendBB;
            _lastSendBBDone = false;
            _lastSendBB = null;
        }

        public String getResultURL() {
            return _resultURL;
        }

        public void setResultURL(String mAsyncRecogUrl) {
            this._resultURL = mAsyncRecogUrl;
        }

        public int getSocket_timeout() {
            return socket_timeout;
        }

        public void setSocket_timeout(int socket_timeout) {
            this.socket_timeout = socket_timeout;
        }

        public boolean isAsyncRecog() {
            return isAsyncRecog;
        }

        public void setIsAsyncRecog(boolean isAsyncRecog) {
            this.isAsyncRecog = isAsyncRecog;
        }

        String getResult() {
            return _result;
        }

        void setResult(String result) {
            this._result = result;
        }

        public String getURL() {
            return _mp3URL;
        }

        public void setURL(String URL) {
            this._mp3URL = URL;
        }

        public SDKError getLastError() {
            return lastError;
        }

        public void setLastError(SDKError lastError) {
            this.lastError = lastError;
        }

        public boolean isNeedResult() {
            return this._needResult;
        }

        public void needResult(boolean needResult) {
            this._needResult = needResult;
        }

        /**
         * Returns the first stored endpoint's IP text, or null when nothing is stored yet. An
         * unresolved InetSocketAddress has a null getAddress(); the resulting exception is
         * swallowed and also yields null, which makes DNS polling keep waiting.
         */
        String resolvedDns() {
            try {
                if (_addr.size() > 0) {
                    for (InetSocketAddress endpoint : _addr.values())
                        return endpoint.getAddress().getHostAddress();
                }
            } catch (Exception ex) {
            }
            return null;
        }

        /**
         * Closing the channel ends any pending connect, read or write. Nulling _sc leaves later
         * to* calls to fail and report their network errors.
         */
        public void deinit() {
            if (_sc != null) {
                try {
                    _sc.close();
                } catch (Exception ex) {
                }
                ;
                _sc = null;
            }
        }

        /**
         * finishConnect returns false while the non-blocking connect is pending and throws if it
         * failed, which case 3 reports as connectFailed.
         */
        boolean isConnected() throws IOException {
            return _sc.finishConnect();
        }

        /**
         * Opens a non-blocking channel and starts connecting to the first stored address. The
         * connect usually completes later, so case 3 polls isConnected.
         */
        SDKError toConnect() {
            try {
                _sc = SocketChannel.open();
                _sc.configureBlocking(false);
                for (SocketAddress address : _addr.values()) {
                    _sc.connect(address);
                    break;
                }
            } catch (Exception ex) {
                return new SDKError(SDKError.Category.Network, -1, ex);
            }
            return null;
        }

        boolean isStopTimeout(int elapsed) {
            return elapsed > stopTimeout;
        }

        boolean isStartTimeout(int elapsed) {
            return elapsed > startTimeout;
        }

        /**
         * Resumable read of the start reply. It returns null both when the read is incomplete and
         * when it is finished; the caller tells them apart by r.complete. On a full read the head
         * and body buffers are reset, so the stop reply can be read next.
         */
        SDKError toReadStartResponse(Response r) {
            try {
                if (!tryFullRead(_sc, _lastRecvHead)) {
                    return null;
                }
                r.parseHead(_lastRecvHead.array());
                if (!tryReadBody(_sc, r.bodyLength)) {
                    return null;
                }
                r.parseBody(_lastRecvBody.array());
                _lastRecvHead.clear();
                _lastRecvBody = null;
            } catch (Exception ex) {
                return new SDKError(SDKError.Category.Network, -5, ex);
            }
            return null;
        }

        /**
         * Same read as toReadStartResponse, but the buffers are not reset afterwards, since the
         * session stops after the stop reply.
         */
        SDKError toReadStopResponse(Response response) {
            try {
                if (!tryFullRead(_sc, _lastRecvHead)) {
                    return null;
                }
                response.parseHead(_lastRecvHead.array());
                if (!tryReadBody(_sc, response.bodyLength)) {
                    return null;
                }
                response.parseBody(_lastRecvBody.array());
            } catch (Exception ex) {
                return new SDKError(SDKError.Category.Network, -6, ex);
            }
            return null;
        }

        /**
         * First finishes any partly written packet. Then, while each packet goes out whole, it
         * packs the next frames and writes again. Frames go in only while the remaining budget is
         * strictly larger than the frame: with 400-byte frames, 1182 goes to 782, then 382, and
         * the third frame waits for the next packet. A short write leaves _lastSendBBDone false,
         * so the next tick resumes that packet before packing more.
         */
        SDKError toSendVoice() {
            try {
                if (!_lastSendBBDone)
                    _lastSendBBDone = tryFullWrite(_sc, _lastSendBB);
                int writeRest = 0;
                while (_lastSendBBDone && _nextOpusIdx < Store.instance.opus.size()) {
                    writeRest = 1182;
                    _lastSendBB.clear();
                    Packet.beginFrame(_lastSendBB);
                    // Whole frames only; a frame that does not fit is left for the next packet,
                    // and _nextOpusIdx still points at it.
                    while (_nextOpusIdx < Store.instance.opus.size()) {
                        byte[] opus = Store.instance.opus.get(_nextOpusIdx, Store.Consumer.onlinePriv);
                        if (writeRest > opus.length) {
                            _lastSendBB.put(opus);
                            writeRest -= opus.length;
                            ++_nextOpusIdx;
                        } else {
                            break;
                        }
                    }
                    Packet.endFrame(_lastSendBB);
                    Packet.completeFrame(_lastSendBB);
                    _lastSendBB.flip();
                    _lastSendBBDone = tryFullWrite(_sc, _lastSendBB);
                }
            } catch (Exception ex) {
                return new SDKError(SDKError.Category.Network, -3, ex);
            }
            return null;
        }

        /**
         * Writes the start packet in a single non-blocking write, and treats a partial write as
         * error -2 rather than retrying. With no uid, the device ID is sent in its place. On
         * success it sets the start and stop timeouts from the text length.
         */
        SDKError toStart(String brand, String deviceID, String uid, String sid, String appKey, String text, String service, String host, int port) {
            Set<Property> props = new HashSet<>(10);
            props.add(new Property(2, "opus"));
            props.add(new Property(19, brand));
            props.add(new Property(18, deviceID));
            if (uid != null) {
                props.add(new Property(12, uid));
            } else {
                props.add(new Property(12, deviceID));
            }

            props.add(new Property(29, "1"));
            props.add(new Property(24, text));
            props.add(new Property(25, service));
            props.add(new Property(28, sid));
            props.add(new Property(-38, host + ":" + String.valueOf(port)));
            for (Property p : props) {
                String msg = String.format("%x:%s", p.key, p.value);
                LogBuffer.ONE.i("OnlinePriv", msg);
            }

            // added after logging so the app key is not written to the log
            props.add(new Property(13, appKey));
            try {
                Packet s = new Packet(1, props);
                byte[] bs = s.toBytes();
                int wrote = _sc.write(ByteBuffer.wrap(bs));
                if (wrote != bs.length)
                    return new SDKError(SDKError.Category.Network, -2, new RuntimeException("short write for start:" + wrote));
            } catch (Exception ex) {
                return new SDKError(SDKError.Category.Network, -2, ex);
            }

            // Example: a 25-character text gives (25+9)/10 = 3 groups, so 1500 ms. That raises
            // startTimeout from 1000. A text of 20 characters or fewer stays at 1000.
            int t = (text.length() + 9) / 10 * 500;
            if (t > startTimeout)
                startTimeout = t;

            if (socket_timeout != 0)
                stopTimeout = socket_timeout;
            else
                stopTimeout = (text.length() + 9) / 10 * 1000;
            return null;
        }

        /**
         * Returns true only once the stop packet has been fully written. It first drains any voice
         * rest, and it returns false to be re-posted as message 7 while the socket accepts less
         * than everything. The stop packet is built once and kept in _lastSendBB, so a retry
         * continues the same bytes.
         */
        boolean toStop() throws SDKErrorException {
            if (_lastSendBBDone)
                return true;
            try {
                if (_voiceRest != null) {
                    if (!tryFullWrite(_sc, _voiceRest))
                        return false;
                    _voiceRest = null;
                }
                if (_lastSendBB == null) {
                    int type = 16;
                    if (isAsyncRecog) {
                        type = 224;
                    }
                    Packet s = new Packet(type, new HashSet<Property>());
                    _lastSendBB = ByteBuffer.wrap(s.toBytes());
                }
                int rest = _sc.write(_lastSendBB);
                _lastSendBBDone = !_lastSendBB.hasRemaining();
                if (!_lastSendBBDone)
                    LogBuffer.ONE.w("OnlinePriv", "short wrote for stop:" + rest);
            } catch (Exception ex) {
                throw new SDKErrorException(new SDKError(SDKError.Category.Network, -4, ex));
            }
            return _lastSendBBDone;
        }

        /**
         * Complete when the position has reached the limit. For a flipped buffer, that means every
         * byte has been written.
         */
        public static boolean tryFullWrite(ByteChannel bc, ByteBuffer bb) throws IOException {
            int written = bc.write(bb);
            if(written > 0)
                LogBuffer.ONE.i("OnlinePriv", "wrote " + written + " bytes to network as required " + bb.limit());
            return bb.limit() == bb.position();
        }

        /**
         * Starts with at most 1024 bytes. Each time the buffer fills below the target length, it
         * doubles and copies the bytes read so far. Example for 3000: 1024, then 2048, then 3000,
         * returning true once 3000 bytes are in. A length of 0 gives an empty buffer that counts
         * as full at once.
         */
        private boolean tryReadBody(ByteChannel bc, int length) throws IOException {
            if (_lastRecvBody == null) {
                _lastRecvBody = ByteBuffer.allocate(Math.min(length, 1024));
            }
            while (tryFullRead(bc, _lastRecvBody)) {
                if (_lastRecvBody.capacity() == length) {
                    return true;
                }
                // The long multiply keeps the doubling from overflowing int before it is capped at
                // length.
                int grown = (int) Math.min((long) length, _lastRecvBody.capacity() * 2L);
                ByteBuffer bigger = ByteBuffer.allocate(grown);
                _lastRecvBody.flip();
                bigger.put(_lastRecvBody);
                _lastRecvBody = bigger;
            }
            return false;
        }

        /**
         * A full buffer reads 0 bytes and still reports true, which lets a re-poll move past an
         * already complete head.
         */
        public boolean tryFullRead(ByteChannel bc, ByteBuffer bb) throws IOException{
            int readed = bc.read(bb);
            if(readed > 0)
                LogBuffer.ONE.i("OnlinePriv", "read " + readed + " bytes from network");
            return bb.limit() == bb.position();
        }
    }

    private String host;
    private int port;
    /**
     * Its events come from the entry handlers, the message cases and handleExternalEvent, and all
     * of them act on context.
     */
    EasyFlow<Context> stateMachine;
    Context context;
    Handler handler;
    private boolean secure = false;
    private boolean asyncRecognize = false;
    /**
     * Once true, queued and late messages are dropped and external events are ignored. It is set
     * on entering stopped and by stop().
     */
    boolean handlerStopped = false;
    /**
     * Points at the most recently constructed session.
     */
    public static OnlinePriv instance;

    /**
     * Builds the message handler, the Context and the state machine in that order. Starting the
     * machine enters dnsing at once. If building the Context throws, a Device error -1003 is
     * reported and no state machine is created.
     */
    public OnlinePriv(final engine.OralEvalEngine sdk, String host, int port, boolean secure) {
        final String me = OnlinePriv.class.getSimpleName();
        Log.i(me, "new " + me + "@ t" + Thread.currentThread().getId());
        LogBuffer.ONE.i(me, "host : " + host + " port : " + port);
        Arbitrator.instance.getSession().setHost(host + ":" + port);
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.asyncRecognize = sdk.getParams().isAsyncRecognize();
        OnlinePriv.instance = this;
        // Message codes: 1 triggers getResult, 2 polls DNS, 3 polls the connect, 4 polls the start
        // reply, 5 polls the stop reply, 6 is the voice tick, and 7 retries the stop packet. Each
        // poll case re-posts itself with a delay until it succeeds or its limit is reached.
        handler = sdk.createHandler(me, new MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    if (handlerStopped) {
                        LogBuffer.ONE.w(me, "received message " + message.what + " after handler stopped");
                        return;
                    }
                    switch (message.what) {
                        case 1:
                            context.trigger(Events.getResult);
                            return;
                        case 2:
                            if (context.resolvedDns() != null) {
                                context.trigger(Events.dnsOK);
                            } else {
                                // Up to 20 re-polls 50 ms apart, about one second after the first
                                // check, before DNS is declared failed.
                                if (dnsRetries < 20) {
                                    handler.sendEmptyMessageDelayed(2, 50);
                                    ++dnsRetries;
                                    return;
                                }
                                context.setLastError(new SDKError(SDKError.Category.Network, -1, new RuntimeException("resolve domain timeout")));
                                context.trigger(Events.dnsFailed);
                            }
                            return;
                        case 3:
                            boolean connected;
                            try {
                                connected = context.isConnected();
                            } catch (Exception ex) {
                                context.setLastError(new SDKError(SDKError.Category.Network, -1, ex));
                                context.trigger(Events.connectFailed);
                                return;
                            }
                            if (connected)
                                context.trigger(Events.connectOK);
                            else if (connectRetries * 100 < sdk.getParams().getConnectTimeout()) {
                                ++connectRetries;
                                handler.sendEmptyMessageDelayed(3, 100);
                            } else {
                                context.setLastError(new SDKError(SDKError.Category.Network, -1, new RuntimeException("connect timeout " + connectRetries * 100)));
                                context.trigger(Events.connectFailed);
                            }
                            return;
                        case 4:
                            Response r = new Response();
                            SDKError se = context.toReadStartResponse(r);
                            if (se != null) {
                                context.setLastError(se);
                                context.trigger(Events.startFailed);
                                return;
                            }
                            // An incomplete reply with no error is polled again below. The session
                            // SID and URLs are only taken from a complete reply with code 0.
                            if (r.complete) {
                                if (r.code == 0) {
                                    context.setURL(r.getUrl());
                                    if (asyncRecognize) {
                                        context.setResultURL(r.getResultUrl());
                                    }
                                    context.trigger(Events.startOK);
                                } else if (r.code == 57350) {
                                    context.setLastError(new SDKError(SDKError.Category.Unknown_word, -2001, new RuntimeException("start response error, code:" + r.code)));
                                    context.trigger(Events.startFailed);
                                } else {
                                    context.setLastError(new SDKError(SDKError.Category.Server, r.code, new RuntimeException("start response error, code:" + r.code)));
                                    context.trigger(Events.startFailed);
                                }
                                return;
                            }
                            // Example: with startTimeout 1500, the poll with startRetries 8 (1600
                            // ms) fails, so at most 8 re-polls.
                            if (context.isStartTimeout(startRetries * 200)) {
                                context.setLastError(new SDKError(SDKError.Category.Network, -5, new RuntimeException("start timeout in " + startRetries * 200)));
                                context.trigger(Events.startFailed);
                                return;
                            }
                            ++startRetries;
                            handler.sendEmptyMessageDelayed(4, 200);
                            return;
                        case 5:
                            // A start-reply poll still pending would share the socket and the head
                            // and body buffers with this read, so the stop read waits until that
                            // poll is gone.
                            if (handler.hasMessages(4)) {
                                handler.sendEmptyMessageDelayed(5, 200);
                                return;
                            }
                            Response stopResponse = new Response();
                            SDKError stopError = context.toReadStopResponse(stopResponse);
                            if (stopError != null) {
                                context.setLastError(stopError);
                                context.trigger(Events.getResultFailed);
                                return;
                            }
                            if (stopResponse.complete) {
                                if (stopResponse.code == 0) {
                                    context.setResult(stopResponse.result);
                                    // In async mode, the stored result is replaced with the
                                    // AsyncResult_Code marker. The outcome is then fetched later
                                    // through the result URL taken from the start reply.
                                    if (asyncRecognize) {
                                        context.setResult(Context.AsyncResult_Code);
                                    }
                                    context.trigger(Events.gotResult);
                                } else {
                                    context.setLastError(new SDKError(SDKError.Category.Server, stopResponse.code, new RuntimeException("stop response error, code:" + stopResponse.code)));
                                    context.trigger(Events.getResultFailed);
                                }
                                return;
                            }
                            // Example: with stopTimeout 3000, the poll with stopRetries 16 (3200
                            // ms) fails.
                            if (context.isStopTimeout(stopRetries * 200)) {
                                context.setLastError(new SDKError(SDKError.Category.Network, -6, new RuntimeException("stop timeout in " + stopRetries * 200)));
                                context.trigger(Events.getResultFailed);
                                return;
                            }
                            ++stopRetries;
                            handler.sendEmptyMessageDelayed(5, 200);
                            return;
                        case 6:
                            se = context.toSendVoice();
                            if (se != null) {
                                context.setLastError(se);
                                context.trigger(Events.sendVoiceFailed);
                                return;
                            }
                            // Voice keeps being sent every 350 ms until an external request sets
                            // needResult. Only then does this tick move to gettingResult.
                            if (context.isNeedResult()) {
                                context.trigger(Events.getResult);
                            } else {
                                handler.sendEmptyMessageDelayed(6, 350);
                            }
                            return;
                        case 7:
                            // A throw from toStop here is only logged by the outer catch, so the
                            // session waits for the stop-reply poll to time out.
                            if (!context.toStop())
                                handler.sendEmptyMessageDelayed(7, 200);
                            return;
                    }
                    LogBuffer.ONE.e(me, "unknown msg " + message.what);
                } catch (Exception ex) {
                    LogBuffer.ONE.e(me, "process message " + message.what, ex);
                }
            }
        });

        // The Context also starts DNS resolution, so it must exist before stateMachine.start runs
        // the dnsing entry handler.
        try {
            context = new Context(this.host, this.port);
            context.setIsAsyncRecog(asyncRecognize);
            context.setSocket_timeout(sdk.getParams().getSocket_timeout());
        } catch (Exception ex) {
            SDKError se = new SDKError(SDKError.Category.Device, -1003, ex);
            Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOnlinePrivError_other, MapUtil.toMap(se, "error"));
            return;
        }

        // @formatter:off
        stateMachine = FlowBuilder.<Context>from(States.dnsing)
                .transit(
                        FlowBuilder.on(Events.dnsOK).to(States.connecting).transit(
                                FlowBuilder.on(Events.connectOK).to(States.starting).transit(
                                        FlowBuilder.on(Events.startOK).to(States.sendingVoice).transit(
                                                FlowBuilder.on(Events.getResult).to(States.gettingResult).transit(
                                                        FlowBuilder.on(Events.gotResult).finish(States.stopped),
                                                        FlowBuilder.on(Events.getResultFailed).finish(States.stopped)
                                                ), FlowBuilder.on(Events.sendVoiceFailed).finish(States.stopped)
                                        ), FlowBuilder.on(Events.startFailed).finish(States.stopped)
                                ),
                                FlowBuilder.on(Events.connectFailed).finish(States.stopped)
                        ),
                        FlowBuilder.on(Events.dnsFailed).finish(States.stopped)
                );
        stateMachine.whenEnter(States.dnsing, new callback.StateHandler<Context>() {
            @Override
            public void handle(Context context) throws Exception {
                LogBuffer.ONE.d(me, "SM>>" + States.dnsing.toString());
                // An IP-literal host is already stored, so it passes at once. A host name is
                // polled through message 2.
                if (context.resolvedDns() != null) {
                    context.trigger(Events.dnsOK);
                } else {
                    handler.sendEmptyMessageDelayed(2, 50);
                }
            }
        });
        stateMachine.whenEnter(States.connecting, new callback.StateHandler<Context>() {
            @Override
            public void handle(Context context) throws Exception {
                LogBuffer.ONE.d(me, "SM>>" + States.connecting.toString());
                // The non-blocking connect is started here and only confirmed by message 3, 100 ms
                // later and then every 100 ms.
                SDKError se = context.toConnect();
                if (se != null) {
                    context.setLastError(se);
                    context.trigger(Events.connectFailed);
                } else
                    handler.sendEmptyMessageDelayed(3, 100);
            }
        });
        stateMachine.whenEnter(States.starting, new callback.StateHandler<Context>() {
            @Override
            public void handle(Context context) throws Exception {

                LogBuffer.ONE.d(me, "SM>>" + States.starting.toString());
                LogBuffer.ONE.d("OnlinePriv", "SM>>INFO : host-> " + host + ":" + port
                        + " deviceID-> " + sdk.getDeviceID() + " appkey-> " + sdk.getParams().getAppKey()
                        + " secret-> " + (TextUtils.isEmpty(sdk.getParams().getSecret()) ? "" : "******")
                        + " type-> " + sdk.getParams().getServiceType());
                // A fresh SID for each start. It is stored in the Arbitrator session and also sent
                // in the start packet.
                String sid = UUID.randomUUID().toString();
                Arbitrator.instance.getSession().setSID(sid);
                // When a secret is set, the app key is sent as key@secret.
                SDKError se = context.toStart(sdk.getBrand(), sdk.getDeviceID(), sdk.getParams().getUid() , sid,
                        TextUtils.isEmpty(sdk.getParams().getSecret()) ? sdk.getParams().getAppKey() : sdk.getParams().getAppKey() + "@" + sdk.getParams().getSecret(),
                        sdk.getParams().getOralText(), sdk.getParams().getServiceType(), host, port);
                // The reply is read by message 4 every 200 ms, which stops on a complete reply, an
                // error or the start timeout.
                if (se != null) {
                    context.setLastError(se);
                    context.trigger(Events.startFailed);
                } else
                    handler.sendEmptyMessageDelayed(4, 200);
            }
        });
        stateMachine.whenEnter(States.sendingVoice, new callback.StateHandler<Context>() {
            @Override
            public void handle(Context context) throws Exception {
                LogBuffer.ONE.d(me, "SM>>" + States.sendingVoice.toString());
                // The first voice tick comes after 350 ms. The frames buffered by then go out in
                // packets of at most 1182 payload bytes.
                handler.sendEmptyMessageDelayed(6, 350);
            }
        });
        stateMachine.whenEnter(States.gettingResult, new callback.StateHandler<Context>() {
            @Override
            public void handle(Context context) throws Exception {
                LogBuffer.ONE.d(me, "SM>>" + States.gettingResult.toString());
                // Pending voice ticks are removed so that no more voice is packed. The last
                // toSendVoice then flushes what is buffered before stopSendVoice switches the
                // buffer to the stop packet.
                handler.removeMessages(6);
                SDKError error = context.toSendVoice();
                if (error != null) {
                    context.setLastError(error);
                    context.trigger(Events.getResultFailed);
                    return;
                }
                context.stopSendVoice();
                try {
                    // Message 7 finishes a partly written stop packet, while message 5 starts
                    // polling for the reply in parallel.
                    if (!context.toStop()) {
                        handler.sendEmptyMessageDelayed(7, 200);
                    }
                    handler.sendEmptyMessageDelayed(5, 200);
                } catch (SDKErrorException ex) {
                    context.setLastError(ex.error);
                    context.trigger(Events.getResultFailed);
                }
            }
        });
        stateMachine.whenEnter(States.stopped, new callback.StateHandler<Context>() {
            @Override
            public void handle(Context context) throws Exception {
                LogBuffer.ONE.d(me, "SM>>" + States.stopped.toString());
                // Set first, so that any message still queued for this session is ignored once the
                // outcome is reported.
                handlerStopped = true;
                if (context.getLastError() != null) {
                    LogBuffer.ONE.e(me, "error:" + context.getLastError(), context.getLastError().exp);
                    HashMap<String, Object> map = MapUtil.toMap(context.getLastError(), "error");
                    map.put("dns", context.resolvedDns());
                    // For OnlineCH the flag is the secure setting. For other modes it is true when
                    // the port differs from PortUtils' default for a non-CH mode.
                    boolean b = false;
                    if (sdk.getParams().getOralEvalMode() == OralEvalEnum.OnlineCH) {
                        b = secure;
                    } else {
                        if (port == com.altemex.edu.oraleval.sdk.sep15.utils.PortUtils.getDefaultPort(
                                sdk.getParams().getOralEvalMode() == OralEvalEnum.OnlineCH ? true : false)) {
                            b = false;
                        } else {
                            b = true;
                        }
                    }
                    map.put("port", b);
                    // The last event that led to stopped picks the error kind: dnsFailed,
                    // connectFailed, or any other failure.
                    if (context.getLastEvent().equals(Events.dnsFailed)) {
                        Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOnlinePrivError_dns, map);
                    } else if (context.getLastEvent().equals(Events.connectFailed)) {
                        Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOnlinePrivError_conn, map);
                    } else {
                        Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOnlinePrivError_other, map);
                    }
                } else if (context.getResult() == null) {
                    LogBuffer.ONE.e(me, "nor error neither result");
                    SDKError se = new SDKError(SDKError.Category.Network, -1, new RuntimeException("unknown"));
                    Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOnlinePrivError_other, MapUtil.toMap(se, "error"));
                } else {
                    LogBuffer.ONE.i(me, "result:" + context.getResult());
                    HashMap<String, Object> map = MapUtil.toMap(context.getResult(), "result");
                    map.put("url", context.getURL());
                    map.put("online_result_url", context.getResultURL());
                    map.put("dns", context.resolvedDns());
                    boolean b = false;
                    if (sdk.getParams().getOralEvalMode() == OralEvalEnum.OnlineCH) {
                        b = secure;
                    } else {
                        if (port == com.altemex.edu.oraleval.sdk.sep15.utils.PortUtils.getDefaultPort(
                                sdk.getParams().getOralEvalMode() == OralEvalEnum.OnlineCH ? true : false)) {
                            b = false;
                        } else {
                            b = true;
                        }
                    }
                    map.put("port", b);
                    Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exOnlinePrivResult, map);
                }
            }
        });
        stateMachine.start(this.context);
    }

    /**
     * Closing the socket makes any in-flight poll fail. handlerStopped keeps the handler from
     * acting on such results.
     */
    public void stop() {
        handlerStopped = true;
        context.deinit();
    }

    /**
     * In async mode, an event that arrives after the session stopped is answered with exCancel
     * carrying a Network error, so the caller is not left waiting.
     */
    public void handleExternalEvent(ExternalEvents event, HashMap<String, Object> env) {
        if (handlerStopped) {
            LogBuffer.ONE.i(OnlinePriv.class.getSimpleName(), "ignore evternal event:" + event);
            if (asyncRecognize) {
                SDKError error = new SDKError(SDKError.Category.Network, -1, new RuntimeException("connect timeout " + connectRetries * 100));
                Arbitrator.instance.onExternalEvent(Arbitrator.ExternalEvents.exCancel, MapUtil.toMap(error, "error"));
            }
        } else {
            LogBuffer.ONE.i(OnlinePriv.class.getSimpleName(), "to handle evternal event:" + event);
            if (ExternalEvents.eGetResult.equals(event)) {
                // needResult is set before the trigger. If getResult is not accepted now, as in
                // the starting state, the voice tick in sendingVoice triggers it later.
                context.needResult(true);
                context.safeTrigger(Events.getResult);
            } else {
                LogBuffer.ONE.w(OnlinePriv.class.getSimpleName(), "unhandled event:" + event);
            }
        }
    }

    /**
     * Per-session poll counters. They are read by the timeout checks in the message cases and only
     * grow.
     */
    int dnsRetries = 0;
    int connectRetries = 0;
    int startRetries = 0;
    int stopRetries = 0;
}
