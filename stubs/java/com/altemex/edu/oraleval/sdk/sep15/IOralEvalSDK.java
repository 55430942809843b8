// Stand-in for the oral-evaluation (speech scoring) SDK, which no public registry serves: the
// session interface and the callbacks the app implements. OralEvalSession is the plain engine.
package com.altemex.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {

    /** Ends recording and asks for the result, which arrives through ICallback.onStop. */
    void stop();

    /** Ends recording without a result; ICallback.onCancel follows. */
    void cancel();

    enum EndReason {
        UserAction, NoVoice, VoiceEnd, InputStreamEnd
    }

    enum OfflineSDKError {
        TIMEOUT, NO_ENGINE, ENGINE_ERROR
    }

    interface ICallback {
        void onStart(IOralEvalSDK sdk, int audioSessionId);

        void onStartOralEval();

        void onVolume(IOralEvalSDK sdk, int volume);

        void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len);

        void onOpusData(IOralEvalSDK sdk, byte[] data, int offset, int len);

        void onAsyncResult(IOralEvalSDK sdk, String jsonStr);

        void onStop(IOralEvalSDK sdk, String result, boolean isFinalResult, String url, EndReason reason);

        void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);

        void onCancel();
    }
}
