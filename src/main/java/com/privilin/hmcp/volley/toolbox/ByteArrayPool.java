package com.privilin.hmcp.volley.toolbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycles read buffers up to a total of sizeLimit bytes; larger totals drop the oldest buffers.
 */
public class ByteArrayPool {
    private final List<byte[]> mBuffersByLastUse = new ArrayList<>();
    private final int mSizeLimit;
    private int mCurrentSize;

    public ByteArrayPool(int sizeLimit) {
        mSizeLimit = sizeLimit;
    }

    /**
     * A pooled buffer of at least len bytes, or a new one.
     */
    public synchronized byte[] getBuf(int len) {
        for (int i = 0; i < mBuffersByLastUse.size(); i++) {
            byte[] buf = mBuffersByLastUse.get(i);
            if (buf.length >= len) {
                mCurrentSize -= buf.length;
                mBuffersByLastUse.remove(i);
                return buf;
            }
        }
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        if (buf == null || buf.length > mSizeLimit) {
            return;
        }
        mBuffersByLastUse.add(buf);
        mCurrentSize += buf.length;
        while (mCurrentSize > mSizeLimit) {
            mCurrentSize -= mBuffersByLastUse.remove(0).length;
        }
    }
}
