package com.privilin.hmcp.volley.toolbox;

import android.content.Context;

import com.privilin.hmcp.volley.RequestQueue;

/**
 * Factory for request queues. No disk cache is kept, so the context is not used.
 */
public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, new HurlStack());
    }

    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
        return new RequestQueue(stack == null ? new HurlStack() : stack);
    }
}
