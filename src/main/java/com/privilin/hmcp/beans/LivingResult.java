package com.privilin.hmcp.beans;

/**
 * Reply of the living, pin-code and force-keep-alive requests; only the BaseResult part is read.
 */
public class LivingResult extends BaseResult {

    @Override
    public String toString() {
        return "LivingResult{ " + super.toString() + "}";
    }
}
