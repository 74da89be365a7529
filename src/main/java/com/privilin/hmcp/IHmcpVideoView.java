/*
 * Defines everything a streaming child view offers BaseVideoView. Session setup runs through
 * setters for user info, config, listeners and screen size, and play and startPlay are the entry
 * points. Lifecycle hooks are named after the Activity callbacks. Feature groups cover resolution
 * switching, cloud file upload and download, living, IME switching, queueing, and messages to the
 * game or the ws server. Several methods are overloads that differ only by a flag, a reason or an
 * explicit argument.
 */
package com.privilin.hmcp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.DownloadCallback;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.ISeiListener;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.SwitchIMECallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * What {@link com.privilin.hmcp.widgets.BaseVideoView} asks of its streaming child view: the RTC and
 * RTMP views implement it through AbsIjkVideoView, EmptyVideoView before one is built.
 */
public interface IHmcpVideoView {

    /**
     * Uses the same listener type as contronPlay, whose Control bean carries the cid and pinCode
     * of the session being taken over.
     */
    void getPinCode(OnContronListener listener);

    /**
     * Every timing is a String and only finishstatus is an int, so seven same-typed parameters
     * must be passed in exactly this order.
     */
    void reportFinishInfo(int finishstatus, String uuid, String appUsedTime, String videoUsedTime, String gameUsedTime, String beforeLoadingAppTime, String afterLoginAppTime, String afterRecommendAppTime);

    boolean setButtonMappingMode(int buttonMappingMode);

    void setWsMessageListener(OnSendWsMessageListener listener);

    void setUserInfo(UserInfo info);

    void setConfigInfo(String configInfo);

    /**
     * Both senders return a boolean and also take a listener; they differ by MessageType here and
     * WsMessageType for the ws variant.
     */
    boolean sendMessage(String message, MessageType type, OnSendMessageListener listener);

    boolean sendWsMessage(String msg, WsMessageType type, OnSendWsMessageListener listener);

    void setStreamTypeChangeListener(OnStreamTypeChangeListener listener);

    /**
     * Overloaded with onSwitchResolution(String) further down; this form takes a bit rate, the
     * target ResolutionInfo and an action code, and returns a boolean.
     */
    boolean onSwitchResolution(int bitRate, ResolutionInfo nextResolution, int action);

    /**
     * Distinct from play(Bundle) and both startPlay forms further down, which take the play info
     * bundle or a resetProtocol flag.
     */
    void play();

    void setUIListener(HmcpUIListener uiListener);

    void setScreenWidth(int screenWidth);

    void setScreenHeight(int screenHeight);

    String getAppName();

    String getStreamingDomain();

    CloudPlayInfo getCloudPlayInfo();

    void setButtonMapping(ButtonMappings mapping);

    HashMap<String, String> getMetaInfos();

    void setExtraData(IntentExtraData extraData);

    void setScreenOrientation(ScreenOrientation screenOrientation);

    boolean isTurnOffVideo();

    boolean isOnSound();

    TransferHelper getTransferDelegate();

    void setHmcpPlayerListener(HmcpPlayerListener listener);

    boolean isLoadingShow();

    void setSeiListener(ISeiListener listener);

    void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener);

    void contronPlay(Control control, OnContronListener listener);

    void switchIME(SwitchIMECallback callback);

    /**
     * Overloaded with resetInputTimer() further down; both return an int, and this one also takes
     * whether to start the input timer.
     */
    int resetInputTimer(boolean startInputTimer);

    void setLoadingShow(boolean isLoadingShow);

    boolean inputText(String text);

    IntroImageInfo getIntroImageInfo();

    void setImageSize();

    boolean requestRemoteImageList(int pageNumber, int pageSize, OnCloudImageListListener listener);

    void refreshTransferToken(int code, String token);

    void getWorkingFile(CloudOperation cloudOperation, WorkingFileCallback callback);

    void updateCloudFile(CloudOperation cloudOperation, List<CloudFile> cloudFiles, UpdateCallback callback);

    void handlePermissionResult(String permission, boolean isPermit);

    /**
     * Two cancelDownload forms: this one names a CloudFile and reports through CancelCallback,
     * while cancelDownload() takes nothing.
     */
    void cancelDownload(CloudFile cloudFile, CancelCallback callback);

    int getCloudFileStatus(CloudOperation cloudOperation, CloudFileProtocol protocol);

    void upload(CloudFile cloudFile);

    void cancelUpload();

    void searchCloudFile(SearchCallback callback);

    /**
     * The list form takes a DownloadMode and a callback, and download(CloudFile) takes one file
     * with neither; a CloudFile uses WEB_SOCKET unless its operationMode is changed.
     */
    void download(List<CloudFile> cloudFiles, DownloadMode downloadMode, DownloadCallback callback);

    void download(CloudFile cloudFile);

    void cancelDownload();

    void queryCloudFile(QueryCallback callback);

    /**
     * Named after the Activity lifecycle callbacks; onRestart takes the same restartMode int as
     * restartGame.
     */
    void onStart();

    void onRestart(int restartMode);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void backToGame();

    void pauseGame();

    void onExitGame();

    String getStreamUrl();

    void setHmStreamerIPCallback(HmStreamerIPCallback callback);

    void getSwitchStreamTypeResult();

    void loadSwitchStreamTypeData(SwitchStreamTypeData data);

    void changeStreamType(int streamType, PlayStreamPayloadData data);

    void setChangeStreamStatus(boolean isChangeStream);

    int getScreenWidth();

    int getScreenHeight();

    ScreenOrientation getScreenOrientation();

    List<TipsInfo> getTipsInfo();

    /**
     * Returns the tv.privilin.ijk IMediaPlayer; needBitStream is given on each call, and no setter
     * here stores it.
     */
    IMediaPlayer getIMediaPlayer(boolean needBitStream);

    List<ResolutionInfo> getResolutionList();

    /**
     * Takes the list to choose from as an argument, unlike getResolutionInfo, getSetResolution and
     * getCurResolution, which take nothing.
     */
    ResolutionInfo getResolution(List<ResolutionInfo> resolutionList, String resolutionId, String rate);

    ResolutionInfo getResolutionInfo();

    ResolutionInfo getSetResolution();

    ResolutionInfo getCurResolution();

    boolean isSwitchAuto();

    void onSwitchResolution(String result);

    void setAudioMute(boolean isMute);

    int getBitRate();

    int getVideoLatency();

    VideoDelayInfo getReportDelayInfo();

    VideoDelayInfo getClockDiffVideoLatencyInfo();

    HmcpPlayerListener getHmcpPlayerListener();

    void sendKeyEvent(KeyType keyType);

    int resetInputTimer();

    boolean isNetworkOk();

    ELivingCapabilityStatus getLivingCapabilityStatus();

    /**
     * Both living calls take a URL and an OnLivingListener; only the start call adds pushParams.
     */
    void startLiving(String url, String pushParams, OnLivingListener listener);

    void stopLiving(String url, OnLivingListener listener);

    long getLastUserOperationTimestamp();

    void setCloudOperationListener(CloudOperationListener listener);

    void setAttachContext(Context context);

    void startPlay(boolean resetProtocol);

    String getInputUrl();

    int checkBitmap(Bitmap bitmap, float percent);

    void sendSceneStopMessage(long bid, String appName);

    String getCloudPlayStatusCode();

    String getQRCodeData();

    void entryQueue();

    void exitQueue();

    void playForTesting(PlayTestData playTestData);

    void startPlay();

    void play(Bundle playInfo);

    void stopAndDismiss(Activity activity, int dismissMode);

    void reconnection();

    /**
     * Three release forms: with a reason, releaseNotStop, and release() with no arguments further
     * down.
     */
    void release(String reason);

    void releaseNotStop();

    void setPlayerState(int state);

    /**
     * Returns a raw ArrayList, so callers get no checked element type.
     */
    ArrayList getNetText();

    void setHmFrameCallback(HmFrameCallback callback);

    void release();

    Bitmap getShortcut();

    void startRecord();

    void restartGame(int restartMode);

    void hideKeyboard();

    void disconnectWSTest();
}
