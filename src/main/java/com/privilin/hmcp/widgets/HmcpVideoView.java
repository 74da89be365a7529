/*
 * Concrete view with no members of its own: each constructor passes its arguments unchanged to
 * BaseVideoView, so all behavior comes from that class.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class HmcpVideoView extends BaseVideoView {

    public HmcpVideoView(final Context context) {
        super(context);
    }

    public HmcpVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public HmcpVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
