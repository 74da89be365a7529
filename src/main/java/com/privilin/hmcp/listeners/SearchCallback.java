/*
 * Reports a cloud file search: the files found, or an error code with text.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;

import java.util.List;

public interface SearchCallback {
    void onSearched(List<CloudFile> cloudFiles);

    void onSearchFail(int errCode, String desc);
}
