/*
 * Serializable record of a timer event. It holds the timer's key and id, its duration, whether it
 * repeats, and which action happened: create, execute or cancel. The constructor takes the Action
 * enum but stores only that action's string.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportTimer implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 计时器的key
     */
    public String timerKey;

    public String timerId;

    public long duration;

    /**
     * 计时器是否重复执行
     */
    public boolean isRepeat;

    /**
     * 动作
     */
    public String action;

    public ReportTimer(String timerKey, String timerId, long duration, boolean isRepeat, Action action){
        this.timerKey = timerKey;
        this.timerId = timerId;
        this.duration = duration;
        this.isRepeat = isRepeat;
        // intern returns the pooled copy of the string, so timers with the same action share one
        // String instance.
        this.action = action.action.intern();
    }

    public enum Action {

        CREATE("create"), EXECUTE("execute"), CANCEL("cancel");

        private String action;

        Action(String action) {
            this.action = action;
        }
    }
}
