/*
 * Downloads advert images into the advert directory and runs a timed download-speed test.
 * advertDownloadFile and downloadImage check storage permission and a stored preference, then hand
 * the transfer to downFile on a new thread. downFile retries failed attempts, and it shares the
 * retry counter and isAllowDownloadFlag fields with its callers. setURLInfo must store the test
 * URL and duration before speedTest runs. speedTest then opens two connections and runs
 * ClientThread downloads until the time runs out, they all finish or stopSpeedTest() is called,
 * and it reports the rate through OnSpeedTestCompletionListener. Progress and errors are recorded
 * as events through CountlyUtil.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.countly.CountlyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件下载工具类
 */
public class FileDownloadUtil {
    private static final String TAG = "FileDownloadUtil";//日志标签

    /**
     * Set by speedTest and cleared by stopSpeedTest(); the test thread checks that it is non-null
     * before each callback.
     */
    private OnSpeedTestCompletionListener mOnSpeedTestCompletionListener;//测速结果监听
    /**
     * Holds the speed-test URL and duration. speedTest reads it without a null check, so if
     * setURLInfo has not run first, the test ends in its exception path with onCompletion(0,
     * null).
     */
    private SpeedGather.URLInfo speedInfo;//测速信息
    /**
     * Checked before each attempt and after each 1 KB chunk in downFile; clearing it from another
     * thread aborts the current download and deletes the partial file. downFile resets it to true
     * on entry and sets it false once retries are used up.
     */
    public boolean isAllowDownloadFlag = true;

    /**
     * Attempt counter shared by all downloads on this instance. downFile keeps trying while it is
     * below 3, so callers pick the number of attempts by its starting value: 0 gives three, 2
     * gives one.
     */
    public int retry = 0;

    /**
     * Polled about every 10 ms by the speed-test loop; when true, the loop tells the download
     * threads to exit and no result is delivered.
     */
    private boolean stopSpeedTest = false;//停止测速

    public static final float SPEED_COEFFICIENT = 1;//测速下载速率调节系数

    /**
     * Clearing the listener as well as raising the flag means no result is delivered even if the
     * test thread has already passed its stop check; that path records an error event instead.
     */
    public void stopSpeedTest() {
        stopSpeedTest = true;
        mOnSpeedTestCompletionListener = null;
        LogUtils.d(TAG, "stop speed test by interface called");
    }

    /**
     * 下载广告图到广告目录
     * @param context              context
     * @param url                  图片url
     * @param destinationPath      广告文件名
     */
    public void advertDownloadFile(final Context context, final String url, String destinationPath) {
        // An empty URL also clears the remembered advert name, so the next non-empty URL is
        // treated as new and downloaded.
        if (TextUtils.isEmpty(url)) {
            LogUtils.i(TAG, "advert_url_isEmpty");
            DataUtils.getSharedInstance(context).putPreferences("advert_name", "");
            return;
        }

        // Without write permission nothing is downloaded and the stored name is left unchanged.
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            LogUtils.d(TAG, "advertDownloadFile PERMISSION_GRANTED !");
            return;
        }

        final String fileName = destinationPath;
        final String fullPath = Constants.ADVERT_PATH + destinationPath;
        final File file = new File(fullPath);

        // Name of the last advert whose download completed; it is written only after downFile
        // succeeds.
        final String oldFileName = DataUtils.getSharedInstance(context).getPreferences("advert_name", "");

        // Both conditions are needed: a file on disk whose name was not recorded as a finished
        // download is fetched again.
        if (file.exists() && TextUtils.equals(oldFileName, fileName)) {//如果目标路径下已经存在下载的文件，既不启动下载
            LogUtils.i(TAG, "advert_file_exists");//下载的文件已经存在
            return;
        }

        //文件未存在,启动下载
        CountlyUtil.recordEvent("12024");

        // The previous advert file, deleted after the new download succeeds. If it is already
        // gone, the stored name is cleared now, so a failed download does not leave a name
        // pointing at a missing file.
        final File oldFile = new File(Constants.ADVERT_PATH + oldFileName);
        if (!oldFile.exists()) {//清除本地拿到过的广告背景文件的名称，重新拉广告背景
            DataUtils.getSharedInstance(context).putPreferences("advert_name", "");
        }

        Thread downFileThread = new Thread() {
            public void run() {
                // Resetting the shared counter gives this download the full three attempts.
                retry = 0;

                // downFile is synchronized, so this thread waits while another download on the
                // same instance is running.
                if (downFile(context, file, url, fullPath, fileName)) {//下载成功
                    LogUtils.i(TAG, "advert_download_finshed =" + fullPath);

                    // 旧文件与新下载的文件同名时不删除
                    if (oldFile != null && oldFile.exists() && !oldFile.equals(file)) {
                        oldFile.delete();
                    }

                    // 记录一下下载成功的名字
                    DataUtils.getSharedInstance(context).putPreferences("advert_name", fileName);
                    CountlyUtil.recordEvent("12025");
                    retry = 0;
                } else {//下载失败
                    CountlyUtil.recordEvent("12026");
                }
            }

        };
        downFileThread.start();
    }

    /**
     * 下载图片，返回true,说明存在，返回false则处于正在重新下载过程
     */
    public boolean downloadImage(final Context context, final String url) {
        LogUtils.i(TAG, "downloadImage url =" + url);

        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            LogUtils.d(TAG, "downloadImage PERMISSION_GRANTED !");
            return false;
        }

        // The cache file name is the MD5 of the URL, so each URL maps to one file; the preference
        // keyed by the URL holds the full path once that download has completed.
        final String fileName = CryptoUtils.md5(url);
        final String fullPath = Constants.ADVERT_PATH + fileName;
        final File file = new File(fullPath);
        final String oldFileName = DataUtils.getSharedInstance(context).getPreferences(url, "");
        LogUtils.d(TAG, "oldFileName = " + oldFileName);

        // Returns true only when the file exists and its completion was recorded. Otherwise a
        // background download starts and false is returned at once, whatever that download's
        // outcome.
        if (file.exists() && TextUtils.equals(oldFileName, fullPath)) {//如果目标路径下已经存在下载的文件，既不启动下载
            LogUtils.i(TAG, "Image_file_exists");//下载的文件已经存在
            return true;
        }


        Thread downFileThread = new Thread() {
            public void run() {
                // Starting at 2 allows a single attempt: one failure raises the counter to 3,
                // which ends downFile's loop.
                retry = 2;
                if (downFile(context, file, url, fullPath, fileName)) {//下载成功
                    // 记录一下下载成功的url
                    DataUtils.getSharedInstance(context).putPreferences(url, fullPath);
                }
            }
        };
        downFileThread.start();

        return false;
    }

    /**
     * @param file            目标文件信息
     * @param url             源文件信息
     * @param finalPath       目标下载路径
     * @param fileName        目标下载文件名
     * @return true 下载成功,false 下载失败
     */
    public synchronized boolean downFile(Context context, File file, String url,
                                         String finalPath, String fileName) {
        // Runs on the caller's thread and blocks until done; synchronized on the instance, so
        // concurrent calls run one at a time, since they share retry and isAllowDownloadFlag.
        int count = 0;
        boolean result = false;

        // Reset so that a stop or used-up retries from an earlier call does not block this one.
        isAllowDownloadFlag = true;
        InputStream is = null;
        FileOutputStream fos = null;

        // Each pass is one attempt. The loop ends on success, when the counter reaches 3, or when
        // the flag is cleared. Example: starting from 0, failures raise the counter to 1, 2 and 3,
        // so there are at most three attempts.
        while (!result && retry < 3 && isAllowDownloadFlag) {
            try {
                File advertDir = new File(Constants.ADVERT_PATH);
                // mkdir creates only the last directory level; if its parent is missing,
                // createNewFile throws and the attempt counts as a failure.
                if (!advertDir.exists()) {
                    advertDir.mkdir();
                }

                file.createNewFile();

                URL serverUrl = new URL(url);
                URLConnection connection = serverUrl.openConnection();
                // Only a connect timeout is set; reads use the connection's default read timeout.
                connection.setConnectTimeout(5000);

                is = connection.getInputStream();

                byte[] buffer = new byte[1024];
                // Opening the stream truncates any earlier content at this path, so a retry starts
                // from an empty file.
                fos = new FileOutputStream(finalPath);
                // The flag is checked after each 1 KB chunk, so a stop takes effect within one
                // read.
                while ((count = is.read(buffer)) != -1 && isAllowDownloadFlag) {
                    fos.write(buffer, 0, count);
                }

                if (isAllowDownloadFlag) {
                    LogUtils.i(TAG, url + ":download_finshed = " + finalPath);
                    retry = 0;
                    result = true;
                } else {
                    // A stopped download deletes its partial file; the while loop then exits
                    // because the flag is false, and false is returned.
                    file.delete();
                    LogUtils.i(TAG, url + ":stop_download");
                }
            } catch (Exception e) {
                LogUtils.i(TAG, url + "DownloadFile Exception " + retry);
                e.printStackTrace();

                // Failed attempts delete the partial file, so the existence checks in
                // advertDownloadFile and downloadImage do not find a truncated copy.
                if (file != null) {
                    file.delete();
                }

                if (retry < 3 && isAllowDownloadFlag) {//失败重试三次
                    retry++;
                }
                CountlyUtil.recordErrorEvent(url + "DownloadFile1::" + android.util.Log.getStackTraceString(e));
            } finally {
                LogUtils.i(TAG, url + "DownloadFile finally " + retry);

                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    CountlyUtil.recordErrorEvent(url + "DownloadFile2::" + android.util.Log.getStackTraceString(e1));
                }

                // Once the counter reaches 3 the flag is cleared, and it stays false until the
                // next downFile call resets it.
                if (!isAllowDownloadFlag || retry >= 3)
                    isAllowDownloadFlag = false;
            }
        }

        return result;
    }

    /**
     * speedInfo must not be null here, because its fields are read for the log line.
     */
    public void setURLInfo(SpeedGather.URLInfo speedInfo) {
        this.speedInfo = speedInfo;
        LogUtils.i(TAG, "url: " + speedInfo.url
                + ", " + speedInfo.playTime + ("standardDeviationCoefficient = " + speedInfo.standardDeviationCoefficient
                + ",    " + "skipNumber: " + speedInfo.skipNumber + ", peakRateCoefficient " + speedInfo.peakRateCoefficient));
    }

    /**
     * 测速
     *
     */
    public void speedTest(final Context context, final OnSpeedTestCompletionListener listener) {
        // Returns right away; the test and the listener callback run on a new thread, not on the
        // caller's.
        LogUtils.d(TAG, "speed test->prepare to speed test");
        final Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("status", "prepare");
        CountlyUtil.recordEvent("13704", JsonUtil.getJsonObj(jsonMap).toString());

        // Clearing the flag lets a new test run after an earlier stopSpeedTest().
        stopSpeedTest = false;
        mOnSpeedTestCompletionListener = listener;

        new Thread() {
            public void run() {
                LogUtils.d(TAG, "speed test->speed test is running");
                jsonMap.clear();
                jsonMap.put("status", "running");
                CountlyUtil.recordEvent("13704", JsonUtil.getJsonObj(jsonMap).toString());
                //测速线程数
                final int speedTestThreadCount = 2;
                try {
                    // Converted to milliseconds to match the elapsed-time checks below.
                    long playTime = speedInfo.playTime * 1000;
                    LogUtils.i(TAG, "speed test->we have " + speedTestThreadCount + " thread to down file.");
                    //线程connect超时总时间
                    final long connectTimeout = 2000;

                    final URLConnection[] connections = new URLConnection[speedTestThreadCount];
                    ThreadProgressTracker progressTracker = new ThreadProgressTracker();
                    List<ClientThread> threads = new ArrayList<ClientThread>();

                    long start = System.currentTimeMillis();

                    //链接connect，计算耗时
                    for (int i = 0; i < speedTestThreadCount; i++) {
                        // Both connections are created before any download starts, so their setup
                        // time can be measured and left out of the timed window.
                        URL speedTestUrl = new URL(speedInfo.url);
                        URLConnection connection = speedTestUrl.openConnection();
                        LogUtils.i(TAG, "speed test->openConnection success  url: " + speedTestUrl);

                        connection.setConnectTimeout(1000);
                        connection.setReadTimeout(1000);

                        connections[i] = connection;
                    }

                    // Example: playTime 10 gives 10000 ms; if setup took 150 ms, the download
                    // window becomes 9850 ms.
                    long time = System.currentTimeMillis() - start;
                    // If setting up the connections took 2000 ms or more, the test is abandoned
                    // and reports speed 0 with no SpeedGather.
                    if (time >= connectTimeout) {
                        LogUtils.i(TAG, "speed test->speed Timeout");
                        jsonMap.clear();
                        jsonMap.put("status", "error");
                        jsonMap.put("msg", "time out");
                        CountlyUtil.recordEvent("13704", JsonUtil.getJsonObj(jsonMap).toString());

                        if (mOnSpeedTestCompletionListener != null) {
                            mOnSpeedTestCompletionListener.onCompletion(0, null);
                        }

                        return;
                    } else {
                        //链接耗时不计入测速时长
                        playTime = playTime - time;
                    }

                    //测速起始时间
                    long start_time = System.currentTimeMillis();
                    LogUtils.i(TAG, "speed test->speed running time: " + start_time);

                    //启动下载线程
                    for (int i = 0; i < speedTestThreadCount; i++) {
                        // All download threads share one progress tracker, which the loop below
                        // polls to see whether every thread has finished.
                        ClientThread thread_client = new ClientThread(connections[i], progressTracker);
                        threads.add(thread_client);
                        thread_client.start();
                    }

                    //设置计算速度
                    int[] checkPointRate = new int[]{100};

                    // One SpeedGather per checkpoint value; with the single value 100 there is
                    // exactly one, and it is the one passed to the callback.
                    List<SpeedGather> gathers = new ArrayList<SpeedGather>();
                    for (int i = 0; i < checkPointRate.length; i++) {
                        gathers.add(new SpeedGather(checkPointRate[i], start_time, speedInfo));
                    }

                    long curTime = 0;
                    boolean isFinish = false;
                    long total_len = 0;
                    long total_time;

                    // Each pass sleeps about 10 ms, sums the download totals of all threads and
                    // feeds that sum with the current time to every SpeedGather. The loop ends
                    // when the window has passed, a stop is requested, or every thread reports
                    // done.
                    do {
                        if (curTime >= playTime || stopSpeedTest) {
                            for (int i = 0; i < threads.size(); i++) {
                                threads.get(i).requestExit();
                            }
                            isFinish = true;
                        } else {
                            Thread.sleep(10);
                        }

                        if (progressTracker.getThreadsDone() == threads.size()) {
                            isFinish = true;
                        }

                        // Joining before the final count makes the last total include everything
                        // the threads read.
                        if (isFinish) {
                            for (ClientThread t : threads) {
                                t.join();
                            }
                        }

                        long end_time = System.currentTimeMillis();
                        total_time = end_time - start_time;
                        curTime = total_time;

                        total_len = 0;
                        for (int i = 0; i < threads.size(); i++) {
                            total_len = total_len + threads.get(i).getTotalDownloadLen();
                        }

                        for (int i = 0; i < gathers.size(); i++) {
                            gathers.get(i).speedTest(end_time, total_len);
                        }
                    } while (!isFinish);

                    //总下载速度
                    float total_rate = 0;
                    // Example: total_len 5000000 over total_time 10000 ms gives 500000 per second;
                    // the callback receives this divided by 1000, that is 500.
                    if (!stopSpeedTest) {
                        total_rate = (float) (total_len / (total_time / 1000f));
                        LogUtils.d(TAG, "speed test->total_len: " + total_len + "; total_time: " + total_time + "; downloadSpeed: " + total_rate);
                    }


                    LogUtils.d(TAG, "speed test->" + Thread.currentThread().getName() + " test speed finish, stopSpeedTest:" + stopSpeedTest);
                    // A stopped test reports nothing and resets the flag for the next run.
                    if (stopSpeedTest) {
                        stopSpeedTest = false;
                        LogUtils.d(TAG, "speed test->" + Thread.currentThread().getName() + " is already stop and do not call back");
                        return;
                    }

                    //返回测速结果
                    if (mOnSpeedTestCompletionListener != null) {
                        listener.onCompletion(total_rate / 1000, gathers.get(0));
                    } else {
                        jsonMap.clear();
                        jsonMap.put("status", "error");
                        jsonMap.put("msg", "call back is null");
                        CountlyUtil.recordEvent("13704", JsonUtil.getJsonObj(jsonMap).toString());
                    }
                } catch (Exception e) {
                    //测速异常返回null
                    if (mOnSpeedTestCompletionListener != null) {
                        mOnSpeedTestCompletionListener.onCompletion(0, null);
                    }
                    e.printStackTrace();
                    LogUtils.e(TAG, e.toString());
                    jsonMap.clear();
                    jsonMap.put("status", "error");
                    jsonMap.put("msg", android.util.Log.getStackTraceString(e));
                    CountlyUtil.recordEvent("13704", JsonUtil.getJsonObj(jsonMap).toString());
                }
            }
        }.start();
    }

    /**
     * 设置测速信息结果监听
     */
    public interface OnSpeedTestCompletionListener {
        /**
         * speed is the total rate divided by 1000; speedGather is null when the test timed out or
         * failed.
         */
        void onCompletion(float speed, SpeedGather speedGather);
    }
}
