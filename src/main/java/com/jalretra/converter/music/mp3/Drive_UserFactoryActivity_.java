/*
 * Declares an activity class that adds nothing to HostActivity and inherits all of its behaviour.
 */
package com.jalretra.converter.music.mp3;

import com.jalretra.HostActivity;

public class Drive_UserFactoryActivity_ extends HostActivity {
}
