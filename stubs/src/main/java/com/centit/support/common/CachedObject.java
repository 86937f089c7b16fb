package com.centit.support.common;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import java.util.function.Supplier;

/**
 * Loads its target through the supplier on first use, and again once it is older than the
 * given number of seconds.
 */
public class CachedObject<T> {
    private final Supplier<T> loader;
    private final long freshPeriodMillis;
    private T target;
    private long loadTime;

    public CachedObject(Supplier<T> loader, long freshPeriodSeconds) {
        this.loader = loader;
        this.freshPeriodMillis = freshPeriodSeconds * 1000L;
    }

    public synchronized T getCachedTarget() {
        long now = System.currentTimeMillis();
        if (target == null || now - loadTime > freshPeriodMillis) {
            target = loader.get();
            loadTime = now;
        }
        return target;
    }
}
