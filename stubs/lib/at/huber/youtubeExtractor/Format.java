/*
 * Stand-in for the extractor library's stream format (see YouTubeExtractor).
 */
package at.huber.youtubeExtractor;

/**
 * This stub keeps only the audio bitrate, unlike the library's Format.
 */
public class Format {
    private final int audioBitrate;

    Format(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }
}
