/*
 * Stand-in for the string-protection runtime, a native library that cannot be had.
 * A plain base for TestHttpClearRec_, which has no members of its own: it ignores what it gets.
 */
package com.jalretra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DelayedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
