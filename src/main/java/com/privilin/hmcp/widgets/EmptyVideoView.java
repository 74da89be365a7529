/*
 * Stands in for IHmcpVideoView with no state and no effect: every void method is empty, and each
 * query returns null, false or 0, except getCloudPlayInfo, which returns a fresh CloudPlayInfo.
 * Because nothing is stored, a value given to a setter never comes back from its getter, and no
 * listener or callback passed in is ever invoked. Callers must null-check results and must not
 * wait on callbacks from this view.
 */
package com.privilin.hmcp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.privilin.hmcp.IHmcpVideoView;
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
 * 空实现类
 */
public class EmptyVideoView implements IHmcpVideoView {

    /**
     * The listener is never called, so a caller waiting for a pin code gets no answer.
     */
    @Override
    public void getPinCode(OnContronListener listener) {

    }

    @Override
    public void reportFinishInfo(int finishstatus, String uuid, String appUsedTime, String videoUsedTime, String gameUsedTime, String beforeLoadingAppTime, String afterLoginAppTime, String afterRecommendAppTime) {

    }

    /**
     * Returns false for every mode, and nothing is stored.
     */
    @Override
    public boolean setButtonMappingMode(int buttonMappingMode) {
        return false;
    }

    @Override
    public void setWsMessageListener(OnSendWsMessageListener listener) {

    }

    @Override
    public void setUserInfo(UserInfo info) {
    }

    @Override
    public void setConfigInfo(String configInfo) {
    }

    /**
     * Returns false, and the listener hears neither success nor failure.
     */
    @Override
    public boolean sendMessage(String message, MessageType type, OnSendMessageListener listener) {
        return false;
    }

    /**
     * Returns false without sending, and the listener is never notified.
     */
    @Override
    public boolean sendWsMessage(String msg, WsMessageType type, OnSendWsMessageListener listener) {
        return false;
    }

    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener) {
    }

    /**
     * Returns false, and no resolution is kept, so getCurResolution still returns null afterwards.
     */
    @Override
    public boolean onSwitchResolution(int bitRate, ResolutionInfo nextResolution, int action) {
        return false;
    }

    @Override
    public void play() {
    }

    @Override
    public void setUIListener(HmcpUIListener uiListener) {
    }

    @Override
    public void setScreenWidth(int screenWidth) {
    }

    @Override
    public void setScreenHeight(int screenHeight) {
    }

    /**
     * Returns null, not an empty string, so callers must null-check.
     */
    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public String getStreamingDomain() {
        return null;
    }

    /**
     * The only query that returns an object: a new instance on each call, so changes made to it
     * are not kept between calls.
     */
    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return new CloudPlayInfo();
    }


    @Override
    public void setButtonMapping(ButtonMappings mapping) {

    }

    /**
     * Returns null rather than an empty map, so iterating the result without a check throws.
     */
    @Override
    public HashMap<String, String> getMetaInfos() {
        return null;
    }

    @Override
    public void setExtraData(IntentExtraData extraData) {

    }

    @Override
    public void setScreenOrientation(ScreenOrientation screenOrientation) {

    }

    @Override
    public boolean isTurnOffVideo() {
        return false;
    }

    @Override
    public boolean isOnSound() {
        return false;
    }

    /**
     * Returns null, so callers must check before using the delegate.
     */
    @Override
    public TransferHelper getTransferDelegate() {
        return null;
    }

    @Override
    public void setHmcpPlayerListener(HmcpPlayerListener listener) {

    }

    @Override
    public boolean isLoadingShow() {
        return false;
    }

    @Override
    public void setSeiListener(ISeiListener listener) {

    }

    /**
     * The bundle is ignored and the listener never hears back.
     */
    @Override
    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener) {

    }

    @Override
    public void contronPlay(Control control, OnContronListener listener) {

    }

    @Override
    public void switchIME(SwitchIMECallback callback) {

    }

    /**
     * Returns 0 whatever the flag, and no timer is started or reset.
     */
    @Override
    public int resetInputTimer(boolean startInputTimer) {
        return 0;
    }

    @Override
    public void setLoadingShow(boolean isLoadingShow) {

    }

    @Override
    public boolean inputText(String text) {
        return false;
    }

    @Override
    public IntroImageInfo getIntroImageInfo() {
        return null;
    }

    @Override
    public void setImageSize() {

    }

    /**
     * Returns false for any page number or size, and the listener receives no list.
     */
    @Override
    public boolean requestRemoteImageList(int pageNumber, int pageSize, OnCloudImageListListener listener) {
        return false;
    }

    @Override
    public void refreshTransferToken(int code, String token) {

    }

    /**
     * The callback is never invoked, so no working file is ever delivered.
     */
    @Override
    public void getWorkingFile(CloudOperation cloudOperation, WorkingFileCallback callback) {

    }

    @Override
    public void updateCloudFile(CloudOperation cloudOperation, List<CloudFile> cloudFiles, UpdateCallback callback) {

    }

    @Override
    public void handlePermissionResult(String permission, boolean isPermit) {

    }

    @Override
    public void cancelDownload(CloudFile cloudFile, CancelCallback callback) {

    }

    /**
     * Returns 0 for every operation and protocol pair.
     */
    @Override
    public int getCloudFileStatus(CloudOperation cloudOperation, CloudFileProtocol protocol) {
        return 0;
    }

    @Override
    public void upload(CloudFile cloudFile) {

    }

    @Override
    public void cancelUpload() {

    }

    @Override
    public void searchCloudFile(SearchCallback callback) {

    }

    /**
     * No file is fetched in any mode, and the callback is never invoked.
     */
    @Override
    public void download(List<CloudFile> cloudFiles, DownloadMode downloadMode, DownloadCallback callback) {

    }

    @Override
    public void download(CloudFile cloudFile) {

    }

    @Override
    public void cancelDownload() {

    }

    @Override
    public void queryCloudFile(QueryCallback callback) {

    }

    /**
     * The lifecycle hooks from here to onDestroy hold no resources, so each one does nothing.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onRestart(int restartMode) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void backToGame() {

    }

    @Override
    public void pauseGame() {

    }

    @Override
    public void onExitGame() {

    }

    /**
     * Returns null, so there is no stream address to use.
     */
    @Override
    public String getStreamUrl() {
        return null;
    }

    @Override
    public void setHmStreamerIPCallback(HmStreamerIPCallback callback) {

    }

    @Override
    public void getSwitchStreamTypeResult() {

    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData data) {

    }

    @Override
    public void changeStreamType(int streamType, PlayStreamPayloadData data) {

    }

    @Override
    public void setChangeStreamStatus(boolean isChangeStream) {

    }

    /**
     * Returns 0 even after setScreenWidth, because the setter stores nothing; getScreenHeight
     * behaves the same way.
     */
    @Override
    public int getScreenWidth() {
        return 0;
    }

    @Override
    public int getScreenHeight() {
        return 0;
    }

    /**
     * Returns null even after setScreenOrientation, so switching on the result throws
     * NullPointerException.
     */
    @Override
    public ScreenOrientation getScreenOrientation() {
        return null;
    }

    /**
     * Returns null, not an empty list.
     */
    @Override
    public List<TipsInfo> getTipsInfo() {
        return null;
    }

    /**
     * Returns null whether or not a bit stream is requested.
     */
    @Override
    public IMediaPlayer getIMediaPlayer(boolean needBitStream) {
        return null;
    }

    /**
     * Returns null, so there is no list to pick a resolution from.
     */
    @Override
    public List<ResolutionInfo> getResolutionList() {
        return null;
    }

    /**
     * The given list is not searched; the result is null for any id and rate.
     */
    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionList, String resolutionId, String rate) {
        return null;
    }

    @Override
    public ResolutionInfo getResolutionInfo() {
        return null;
    }

    @Override
    public ResolutionInfo getSetResolution() {
        return null;
    }

    @Override
    public ResolutionInfo getCurResolution() {
        return null;
    }

    @Override
    public boolean isSwitchAuto() {
        return false;
    }

    @Override
    public void onSwitchResolution(String result) {

    }

    @Override
    public void setAudioMute(boolean isMute) {

    }

    /**
     * Reports 0 bit rate, and getVideoLatency below reports 0 latency.
     */
    @Override
    public int getBitRate() {
        return 0;
    }

    @Override
    public int getVideoLatency() {
        return 0;
    }

    /**
     * Returns null, so no delay details are reported.
     */
    @Override
    public VideoDelayInfo getReportDelayInfo() {
        return null;
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        return null;
    }

    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return null;
    }

    @Override
    public void sendKeyEvent(KeyType keyType) {

    }

    @Override
    public int resetInputTimer() {
        return 0;
    }

    /**
     * Always reports the network as not ok.
     */
    @Override
    public boolean isNetworkOk() {
        return false;
    }

    /**
     * Returns null rather than an enum constant, so switching on it throws NullPointerException.
     */
    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        return null;
    }

    /**
     * No stream is pushed, and the listener is never notified; stopLiving behaves the same way.
     */
    @Override
    public void startLiving(String url, String pushParams, OnLivingListener listener) {

    }

    @Override
    public void stopLiving(String url, OnLivingListener listener) {

    }

    /**
     * Returns 0, so no user operation is ever recorded.
     */
    @Override
    public long getLastUserOperationTimestamp() {
        return 0;
    }

    @Override
    public void setCloudOperationListener(CloudOperationListener listener) {

    }

    @Override
    public void setAttachContext(Context context) {

    }

    @Override
    public void startPlay(boolean resetProtocol) {

    }

    @Override
    public String getInputUrl() {
        return null;
    }

    /**
     * The bitmap and percent are not read, and the result is always 0.
     */
    @Override
    public int checkBitmap(Bitmap bitmap, float percent) {
        return 0;
    }

    @Override
    public void sendSceneStopMessage(long bid, String appName) {

    }

    @Override
    public String getCloudPlayStatusCode() {
        return null;
    }

    @Override
    public String getQRCodeData() {
        return null;
    }

    @Override
    public void entryQueue() {

    }

    @Override
    public void exitQueue() {

    }

    @Override
    public void playForTesting(PlayTestData playTestData) {

    }

    @Override
    public void startPlay() {

    }

    /**
     * The bundle is ignored and nothing starts playing.
     */
    @Override
    public void play(Bundle playInfo) {

    }

    @Override
    public void stopAndDismiss(Activity activity, int dismissMode) {

    }

    @Override
    public void reconnection() {

    }

    /**
     * Holds nothing to free, so every release variant here is empty.
     */
    @Override
    public void release(String reason) {

    }

    @Override
    public void releaseNotStop() {

    }

    @Override
    public void setPlayerState(int state) {

    }

    /**
     * Returns null through a raw ArrayList type.
     */
    @Override
    public ArrayList getNetText() {
        return null;
    }

    @Override
    public void setHmFrameCallback(HmFrameCallback callback) {

    }

    @Override
    public void release() {

    }

    /**
     * Returns null, so no screenshot is produced.
     */
    @Override
    public Bitmap getShortcut() {
        return null;
    }

    @Override
    public void startRecord() {

    }

    @Override
    public void restartGame(int restartMode) {

    }

    /**
     * No keyboard is managed here, so there is nothing to hide.
     */
    @Override
    public void hideKeyboard() {
    }

    @Override
    public void disconnectWSTest() {
    }
}
