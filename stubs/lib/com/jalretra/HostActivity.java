/*
 * Stand-in for the string-protection runtime, a native library that cannot be had.
 * A plain base for Drive_UserFactoryActivity_, which has no members of its own.
 */
package com.jalretra;

import android.app.Activity;

public class HostActivity extends Activity {
}
