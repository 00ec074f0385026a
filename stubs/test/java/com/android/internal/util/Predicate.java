package com.android.internal.util;

/**
 * Stand-in for the framework interface that Fresco 1.5.0's image pipeline names and that the
 * SDK 35 framework of Robolectric no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
