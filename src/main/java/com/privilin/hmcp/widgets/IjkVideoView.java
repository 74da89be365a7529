/*
 * Holds only three distinct int constants, 1 to 3, each labeled above.
 */
package com.privilin.hmcp.widgets;

public class IjkVideoView {

    //安卓机池化前
    public static final int APK_TYPE_POOL_NON_BINTANG = 2;
    //安卓机池化后
    public static final int APK_TYPE_POOL_BINTANG = 1;
    // 无池化，安卓机，HMOS机，车机
    public static final int APK_TYPE_NON_POOL = 3;

}
