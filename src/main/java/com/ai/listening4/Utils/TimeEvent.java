package com.ai.listening4.Utils;

/**
 * Playback time in whole seconds.
 */
public class TimeEvent {
    private long time;

    public TimeEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
