package com.ai.listening4.Utils;

/**
 * Index of the transcript line that the audio has reached.
 */
public class PositionEvent {
    private int msg;

    public PositionEvent(int msg) {
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }
}
