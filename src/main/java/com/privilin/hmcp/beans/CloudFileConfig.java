/*
 * File transfer settings. The setters store values without checks, and the getters clamp or
 * replace them when read, so callers must read through the getters to get usable values.
 */
package com.privilin.hmcp.beans;

public class CloudFileConfig {
    public String cid;
    public String bid;
    public String url;


    /**
     * 文件分片传输，设置每次发送文件数据帧的个数。取值范围：1~128
     */
    private int fileSegmentCount = 2;


    /**
     * 文件分片传输，设置每次发送文件数据帧的个数（空闲状态）
     */
    private int fileSegmentCoefficient = 2;


    /**
     * stoken校验码的有效时长
     */
    private long stokenValidTime = 2 * 60 * 1000;

    /** 文件发送高级配置:等待ACK的超时时间 ms */
    private long ackTimeout = 3000;

    public void setFileSegmentCount(int fileSegmentCount) {
        this.fileSegmentCount = fileSegmentCount;
    }

    public void setFileSegmentCoefficient(int fileSegmentCoefficient) {
        this.fileSegmentCoefficient = fileSegmentCoefficient;
    }

    /**
     * Values of 0 or less give 2, and values of 128 or more give 128. For example, 0 gives 2, 200
     * gives 128, and 50 stays 50.
     */
    public int getFileSegmentCount() {
        if (fileSegmentCount <= 0) {
            return 2;
        } else if (fileSegmentCount >= 128) {
            return 128;
        } else {
            return fileSegmentCount;
        }
    }

    /**
     * Only the lower bound is checked: values of 0 or less give 2, and any positive value is
     * returned unchanged.
     */
    public int getFileSegmentCoefficient() {
        if (fileSegmentCoefficient <= 0) {
            return 2;
        } else {
            return fileSegmentCoefficient;
        }
    }

    /**
     * Values of 0 or less give the default 2*60*1000 = 120000.
     */
    public long getStokenValidTime() {
        if (stokenValidTime <= 0) {
            return 2 * 60 * 1000;
        } else {
            return stokenValidTime;
        }
    }

    public void setStokenValidTime(long stokenValidTime) {
        this.stokenValidTime = stokenValidTime;
    }

    /**
     * 文件缓存空间
     * 范围：最小值是1，最大值是2（默认值: 1）
     */
    private int fileCacheSize = 1;

    /**
     * Clamps to the range 1 to 2. For example, 0 gives 1, 5 gives 2, and 2 stays 2.
     */
    public int getFileCacheSize() {
        if (fileCacheSize < 1) {
            return 1;
        } else if (fileCacheSize > 2) {
            return 2;
        } else {
            return fileCacheSize;
        }
    }

    public void setFileCacheSize(int fileCacheSize) {
        this.fileCacheSize = fileCacheSize;
    }

    /**
     * Values of 0 or less fall back to 3000 ms; positive values are returned as they are.
     */
    public long getAckTimeout() {
        if (ackTimeout <= 0) {
            return 3000;
        } else {
            return ackTimeout;
        }
    }

    public void setAckTimeout(long ackTimeout) {
        this.ackTimeout = ackTimeout;
    }
}
