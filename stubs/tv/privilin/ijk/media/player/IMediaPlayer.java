// Stand-in (own code, written from the SDK's callers) for the RTMP player build's media player interface.
package tv.privilin.ijk.media.player;

import android.view.Surface;

/**
 * Stand-in for the media player interface of the RTMP player build (tv.privilin.ijk.media.player
 * .IMediaPlayer): only what the RTMP view needs. IjkMediaPlayer implements it.
 */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_ERROR_UNKNOWN = 1;

    void setDataSource(String path);

    void setSurface(Surface surface);

    void setVolume(float leftVolume, float rightVolume);

    void prepareAsync();

    void start();

    void stop();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }
}
