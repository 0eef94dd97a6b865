/*
 * Stand-in for Google Play services tasks (not served by any registry here): a task that is
 * already complete; listeners hear of it on the main thread. Called members only.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(e);
    }
}
