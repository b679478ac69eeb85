package com.android.internal.util;

/**
 * Stand-in for the platform interface that ACRA 4.9.2 (IOUtils, LogCatCollector) calls and that
 * Android's newer runtimes, as Robolectric hosts them, no longer hold.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
