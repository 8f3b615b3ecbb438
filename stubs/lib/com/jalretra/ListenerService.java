/*
 * Stand-in for the string-protection runtime, a native library that cannot be had.
 * A plain base for MaskSwitchingConnectorService_, which has no members of its own: it binds
 * nothing.
 */
package com.jalretra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
