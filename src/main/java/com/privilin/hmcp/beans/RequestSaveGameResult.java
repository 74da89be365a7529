/*
 * Save-game result: a can-play flag, a reason text and whether an archive exists.
 */
package com.privilin.hmcp.beans;

public class RequestSaveGameResult extends BaseResult {

    public boolean ifCanPlay;

    public String reason;

    /**
     * 是否存有存档, true为有存档, false为无存档
     */
    public boolean hasArchive;
}
