package com.privilin.hmcp.beans;

import com.privilin.hmcp.enums.CloudFileProtocol;

/**
 * A file moved between the device and the cloud instance: its local folder (path) and name, its
 * place on the instance (cloudPath), the image type for uploads, and for HTTP downloads the
 * protocol and size.
 */
public class CloudFile {
    protected String name;
    protected String path;
    protected int imageType;
    protected String cloudPath;
    protected CloudFileProtocol operationMode = CloudFileProtocol.WEB_SOCKET;
    protected long size;

    public CloudFile() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public CloudFileProtocol getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(CloudFileProtocol operationMode) {
        this.operationMode = operationMode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "CloudFile{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", imageType=" + imageType +
                ", cloudPath='" + cloudPath + '\'' +
                ", operationMode=" + operationMode +
                ", size=" + size +
                '}';
    }
}
