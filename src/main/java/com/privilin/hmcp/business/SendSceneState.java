/*
 * Builds scene-change status messages and hands each one to a HmcpPlayerListener as a JSON string.
 * Each public method picks a scene-name resource, and hmSysConfigNotify also builds an extra-info
 * object. send then resolves the key names and the scene name through the given Context and calls
 * HmcpPlayerStatusCallback on the caller's thread. Nothing is sent when the context or the
 * listener is null.
 */
package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.R;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the player listener of scene changes, as the status JSON
 * {"<scene_id>":"<scene>","<scene_extra_info>":{...}} with keys and scene names from R.string.
 */
public class SendSceneState {
    private static final String TAG = "SendSceneState";

    public static void applyCloudInstance(Context context, HmcpPlayerListener listener) {
        send(context, listener, R.string.privilin_hmcp_scene_apply_cloud_instance, null);
    }

    public static void applyCloudInstanceFail(Context context, HmcpPlayerListener listener) {
        send(context, listener, R.string.privilin_hmcp_scene_apply_cloud_instance_fail, null);
    }

    /**
     * @param status      "connected" or "disconnected"
     * @param channelName the channel whose state changed
     */
    public static void hmSysConfigNotify(Context context, HmcpPlayerListener listener, String status,
                                         String channelName) {
        if (context == null || listener == null) {
            return;
        }
        JSONObject extraInfo = new JSONObject();
        try {
            extraInfo.put(context.getString(R.string.privilin_hmcp_scene_result), status);
            extraInfo.put(context.getString(R.string.privilin_hmcp_scene_source), channelName);
        } catch (JSONException e) {
            LogUtils.e(TAG, "hmSysConfigNotify: " + e.getMessage());
        }
        send(context, listener, R.string.privilin_hmcp_scene_sys_config_notify, extraInfo);
    }

    private static void send(Context context, HmcpPlayerListener listener, int sceneResId, JSONObject extraInfo) {
        if (context == null || listener == null) {
            return;
        }
        JSONObject scene = new JSONObject();
        try {
            scene.put(context.getString(R.string.privilin_hmcp_scene_id), context.getString(sceneResId));
            // With a null extraInfo the key is left out entirely, so the two apply-cloud-instance
            // scenes carry only the scene id.
            if (extraInfo != null) {
                scene.put(context.getString(R.string.privilin_hmcp_scene_extra_info), extraInfo);
            }
        } catch (JSONException e) {
            // A failure here sends nothing, unlike a failure while building the extra info in
            // hmSysConfigNotify.
            LogUtils.e(TAG, "send: " + e.getMessage());
            return;
        }
        LogUtils.i(TAG, "scene " + scene);
        listener.HmcpPlayerStatusCallback(scene.toString());
    }
}
