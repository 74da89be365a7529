/*
 * Thread that times a download over a URLConnection. It drains the stream into a reused 1 KB
 * buffer, adds up the bytes and the elapsed wall-clock time, then tells its tracker it is done.
 * The totals are plain fields written by this thread, so read them once it has finished.
 */
package com.privilin.hmcp.utils;

import android.util.Log;

import com.privilin.hmcp.countly.CountlyUtil;

import java.io.InputStream;
import java.net.URLConnection;

public class ClientThread extends Thread {
    private static final String TAG = "ClientThread";
    /**
     * 包大小
     */
    public static final int PACKET_SIZE_BYTES = 1024;
    /**
     * 客户端连接
     */
    private URLConnection connection;
    /**
     * 下载进度显示
     */
    private ThreadProgressTracker tracker;
    /**
     * 下载时间
     */
    private long totalDownloadTime;
    /**
     * 下载大小
     */
    private long totalDownloadLen;
    /**
     * 源数据
     */
    private byte[] buffer;
    /**
     * 退出标志
     */
    private volatile boolean toExit = false;

    public ClientThread(URLConnection connection, ThreadProgressTracker tracker) {
        this.connection = connection;
        this.tracker = tracker;
        totalDownloadTime = 0;
        totalDownloadLen = 0;
        buffer = new byte[PACKET_SIZE_BYTES];
    }

    /**
     * 获取下载时间
     */
    public long getTotalDownloadTime() {
        return totalDownloadTime;
    }

    /**
     * 获取下载数据长度
     */
    public long getTotalDownloadLen() {
        return totalDownloadLen;
    }

    /**
     * Sets the volatile flag that the loop checks after each chunk; a read already blocked on the
     * network still completes first.
     */
    public void requestExit() {
        toExit = true;
    }

    @Override
    public void run() {
        String name = Thread.currentThread().getName();
        InputStream is = null;
        // 记录开始测试但时间
        long timeStart = 0;
        // 记录结束测试但时间
        long timeEnd = 0;
        // 读取数量
        int readLen = 0;

        try {
            is = connection.getInputStream();
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("ClientThread::getInputStream::" + Log.getStackTraceString(e));
            return;
        }

        try {
            // Timing starts after the stream is open, so connection setup is not counted.
            timeStart = System.currentTimeMillis();

            // Each read fills at most PACKET_SIZE_BYTES, and the data is discarded, so only its
            // length counts. Reads of 1024, 1024 and 300 bytes give a totalDownloadLen of 2348.
            while ((readLen = is.read(buffer)) != -1) {
                // 更新下载的数据情况
                totalDownloadLen += readLen;

                // 如果有退出的要求, 则中止
                if (toExit) {
                    // The chunk just read is already counted when the loop stops early.
                    LogUtils.d(ClientThread.TAG, "speed test->" + name + " downloading stop");
                    break;
                }
            }

            // 记录结束时间, 那么程序使用时间为endTime - startTime
            timeEnd = System.currentTimeMillis();
            // 保存下载耗时
            totalDownloadTime += (timeEnd - timeStart);

            LogUtils.i(ClientThread.TAG, "speed test->" + name + " speed: use " + totalDownloadTime + "ms to download: " + totalDownloadLen);
            // The tracker is notified for both a full and an early-stopped download, with the time
            // and length recorded.
            tracker.notifyDone();
        } catch (Exception e) {
            // A read failure skips notifyDone and leaves totalDownloadTime at 0, while
            // totalDownloadLen keeps the bytes counted so far.
            CountlyUtil.recordErrorEvent("ClientThread::read::" + Log.getStackTraceString(e));
            e.printStackTrace();
        } finally {
            try {
                // Once the stream has opened, it is closed on every path, and errors from close
                // are ignored.
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
