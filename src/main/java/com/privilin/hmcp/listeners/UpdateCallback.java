/*
 * Reports a cloud file update: the updated files, or an error code with text.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;

import java.util.List;

public interface UpdateCallback {
    void onUpdated(List<CloudFile> cloudFiles);

    void onUpdateFail(int errCode, String desc);
}
