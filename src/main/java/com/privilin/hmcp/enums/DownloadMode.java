package com.privilin.hmcp.enums;

/**
 * NORMAL downloads while the game plays; DOWNLOAD_ONLY pauses the game until the download ends.
 */
public enum DownloadMode {
    NORMAL,
    DOWNLOAD_ONLY
}
