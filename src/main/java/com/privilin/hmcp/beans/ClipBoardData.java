package com.privilin.hmcp.beans;

import java.util.List;

/**
 * Clipboard content exchanged with the cloud instance: a list of typed items.
 */
public class ClipBoardData {
    public List<ClipBoardItemData> data;

    /**
     * Something to send: at least one item.
     */
    public static boolean isDataValid(ClipBoardData clipBoardData) {
        return clipBoardData != null && clipBoardData.data != null && !clipBoardData.data.isEmpty();
    }

    @Override
    public String toString() {
        return "ClipBoardData{data=" + data + '}';
    }
}
