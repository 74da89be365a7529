/*
 * Records a frame's id and the time it was rendered through setters that return this, so calls can
 * be chained. toString writes both values as a small JSON object.
 */
package com.privilin.hmcp.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameInfo {

    protected long id;
    protected long renderedTimeStamp;

    public FrameInfo setId(long id) {
        this.id = id;
        return this;
    }

    public FrameInfo setRenderedTime(long renderedTimeStamp) {
        this.renderedTimeStamp = renderedTimeStamp;
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        // If put fails, the exception is dropped and the entries added so far are still returned
        // as text.
        try {
            json.put("id", id);
            json.put("rendered_time_stamp", renderedTimeStamp);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

}
