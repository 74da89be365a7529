/*
 * Parses key-mapping JSON into tables of PointCoord screen positions keyed by key code.
 * initButtonMappings reads one of two layouts. An unversioned layout is deserialized whole by
 * fastjson, and its first ButtonMappings becomes current. A versioned layout has the mapping
 * entries of its first set stored in mappingEventMap under fnKeyCode*1000+keyCode.
 * initKeyboardMappings fills keyboardEventMap from keys and extKeys and also puts extKeys combos
 * into mappingEventMap. It should therefore run after initButtonMappings, whose versioned path
 * clears that map. getKeymappingList exports a button JSON object or keyboardEventMap as a JSON
 * array.
 */
package com.privilin.hmcp.utils;

import android.text.TextUtils;

import com.privilin.hmcp.beans.ButtonMapContent;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonMappingUtil {
    private static String TAG = "ButtonMappingUtil";
    private boolean isJoypad2Dpad;                                                                      //游戏手柄是否转成键盘

    private List<ButtonMappings> mButtonMappingsList;
    /**
     * Only the unversioned path sets this field, to the first entry of mButtonMappingsList, so a
     * versioned layout leaves any earlier value in place.
     */
    private ButtonMappings mCurrentButtonMappings;

    /**
     * These are the type selectors that getKeymappingList switches on.
     */
    public static final int JOY_KEYMAPPING = 0;
    public static final int DPAD_KEYMAPPING = 1;
    public static final int KEYBOARD_KEYMAPPING = 2;
    private String version;          //按键映射 版本号

    public static final int BUTTON_DIRECTION = 993;   //体感方向盘
    public static final int TRACK_BALL_L = 999;
    public static final int TRACK_BALL_R = 998;
    public static final int BUTTON_RIGHT = 994;
    public static final int BUTTON_LEFT = 995;
    public static final int BUTTON_DOWN = 996;
    public static final int BUTTON_UP = 997;

    public static final int KEYBOARD_DIRECTION = 888;   //键盘方向控制 W S A D

    /**
     * Holds the versioned button mappings plus the keyboard combos that initKeyboardMappings adds.
     */
    private ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<>();
    /**
     * Keys here are Android key codes, or converted fnCode*1000+keyCode for extKeys combos.
     */
    private ConcurrentHashMap<Integer, PointCoord> keyboardEventMap = new ConcurrentHashMap<>();
    /**
     * Holds each distinct nonzero fnKeyCode of the versioned layout; each one also gets a bare
     * isFn entry in mappingEventMap.
     */
    private ArrayList<Integer> fnCodeList;
    /**
     * Holds each distinct nonzero fnCode from the keys array, in its raw unconverted form.
     */
    private ArrayList<Integer> keyboardFnCodeList;
    //固定参数 有增加要添加进去 JoyKeymap
    private static final String[] JoyKeymappingList = {"buttonX", "buttonY", "buttonB", "buttonA", "buttonUp", "buttonDown", "buttonLeft", "buttonRight",
            "buttonL1", "buttonL2", "buttonR2", "buttonR1", "trackBallL", "trackBallR"};
    //固定参数 有增加要添加进去 DpadKeymapping
    private static final String[] DpadKeymappingList = {"buttonNum0", "buttonNum1", "buttonNum2", "buttonNum3", "buttonNum4", "buttonNum5", "buttonNum6",
            "buttonNum7", "buttonNum8", "buttonNum9", "buttonCenter", "buttonDirection"};

    public PointCoord mFireCoord;       //虚拟键盘开枪
    public PointCoord mSightBeadCoord; //虚拟键盘游戏视角


    /**
     * 获取map属性值
     * JOY_KEYMAPPING = 0;DPAD_KEYMAPPING = 1;KEYBOARD_KEYMAPPING = 2;
     */
    public JSONArray getKeymappingList(JSONObject jsonObject, int type) {
        // Returns null for an unknown type or on a JSONException; a button name missing from the
        // input is skipped, not treated as an error.
        JSONArray jsonArr = new JSONArray();
        String[] currentKeyMapping;
        switch (type) {
            case JOY_KEYMAPPING:
                currentKeyMapping = JoyKeymappingList;
                break;
            case DPAD_KEYMAPPING:
                currentKeyMapping = DpadKeymappingList;
                break;
            case KEYBOARD_KEYMAPPING:
                // The keyboard case ignores jsonObject. It turns each PointCoord of
                // keyboardEventMap into a string with fastjson, then parses that into an org.json
                // object, and map order decides the array order.
                try {
                    Iterator<Integer> iterator = keyboardEventMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        JSONObject json = new JSONObject(JSON.toJSONString(keyboardEventMap.get(iterator.next())));
                        jsonArr.put(json);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.toString());
                    return null;
                }

                return jsonArr;
            default:
                return null;

        }

        try {

            // Output follows the order of the fixed name list, not the order of the input object.
            for (String name : currentKeyMapping) {
                if (jsonObject.has(name)) {
                    // getJSONObject throws if the name holds a non-object, and that makes the
                    // whole call return null.
                    JSONObject button = jsonObject.getJSONObject(name);
                    JSONObject item = new JSONObject();
                    item.put("name", name);
                    item.put("x", button.optDouble("x", 0));
                    item.put("y", button.optDouble("y", 0));

                    // rx and ry are copied only when rx exists; a missing ry then becomes 0.
                    if (button.has("rx")) {
                        item.put("rx", button.optDouble("rx", 0));
                        item.put("ry", button.optDouble("ry", 0));
                    }
                    jsonArr.put(item);
                }
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
            return null;
        }

        return jsonArr;

    }


    /**
     * 初始化按键映射
     * x , y 是绝对坐标
     */
    public void initButtonMappings(String keymap) {

        try {
            // If the cleaned string is not valid JSON, the catch below clears mappingEventMap, and
            // any fields assigned before the failure keep their values.
            keymap = StringUtils.replaceSpecialStr(keymap);

            JSONObject jsonObject = new JSONObject(keymap);
            // A missing or empty version selects the fastjson layout below; any nonempty version
            // selects the v1 parsing.
            version = jsonObject.optString("version", null);
            isJoypad2Dpad = jsonObject.optBoolean("isJoypad2Dpad", false);  //是否映射成键盘
            fnCodeList = new ArrayList<>();
            if (TextUtils.isEmpty(version)) {
                // fastjson reports parse failures with its own runtime exception, which the
                // org.json catch below does not handle.
                ButtonMapContent buttonMapContent = JSON.parseObject(keymap, ButtonMapContent.class);
                mButtonMappingsList = buttonMapContent.buttonMappingsList;
                if (mButtonMappingsList != null && mButtonMappingsList.size() > 0) {
                    mCurrentButtonMappings = mButtonMappingsList.get(0); //当前默认取第一个
                    LogUtils.d(TAG, "current button mappings: " + mCurrentButtonMappings.toString());
                }

            } else {
                //v1步骤
                mappingEventMap.clear();
                // mappingEventMap was cleared just above, which also drops any combos added
                // earlier by initKeyboardMappings. getJSONArray throws when buttonMappingsList is
                // absent, and only the first set is read.
                JSONArray array = jsonObject.getJSONArray("buttonMappingsList");
                if (array != null && array.length() > 0) {
                    JSONObject firstSet = array.getJSONObject(0);
                    if (firstSet != null) {  //第一个配置
                        JSONArray mappingArray = firstSet.getJSONArray("mapping");
                        for (int j = 0; j < mappingArray.length(); j++) {
                            JSONObject mapPointObj = mappingArray.getJSONObject(j);
                            PointCoord pd = new PointCoord();
                            // Every attribute is optional and falls back to 0, or to an empty
                            // name.
                            pd.x = (float) mapPointObj.optDouble("x", 0);
                            pd.y = (float) mapPointObj.optDouble("y", 0);
                            pd.keyCode = mapPointObj.optInt("keyCode", 0);
                            pd.toKeyCode = mapPointObj.optInt("toKeyCode", 0);
                            pd.buttonName = mapPointObj.optString("buttonName");
                            pd.rx = (float) mapPointObj.optDouble("rx", 0);
                            pd.ry = (float) mapPointObj.optDouble("ry", 0);
                            pd.sp = (float) mapPointObj.optDouble("sp", 0);
                            pd.fnKeyCode = mapPointObj.optInt("fnKeyCode", 0);
                            // Each fn key is listed once: two mappings that share fnKeyCode 59 add
                            // 59 a single time.
                            if (pd.fnKeyCode != 0 && !fnCodeList.contains(pd.fnKeyCode)) {
                                fnCodeList.add(pd.fnKeyCode);
                            }

                            // pointList is never null, just empty when the entry has no points.
                            pd.pointList = new ArrayList<>();
                            JSONArray pointArray = mapPointObj.optJSONArray("pointList");
                            if (pointArray != null) {
                                for (int k = 0; k < pointArray.length(); k++) {
                                    JSONObject pointObj = pointArray.getJSONObject(k);
                                    PointCoord2 pd2 = new PointCoord2();
                                    pd2.x = (float) pointObj.optDouble("x", 0);
                                    pd2.y = (float) pointObj.optDouble("y", 0);
                                    pd2.keyType = pointObj.optInt("keyType", 0);
                                    pd2.runTime = pointObj.optInt("runTime", 0);
                                    pd2.repeatCount = pointObj.optInt("repeatCount", 0);
                                    pd.pointList.add(pd2);
                                }

                            }
                            /**
                             * 建立事件
                             */
                            putButtonMapping(pd);

                        }

                        /**
                         * 组合键和非组合键
                         */
                        for (int i = 0; i < fnCodeList.size(); i++) {
                            // Each fn key gets a bare isFn entry with fnKeyCode 0, so it lands
                            // under its own code and replaces any plain mapping with that key
                            // code. For example, fn 59 sits at key 59, while the combo of 59 and
                            // 29 sits at 59029.
                            PointCoord pd = new PointCoord();
                            pd.keyCode = fnCodeList.get(i);
                            pd.isFn = true;
                            putButtonMapping(pd);
                        }
                    }

                }
            }


        } catch (JSONException e) {
            // A parse error empties the versioned map, so no partial mapping set remains.
            mappingEventMap.clear();
            e.printStackTrace();
        }

    }

    public ButtonMappings getButtonMapping() {
        return mCurrentButtonMappings;
    }

    public String getVersion() {
        return version;
    }


    /**
     * 添加监听事件
     * 键值为 fnKeyCode*1000+keyCode
     */
    private void putButtonMapping(PointCoord pd) {
        // The fn code and main key share one int: fnKeyCode 59 and keyCode 29 give 59029, and with
        // fnKeyCode 0 the key is just keyCode. Keys stay distinct only while keyCode is below
        // 1000, and a later entry with the same key replaces the earlier one.
        int key = pd.fnKeyCode * 1000 + pd.keyCode;
        mappingEventMap.put(key, pd);

    }

    /**
     * Returns the live field itself, raw-typed, not a copy.
     */
    public ConcurrentHashMap getMappingEventMap() {
        return mappingEventMap;
    }


    /**
     * 初始化键盘映射
     * x , y 是绝对坐标
     */
    public void initKeyboardMappings(String keymap) {
        try {
            // mappingEventMap is not cleared here, so extKeys combos add to whatever
            // initButtonMappings left; only the combos of the previous keyboard mappings go.
            for (Integer key : keyboardEventMap.keySet()) mappingEventMap.remove(key, keyboardEventMap.get(key));
            // The two-argument remove above deletes only entries that still point at the old
            // keyboard PointCoord, so a button mapping that replaced one is kept.
            keyboardEventMap.clear();
            keyboardFnCodeList = new ArrayList<Integer>();
            keymap = StringUtils.replaceSpecialStr(keymap);
            JSONObject jsonObject = new JSONObject(keymap);

            // Both keys and extKeys must be present; otherwise getJSONArray throws, and the catch
            // discards everything built so far.
            JSONArray array = jsonObject.getJSONArray("keys");
            JSONArray extArray = jsonObject.getJSONArray("extKeys");
            if (array != null && array.length() > 0) { //非附加值
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    PointCoord pd = new PointCoord();
                    pd.x = (float) obj.optDouble("pos_x", 0); //绝对坐标
                    pd.y = (float) obj.optDouble("pos_y", 0); //绝对坐标
                    pd.keyCode = obj.optInt("value", 0);
                    // The value field is converted through KeyMapUtil.passKey2AndroidKeyCode
                    // before it is used as a map key.
                    pd.keyCode = KeyMapUtil.passKey2AndroidKeyCode(pd.keyCode);
                    pd.buttonName = obj.optString("name");
                    pd.type = obj.optInt("type", 0); //是否固定位置的按钮 虚拟键盘游戏视角，开枪
                    pd.fnKeyCode = obj.optInt("fnCode", 0);
                    // Entries of type 3 and type 4 go to mFireCoord and mSightBeadCoord instead of
                    // the map. A later entry of the same type replaces an earlier one, and neither
                    // field is reset between calls.
                    if (pd.type == 3) {   //3 开枪
                        mFireCoord = pd;
                    } else if (pd.type == 4) { //视角
                        mSightBeadCoord = pd;
                    } else {
                        if (pd.fnKeyCode != 0 && !keyboardFnCodeList.contains(pd.fnKeyCode)) {
                            keyboardFnCodeList.add(pd.fnKeyCode);
                        }
                        // An entry whose converted code is 0 or less is dropped, and for duplicate
                        // codes the last entry wins.
                        if (pd.keyCode > 0)
                            keyboardEventMap.put(pd.keyCode, pd);
                    }

                }
            }

            if (extArray != null && extArray.length() > 0) { //附加值
                for (int i = 0; i < extArray.length(); i++) {
                    JSONObject obj = extArray.getJSONObject(i);
                    PointCoord pd = new PointCoord();
                    pd.x = (float) obj.optDouble("pos_x", 0);
                    pd.y = (float) obj.optDouble("pos_y", 0);
                    pd.keyCode = obj.optInt("value", 0);
                    pd.keyCode = KeyMapUtil.passKey2AndroidKeyCode(pd.keyCode);
                    pd.buttonName = obj.optString("name");
                    pd.fnKeyCode = obj.optInt("fnCode", 0);
                    // Unlike keys, extKeys converts fnCode before building the combo: converted fn
                    // 59 with key 29 is stored as 59029 in both maps. A bare isFn entry, whose
                    // keyCode stays the raw fnCode, is filed under the converted fn code.
                    if (pd.fnKeyCode != 0) {
                        //附加值 fnKeyCode*1000+keycode
                        keyboardEventMap.put(KeyMapUtil.passKey2AndroidKeyCode(pd.fnKeyCode) * 1000 + pd.keyCode, pd);
                        mappingEventMap.put(KeyMapUtil.passKey2AndroidKeyCode(pd.fnKeyCode) * 1000 + pd.keyCode, pd);
                        PointCoord orPd = new PointCoord();
                        orPd.keyCode = pd.fnKeyCode;
                        orPd.isFn = true;
                        //还有一份原始的KeyCode
                        keyboardEventMap.put(KeyMapUtil.passKey2AndroidKeyCode(pd.fnKeyCode), orPd);
                    } else {
                        if (pd.keyCode > 0)
                            keyboardEventMap.put(pd.keyCode, pd);
                    }

                }
            }

            LogUtils.d(TAG, "keyboardEventMap size:" + keyboardEventMap.size() + " data:" + keyboardEventMap.toString());
        } catch (JSONException e) {
            LogUtils.d(TAG, "initKeyboardMappings JSONException:" + e.toString());
            // A failure removes the combos placed in mappingEventMap and empties the keyboard map.
            // mFireCoord and mSightBeadCoord keep whatever was assigned before the failure.
            for (Integer key : keyboardEventMap.keySet()) mappingEventMap.remove(key, keyboardEventMap.get(key));
            keyboardEventMap.clear();
            e.printStackTrace();
        }

    }

    /**
     * Returns the live field itself, raw-typed, not a copy.
     */
    public ConcurrentHashMap getKeyboardEventMap() {
        return keyboardEventMap;
    }

    public boolean isJoypad2Dpad() {
        return isJoypad2Dpad;
    }
}
