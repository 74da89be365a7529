package com.privilin.hmcp.cloud.video.bean;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.DownloadCallback;

import java.util.List;

/**
 * An interrupted download carried across a stream-type switch: the files still to fetch for cid.
 */
public class DownloadTransferData {
    public String cid;
    public List<CloudFile> files;
    public DownloadCallback downloadCallback;
    public DownloadMode downloadMode;
}
