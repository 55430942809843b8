// Stand-in for the Aliyun VOD player SDK (not served by any public registry): the error codes the
// stand-in player reports (see com.aliyun.vodplayer.media.AliyunVodPlayer).
package com.alivc.player;

public enum AliyunErrorCode {
    ALIVC_ERROR_UNKNOWN(1),
    ALIVC_ERROR_LOADING_TIMEOUT(2),
    ALIVC_ERROR_MEDIA_UNSUPPORTED(3),
    ALIVC_ERROR_NO_INPUTFILE(4),
    ALIVC_ERROR_IO(5);

    private final int code;

    AliyunErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
