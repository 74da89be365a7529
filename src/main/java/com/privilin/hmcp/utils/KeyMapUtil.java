/*
 * Translates key codes between Android's KeyEvent numbering and the PASS numbering. It uses one
 * flat table of {Android, PASS} pairs, searched linearly in either direction. Lookups in both
 * directions return KeyEvent.KEYCODE_UNKNOWN when nothing matches. The remaining helpers classify
 * key events by source device and key code and do not use the table. isDpadNumKey builds on
 * isKeyboardEvent to tell digits typed on a keyboard from digits sent by other input devices.
 */
package com.privilin.hmcp.utils;

import android.view.InputDevice;
import android.view.KeyEvent;

/**
 * 键盘映射工具类
 */

public class KeyMapUtil {

    private static final int KEY_MAP_LENGTH = 2;

    // 按 {安卓键值, PASS键值} 成对排列
    private static final int[] KeyMap_androidKeyCode2PASSKey = new int[]{
            KeyEvent.KEYCODE_SHIFT_LEFT, 16,
            KeyEvent.KEYCODE_ESCAPE, 27,
            KeyEvent.KEYCODE_TAB, 9,
            KeyEvent.KEYCODE_BACK, 158,
            KeyEvent.KEYCODE_ENTER, 232,
            KeyEvent.KEYCODE_DPAD_CENTER, 232,
            KeyEvent.KEYCODE_CTRL_LEFT, 17,
            KeyEvent.KEYCODE_HOME, 36,

            KeyEvent.KEYCODE_DPAD_LEFT, 37,
            KeyEvent.KEYCODE_DPAD_UP, 38,
            KeyEvent.KEYCODE_DPAD_RIGHT, 39,
            KeyEvent.KEYCODE_DPAD_DOWN, 40,
            KeyEvent.KEYCODE_DEL, 8,
            KeyEvent.KEYCODE_CAPS_LOCK, 20,
            KeyEvent.KEYCODE_NUM_LOCK, 144,
            KeyEvent.KEYCODE_ALT_LEFT, 18,

            KeyEvent.KEYCODE_0, 48,
            KeyEvent.KEYCODE_1, 49,
            KeyEvent.KEYCODE_2, 50,
            KeyEvent.KEYCODE_3, 51,
            KeyEvent.KEYCODE_4, 52,
            KeyEvent.KEYCODE_5, 53,
            KeyEvent.KEYCODE_6, 54,
            KeyEvent.KEYCODE_7, 55,
            KeyEvent.KEYCODE_8, 56,
            KeyEvent.KEYCODE_9, 57,
            KeyEvent.KEYCODE_MENU, 16777301,

            KeyEvent.KEYCODE_A, 65,
            KeyEvent.KEYCODE_B, 66,
            KeyEvent.KEYCODE_C, 67,
            KeyEvent.KEYCODE_D, 68,
            KeyEvent.KEYCODE_E, 69,
            KeyEvent.KEYCODE_F, 70,
            KeyEvent.KEYCODE_G, 71,
            KeyEvent.KEYCODE_H, 72,
            KeyEvent.KEYCODE_I, 73,
            KeyEvent.KEYCODE_J, 74,
            KeyEvent.KEYCODE_K, 75,
            KeyEvent.KEYCODE_L, 76,
            KeyEvent.KEYCODE_M, 77,
            KeyEvent.KEYCODE_N, 78,
            KeyEvent.KEYCODE_O, 79,
            KeyEvent.KEYCODE_P, 80,
            KeyEvent.KEYCODE_Q, 81,
            KeyEvent.KEYCODE_R, 82,
            KeyEvent.KEYCODE_S, 83,
            KeyEvent.KEYCODE_T, 84,
            KeyEvent.KEYCODE_U, 85,
            KeyEvent.KEYCODE_V, 86,
            KeyEvent.KEYCODE_W, 87,
            KeyEvent.KEYCODE_X, 88,
            KeyEvent.KEYCODE_Y, 89,
            KeyEvent.KEYCODE_Z, 90,

            KeyEvent.KEYCODE_SPACE, 32,

            ButtonMappingUtil.KEYBOARD_DIRECTION, ButtonMappingUtil.KEYBOARD_DIRECTION,
            -2, -2,
            -1, -1,

    };

    /**
     * 根据安卓键值查询PASS键值
     *
     * @param androidKey 安卓键值
     * @return 当未查询到时，返回keyevent.KEYCODE_UNKNOWN
     */
    public static int androidKeyCode2PASSKey(int androidKey) {
        // Steps over the table two at a time, so i always lands on an Android code and i + 1 on
        // its PASS code, and the first matching pair wins. For example, KEYCODE_DPAD_CENTER yields
        // 232, the same value KEYCODE_ENTER gives. The trailing pairs map -2, -1 and
        // ButtonMappingUtil.KEYBOARD_DIRECTION to themselves, so those values pass through
        // unchanged.
        for (int i = 0; i < KeyMap_androidKeyCode2PASSKey.length; i += 2) {
            if (androidKey == KeyMap_androidKeyCode2PASSKey[i]) {
                return KeyMap_androidKeyCode2PASSKey[i + 1];
            }
        }
        return KeyEvent.KEYCODE_UNKNOWN;
    }

    public static final int KEYCODE_DEL_PRIVILIN = 8; //hmcp云手机中删除键的keyevent
    public static final int KEYCODE_ENTER_PRIVILIN = 13; //hmcp云手机中确定键的keyevent

    /**
     * 根据pass_key查询安卓keycode
     *
     * @param passKey PASS键值
     * @return 当未查询到时，返回keyevent.KEYCODE_UNKNOWN
     */
    public static int passKey2AndroidKeyCode(int passKey) {
        // Starts at 1 so i visits only PASS codes, returning the Android code stored just before
        // each one. KEYCODE_ENTER and KEYCODE_DPAD_CENTER both map to 232, so the earlier pair
        // wins and 232 maps back to KEYCODE_ENTER.
        for (int i = 1; i < KeyMap_androidKeyCode2PASSKey.length; i += 2) {
            if (passKey == KeyMap_androidKeyCode2PASSKey[i]) {
                return KeyMap_androidKeyCode2PASSKey[i - 1];
            }
        }
        return KeyEvent.KEYCODE_UNKNOWN;
    }


    /**
     * 判断是否是键盘事件
     */
    public static boolean isKeyboardEvent(KeyEvent event) {

        if (event == null) {
            return false;
        }

        // InputDevice.getDevice returns null for an id with no known device, and such an event is
        // treated as not coming from a keyboard.
        InputDevice inputDevice = InputDevice.getDevice(event.getDeviceId());

        // Every SOURCE_KEYBOARD bit must be set, not just some overlap. A device reporting several
        // sources, such as keyboard plus mouse, still passes.
        if (inputDevice != null
                && (inputDevice.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否是非键盘设备发出的数字键
     */
    public static boolean isDpadNumKey(KeyEvent keyEvent) {
        // Digits count only when they do not come from a device classed as a keyboard. So
        // KEYCODE_5 from a remote or gamepad returns true, while the same key from a keyboard
        // returns false.
        if (KeyMapUtil.isKeyboardEvent(keyEvent)) {
            return false;
        }

        int keyCode = keyEvent.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断是否是方向键
     */
    public static boolean isDirectionKey(int keyCode) {
        // KEYCODE_DPAD_CENTER is included, so the select button counts as a direction key here
        // even though it shares Enter's PASS value.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                return false;
        }
    }

    public static boolean isJoyPadKey(int keyCode) {
        // True only for the four letter key codes W, A, S and D; the source device is not
        // considered.
        return keyCode == KeyEvent.KEYCODE_A ||
                keyCode == KeyEvent.KEYCODE_D ||
                keyCode == KeyEvent.KEYCODE_S ||
                keyCode == KeyEvent.KEYCODE_W;
    }
}
