/*
 * Keeps a flag that, once armed, counts as expired when more than the given minutes have passed
 * since the last reset; reset disarms it and restarts the clock.
 */
package com.lordefen.smartinputintellij.model;

public class ExpiringFlag {

    private final long durationMillis;
    private long lastResetMillis = 0L;
    private boolean active;

    public ExpiringFlag(long durationMinutes) {
        this.durationMillis = durationMinutes * 60 * 1000;
    }

    public void arm() {
        this.active = true;
    }

    public boolean isExpired() {
        if (!active) return false;
        long currentMillis = System.currentTimeMillis();
        // Before the first reset, lastResetMillis is 0, so an armed flag reads as expired at once.
        return currentMillis - lastResetMillis > durationMillis;
    }

    public void reset() {
        active = false;
        lastResetMillis = System.currentTimeMillis();
    }
}
