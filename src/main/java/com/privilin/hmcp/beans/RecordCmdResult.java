package com.privilin.hmcp.beans;

/**
 * A recording command from the ws server, a flat JSON object {"cmd","msg","parm"}: cmd 0 prepared,
 * 1 start, 2 stop, 3 error; parm is the recording parameter text handed to RecordHelper.start.
 */
public class RecordCmdResult {
    private int cmd;
    private String msg;
    private String parm;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getParm() {
        return parm;
    }

    public void setParm(String parm) {
        this.parm = parm;
    }

    @Override
    public String toString() {
        return "RecordCmdResult{cmd=" + cmd + ", msg='" + msg + "', parm='" + parm + "'}";
    }
}
