package com.privilin.hmcp.beans;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Recommendation from the configure reply; the icon at iconUrl is fetched and set as a bitmap,
 * which is kept out of JSON.
 */
public class RecommendInfo {
    public String iconUrl;

    private Bitmap bitmap;

    @JSONField(serialize = false, deserialize = false)
    public Bitmap getBitmap() {
        return bitmap;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return "RecommendInfo{iconUrl='" + iconUrl + "', bitmap=" + bitmap + '}';
    }
}
