// Stand-in for the Umeng push service's message (the push service can't be had here).
package com.umeng.message.entity;

public class UMessage {
    /** The custom message's body, as the sender typed it. */
    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}
