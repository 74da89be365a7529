package com.privilin.hmcp.widgets;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.beans.CameraConfig;
import com.privilin.hmcp.beans.ClientImeType;
import com.privilin.hmcp.beans.GlobalConfig;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.ReportSysNotifyStatus;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ScreenShotManager;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.hmwebrtc.SeiDataReportEvent;

public abstract class AbsIjkVideoView extends FrameLayout implements IHmcpVideoView,
        HmcpRequestManager.OnHmcpSaasRequestListener, SeiDataReportEvent, ScreenShotManager.IScreenShotCallback, HmPermissionHandler {
    private static final String TAG;
    public final String KEYBOARD_DOWN_FLAG = "1";
    public final String KEYBOARD_UP_FLAG = "0";
    public int curConnectState = 0;
    protected final String KEYBOARD_DOWN = "keyDown";
    protected final String KEYBOARD_UP = "keyUp";
    public HmcpPlayerListener mListener;
    protected HmcpHideEditText mHideView;
    protected Context mAppContext;
    protected int mRefreshStokenCount = 0;
    protected int mInstanceReconnectCount = 0;
    protected int mInstanceWsReconnectCount = 0;
    protected int mTransferReconnectCount = 0;
    protected boolean isRequestImageListTimeout = false;
    protected CameraConfig mCameraConfig = new CameraConfig();
    protected TransferHelper mTransferHelper = null;
    private MessageType mMessageType = MessageType.PAY_TYPE;
    private ReportSysNotifyStatus mReportSysNotifyStatus = new ReportSysNotifyStatus();
    protected int mCurrentInputDevice = 0;
    protected GlobalConfig mGlobalConfig = new GlobalConfig();
    protected IMEConfig mIMEConfig = new IMEConfig();
    protected ClientImeType mClientImeType = new ClientImeType();
    protected ScreenOrientation mOrientation, mOrientationOrigin;
    protected ConcurrentHashMap<String, String> downEventMap = new ConcurrentHashMap<>();
    protected int mSeiDataSwitch = 0;
    protected int mSeiDataReportInterval = 1;
    protected float currentSound = 1.0f;
    public int screenWidth = 0;
    public int screenHeight = 0;
    //决定当前的拉流播放器的显示部分的高度
    protected int mShowHeight;
    //决定当前的拉流播放器的显示部分的宽度
    protected int mShowWidth;
    protected String mEventContent;
    protected boolean isAudioMute = false;
    protected boolean checkAccessWhenSwitchResolution = false;
    protected boolean isBackground = false;
    protected boolean isGetContron = false;
    private Map<String, Object> jsonMap = new HashMap<>();
    private long webSocketUrlTimeStamp = -1;
    protected boolean isStartIM = false;
    protected HashMap<String, HmPermissionCallback> mPermissionCBs = new HashMap<>();
    protected boolean isDelListen = true;
    protected boolean isFirstFrameArrived = false;
    protected boolean isReconnectStream = false;
    protected boolean isStartPlayCallBack = false;
    public int currentApkType = 0;
    protected long scene = 0;

    public AbsIjkVideoView(Context context) {
        super(context);
        // Field initializers, including hmKeyBoardListener, run before init, so init can use them.
        init(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 获取软键盘高度百分比的回调接口
     */
    private final HmIMEManager.HmKeyBoardListener hmKeyBoardListener = new HmIMEManager.HmKeyBoardListener() {
        @Override
        public boolean onKeyBoardShowHeight(int keyBoardHeight) {
            // Screen sizes are read once, on first use, and are not refreshed on later calls. Zero
            // shown sizes fall back to the full screen.
            if (screenWidth == 0) {
                screenWidth = ConfigUtil.getScreenWidth(getContext());
            }
            if (screenHeight == 0) {
                screenHeight = ConfigUtil.getScreenHeight(getContext());
            }
            mShowHeight = mShowHeight == 0 ? screenHeight : mShowHeight;
            mShowWidth = mShowWidth == 0 ? screenWidth : mShowWidth;

            LogUtils.i(TAG, "<==开启键盘状态 高度: " + keyBoardHeight + ";screenHeight: " + screenHeight + ";mShowHeight: " + mShowHeight + ";screenWidth: " + screenWidth + ";mShowWidth: " + mShowWidth);
            // A reported height equal to the difference of the screen sides is taken as a
            // rotation, not a keyboard, and nothing is sent.
            if (keyBoardHeight == Math.abs(screenWidth - screenHeight)) {
                //横竖屏切换，忽略键盘状态
                LogUtils.i(TAG, "横竖屏切换，忽略键盘状态；");
                return false;
            }
            int surfaceHeight = 0;
            // This local shadows the screenHeight field, so the field is read through
            // AbsIjkVideoView.this below.
            int screenHeight = 0;
            if (mAppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                surfaceHeight = Math.min(AbsIjkVideoView.this.screenHeight, AbsIjkVideoView.this.screenWidth);
                screenHeight = Math.min(mShowHeight, mShowWidth);
            } else if (mAppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                surfaceHeight = Math.max(AbsIjkVideoView.this.screenHeight, AbsIjkVideoView.this.screenWidth);
                screenHeight = Math.max(mShowHeight, mShowWidth);
            }
            // In landscape the shorter sides are compared and in portrait the longer ones.
            // keyHeight is half the gap between screen and shown area, assuming the picture is
            // centred. Example: screen 2400x1080, shown 2000x1000 in landscape gives (1080-1000)/2
            // = 40; a 540 keyboard with offset 0 gives (540-40)/1000 = 0.5.
            int keyHeight = (surfaceHeight - screenHeight) / 2;
            float heightScale = 0.5F;
            int inputOffset = HmIMEManager.getInstance().getInputOffset();
            // The local stays 0 when the orientation is neither landscape nor portrait, so the
            // scale keeps its 0.5 default.
            if (screenHeight != 0) {
                heightScale = 1.0F * (keyBoardHeight - keyHeight + inputOffset) / screenHeight;
            }
            // A scale outside 0..1 is reported as an error event and replaced by the 0.5 default.
            if (heightScale > 1 || heightScale < 0) {
                CountlyUtil.recordErrorEvent("heightScale error: inputShowOffset" + inputOffset + ",surfaceHeight:" + screenHeight + ",height:" + keyBoardHeight);
                heightScale = 0.5f;
            }
            // Locale.US keeps a dot as the decimal separator, for example "IME:KBH:0.500000".
            mEventContent = String.format(Locale.US, "IME:KBH:%f", heightScale);
            sendKeyboardHeightPercent(mEventContent);
            return true;
        }

        @Override
        public boolean onKeyBoardHide() {
            sendStopIME();
            if (mListener != null) {
                LogUtils.e(TAG, "onCloudPlayerKeyboardStatutsChanged hide");
                mListener.onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus.CLOUD_PLAYER_KEYBOARD_STATUS_HIDE);
            }
            // If the orientation was changed for the keyboard, hiding it restores the orientation
            // recorded before.
            if (mOrientation != mOrientationOrigin) {
                LogUtils.i(TAG, "隐藏键盘：切回原视频方向；" + mOrientationOrigin + "当前方向：" + mOrientation);
                setScreenOrientationForKeyboard(mOrientationOrigin);
            }
            //当前选区的删除无效
            isDelListen = false;
            // Clearing the hidden field happens only while isDelListen is false, and the flag is
            // set back to true right after.
            mHideView.getText().clear();
            mHideView.setVisibility(View.INVISIBLE);
            isDelListen = true;
            return true;
        }

        @Override
        public void onKeyBoardFlowMode() {
            LogUtils.i(TAG, "进入输入法软键盘悬浮模式");
            // In floating mode the keyboard covers no fixed strip, so a height share of 0 is sent.
            mEventContent = String.format(Locale.US, "IME:KBH:%f", 0f);
            sendKeyboardHeightPercent(mEventContent);
        }

        @Override
        public void onError() {
            LogUtils.e(TAG, "监听键盘状态失败");
        }
    };


}
