/*
 * Declares an activity class that adds nothing to RelayActivity and inherits all of its behaviour.
 */
package com.jalretra.converter.music.mp3;

import com.jalretra.RelayActivity;

public class Gen_NotAvailableConfigActivity extends RelayActivity {
}
