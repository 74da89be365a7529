/*
 * Extends the shared CloudFile bean with md5, fileSize and type fields used only on the internal
 * side, and converts in both directions. The constructor wraps a CloudFile by copying its name,
 * path and image type. makeCloudFile builds a plain CloudFile back from those same three fields.
 * isAvailable decides whether a file can take part in an operation: an upload needs name, path,
 * md5 and type all non-empty, while any other mode needs only a name.
 */
package com.privilin.hmcp.cloud;

import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;

public class InternalCloudFile extends CloudFile {

    public String md5;

    long fileSize;

    String type;

    public InternalCloudFile() {
    }

    /**
     * Only the three base fields are copied, so md5 and type stay null and fileSize stays zero; a
     * freshly wrapped file therefore fails the UPLOAD test in isAvailable until they are filled.
     */
    public InternalCloudFile(CloudFile cloudFile) {
        this.name = cloudFile.getName();
        this.path = cloudFile.getPath();
        this.imageType = cloudFile.getImageType();
    }

    boolean isAvailable(CloudOperation mode) {
        if (mode == CloudOperation.UPLOAD) {
            if (TextUtils.isEmpty(this.getName())
                    || TextUtils.isEmpty(this.getPath())
                    || TextUtils.isEmpty(this.md5)
                    || TextUtils.isEmpty(this.type)) {
                return false;
            } else {
                return true;
            }
        } else {
            return !TextUtils.isEmpty(this.getName());
        }
    }

    CloudFile makeCloudFile() {
        CloudFile cloudFile = new CloudFile();
        cloudFile.setName(this.name);
        cloudFile.setPath(this.path);
        cloudFile.setImageType(this.imageType);
        return cloudFile;
    }

    /**
     * Unlike makeCloudFile, this copies all six fields, fileSize and the internal ones included.
     */
    InternalCloudFile copy() {
        InternalCloudFile internalCloudFile = new InternalCloudFile();
        internalCloudFile.name = this.name;
        internalCloudFile.path = this.path;
        internalCloudFile.imageType = this.imageType;
        internalCloudFile.md5 = this.md5;
        internalCloudFile.type = this.type;
        internalCloudFile.fileSize = this.fileSize;
        return internalCloudFile;
    }

    @Override
    public String toString() {
        return "InternalCloudFile{" +
                "md5='" + md5 + '\'' +
                ", fileSize=" + fileSize +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", imageType=" + imageType +
                '}';
    }
}
