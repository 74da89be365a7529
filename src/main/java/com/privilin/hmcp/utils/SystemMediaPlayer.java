/*
 * Plays a local video file onto a SurfaceHolder with Android's MediaPlayer, so setSurfaceHolder
 * must come before play. play checks the file, builds a new player, starts asynchronous
 * preparation and attaches listeners. onPrepared starts playback and seeks to the requested
 * position, and every completed seek starts playback again. stop releases the player, after which
 * getMediaPlayer returns null; isPlayFile is true from an accepted play until stop or a setup
 * failure.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.privilin.hmcp.countly.CountlyUtil;

import java.io.File;

public class SystemMediaPlayer {
    private final String TAG = "SystemMediaPlayer";

    private Context mContext;
    /**
     * 系统提供的音视频播放器
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private SurfaceHolder mSurfaceHolder;
    public boolean isPlayFile = false;
    private int mPosition;

    /**
     * 构造方法
     */
    public SystemMediaPlayer(Context context, MediaPlayer.OnCompletionListener listener) {
        this.mContext = context;
        mOnCompletionListener = listener;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }


    public void play(String filePath) {
        play(filePath, 0);
    }

    /**
     * 播放方法
     */
    public void play(String filePath, int position) {
        mPosition = position;
        File videoFile = new File(filePath);
        // A missing file returns before the player or isPlayFile change, so a player already
        // running keeps playing, though mPosition has already been overwritten.
        if (!videoFile.exists()) {
            CountlyUtil.recordErrorEvent("SystemMediaPlayer::play::video no exists");
            LogUtils.e(TAG,"视频文件路径错误");
            return;
        }
        isPlayFile = true;
        try {
            // A player left by an earlier play() without stop() is released, not leaked.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            //播放模式
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //播放文件参数设置
            mediaPlayer.setDataSource(videoFile.getAbsolutePath());
            //设置画面显示的holder
            mediaPlayer.setDisplay(mSurfaceHolder);
            //准备播放
            mediaPlayer.prepareAsync();

            //设置监听
            setMediaPlayerListeners();


        } catch (Exception e) {
            // Setup failures are reported and swallowed; the player is released and isPlayFile
            // is false again.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
            isPlayFile = false;
            CountlyUtil.recordErrorEvent("SystemMediaPlayer::play::" + Log.getStackTraceString(e));
            CountlyUtil.recordEvent("12029");
            e.printStackTrace();
        }
    }

    /**
     * 设置监听
     */
    private void setMediaPlayerListeners() {
        //设置准备监听
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                //开始播放
                mediaPlayer.start();
                // Position 0 skips the seek and plays from the start; otherwise the seek's
                // completion calls start again.
                if (mPosition != 0)
                    seek(mPosition);
            }
        });

        //设置播放完成监听
        mediaPlayer.setOnCompletionListener(mOnCompletionListener);

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false tells MediaPlayer the error was not handled, so it then calls
                // the completion listener given to the constructor.
                return false;
            }
        });

        //设置拖动完成监听,因为拖动后要开始播放,播放方法是mp.start();
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                //拖动后开始播放
                mediaPlayer.start();
            }
        });

    }


    /**
     * seek方法
     *
     * @param msec 要拖动到的时刻的毫秒数
     */
    public void seek(int msec) {
        if (mediaPlayer != null) {
            // The seek-complete listener always calls start, so seeking a paused player resumes
            // it.
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * stop方法
     */
    public void stop() {


        // Does nothing when no player exists, for example before play or on a second stop.
        if (mediaPlayer != null) {
            isPlayFile = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }

    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
