/*
 * Pairs a name with a boxed Boolean. getPushOn returns null when unset, so unboxing it without a
 * check would throw.
 */
package com.melribex.viscoop.model;

public class PushSetting {
    public String name;
    public Boolean isPushOn;

    public String getName() {
        return name;
    }

    public Boolean getPushOn() {
        return isPushOn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPushOn(Boolean pushOn) {
        isPushOn = pushOn;
    }
}
