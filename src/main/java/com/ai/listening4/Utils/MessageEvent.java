package com.ai.listening4.Utils;

/**
 * Index of the item now on screen.
 */
public class MessageEvent {
    private int msg;

    public MessageEvent(int msg) {
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }
}
