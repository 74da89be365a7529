/*
 * Delivers the available resolutions as a raw, untyped List, or failure text.
 */
package com.privilin.hmcp.listeners;

import java.util.List;

/**
 * 多分辨率可用数据回调
 */
public interface OnGetResolutionsCallBackListener {
    void success(List resolutions);

    void fail(String error);
}
