/*
 * Callback with one no-argument method, invoked when a task finishes.
 */
package com.jalretra.converter.music.mp3.Interfaces;

public interface OnTaskCompleted {
    void onTaskCompleted();
}
