/*
 * Clipboard websocket message that passes its validity check on to ClipBoardData.isDataValid.
 */
package com.privilin.hmcp.beans;

public class ClipBoardWsMessage extends BaseWsMessage<ClipBoardData> {
    @Override
    public boolean dataIsValid() {
        return ClipBoardData.isDataValid(data);
    }
}
