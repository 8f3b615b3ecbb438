package com.jalretra.converter.music.mp3;

import com.jalretra.DelayedReceiver;

public class TestHttpClearRec_ extends DelayedReceiver {}
