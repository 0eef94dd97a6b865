/*
 * Stand-in for Google Play services tasks (not served by any registry here): a task that is
 * already complete; listeners hear of it on the main thread. Called members only.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
