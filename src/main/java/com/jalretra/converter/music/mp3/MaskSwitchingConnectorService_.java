/*
 * Declares a service class that adds nothing to ListenerService and inherits all of its behaviour.
 */
package com.jalretra.converter.music.mp3;

import com.jalretra.ListenerService;

public class MaskSwitchingConnectorService_ extends ListenerService {
}
