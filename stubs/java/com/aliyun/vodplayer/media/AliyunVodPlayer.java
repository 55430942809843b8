// Stand-in for the Aliyun VOD player SDK (not served by any public registry): plays a local/URL
// source by handing the work to android.media.MediaPlayer; state, position, duration, buffering
// and completion all come from that player.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.SurfaceHolder;

import com.alivc.player.AliyunErrorCode;

public class AliyunVodPlayer implements IAliyunVodPlayer {
    private final Context context;
    private MediaPlayer mediaPlayer;
    private PlayerState playerState = PlayerState.Idle;
    private AliyunMediaInfo mediaInfo;
    private int bufferPercent;
    private float playSpeed = 1.0f;
    private boolean firstFrameSent;
    private SurfaceHolder display;
    private String referer;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnFirstFrameStartListener onFirstFrameStartListener;
    private OnStoppedListener onStoppedListener;
    private OnChangeQualityListener onChangeQualityListener;

    public AliyunVodPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void prepareAsync(AliyunLocalSource source) {
        releasePlayer();
        String path = source == null ? null : source.getSource();
        mediaInfo = new AliyunMediaInfo(path, source == null ? null : source.getTitle(), 0);
        bufferPercent = 0;
        firstFrameSent = false;
        playerState = PlayerState.Idle;
        if (path == null || path.isEmpty()) {
            reportError(AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE.getCode(), 0, "no input file");
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        if (display != null) {
            player.setDisplay(display);
        }
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) return;
            playerState = PlayerState.Prepared;
            mediaInfo = new AliyunMediaInfo(mediaInfo.getVideoId(), mediaInfo.getTitle(), mp.getDuration());
            if (onPreparedListener != null) onPreparedListener.onPrepared();
        });
        player.setOnCompletionListener(mp -> {
            if (mp != mediaPlayer) return;
            playerState = PlayerState.Completion;
            if (onCompletionListener != null) onCompletionListener.onCompletion();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp != mediaPlayer) return true;
            int code = extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                    ? AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT.getCode()
                    : extra == MediaPlayer.MEDIA_ERROR_IO ? AliyunErrorCode.ALIVC_ERROR_IO.getCode()
                    : extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED ? AliyunErrorCode.ALIVC_ERROR_MEDIA_UNSUPPORTED.getCode()
                    : AliyunErrorCode.ALIVC_ERROR_UNKNOWN.getCode();
            reportError(code, what, "MediaPlayer error " + what + "/" + extra);
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (mp != mediaPlayer) return;
            bufferPercent = percent;
            if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(percent);
        });
        player.setOnSeekCompleteListener(mp -> {
            if (mp != mediaPlayer) return;
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete();
        });
        try {
            if (referer != null && !referer.isEmpty()) {
                java.util.Map<String, String> headers = new java.util.HashMap<>();
                headers.put("Referer", referer);
                player.setDataSource(context, android.net.Uri.parse(path), headers);
            } else {
                player.setDataSource(path);
            }
            player.prepareAsync();
        } catch (Exception e) {
            reportError(AliyunErrorCode.ALIVC_ERROR_IO.getCode(), 0, String.valueOf(e.getMessage()));
        }
    }

    private void reportError(int code, int extra, String msg) {
        playerState = PlayerState.Error;
        if (onErrorListener != null) onErrorListener.onError(code, extra, msg);
    }

    public void start() {
        if (mediaPlayer == null) return;
        if (playerState != PlayerState.Prepared && playerState != PlayerState.Paused
                && playerState != PlayerState.Started && playerState != PlayerState.Completion) {
            return;
        }
        mediaPlayer.start();
        applySpeed();
        playerState = PlayerState.Started;
        if (!firstFrameSent) {
            firstFrameSent = true;
            if (onFirstFrameStartListener != null) onFirstFrameStartListener.onFirstFrameStart();
        }
    }

    public void pause() {
        if (mediaPlayer == null || playerState != PlayerState.Started) return;
        mediaPlayer.pause();
        playerState = PlayerState.Paused;
    }

    public void stop() {
        if (mediaPlayer == null || playerState == PlayerState.Stopped) return;
        if (playerState == PlayerState.Prepared || playerState == PlayerState.Started
                || playerState == PlayerState.Paused || playerState == PlayerState.Completion) {
            mediaPlayer.stop();
        }
        playerState = PlayerState.Stopped;
        if (onStoppedListener != null) onStoppedListener.onStopped();
    }

    public void release() {
        releasePlayer();
        playerState = PlayerState.Released;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            old.release();
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer == null) return;
        if (playerState == PlayerState.Idle || playerState == PlayerState.Stopped
                || playerState == PlayerState.Error || playerState == PlayerState.Released) {
            return;
        }
        mediaPlayer.seekTo(position);
    }

    public void setPlaySpeed(float speed) {
        playSpeed = speed;
        if (playerState == PlayerState.Started) applySpeed();
    }

    private void applySpeed() {
        if (mediaPlayer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        try {
            PlaybackParams params = mediaPlayer.getPlaybackParams().setSpeed(playSpeed);
            mediaPlayer.setPlaybackParams(params);
        } catch (RuntimeException ignored) {
            // speed change not supported by this player/state: keep playing at the current speed
        }
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public boolean isPlaying() {
        if (mediaPlayer == null) return false;
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private boolean hasMedia() {
        return mediaPlayer != null && playerState != PlayerState.Idle && playerState != PlayerState.Error
                && playerState != PlayerState.Released;
    }

    public long getDuration() {
        return hasMedia() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return hasMedia() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getBufferingPosition() {
        return getDuration() * bufferPercent / 100;
    }

    public int getBufferPercentage() {
        return bufferPercent;
    }

    public AliyunMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener l) {
        onFirstFrameStartListener = l;
    }

    public void setOnStoppedListner(OnStoppedListener l) {
        onStoppedListener = l;
    }

    /**
     * The listener is only stored: this stub has no quality switching and never calls
     * onChangeQualitySuccess or onChangeQualityFail, unlike the Aliyun VOD player, which reports
     * the outcome of a quality change through it.
     */
    public void setOnChangeQualityListener(OnChangeQualityListener l) {
        onChangeQualityListener = l;
    }
}
