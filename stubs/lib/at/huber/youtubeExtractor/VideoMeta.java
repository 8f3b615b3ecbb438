/*
 * Stand-in for the extractor library's video details (see YouTubeExtractor): the video id.
 */
package at.huber.youtubeExtractor;

/**
 * This stub keeps only the id, with no getter, unlike the library's VideoMeta.
 */
public class VideoMeta {
    private final String videoId;

    VideoMeta(String videoId) {
        this.videoId = videoId;
    }
}
