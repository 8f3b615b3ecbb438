/*
 * Stand-in for the YouTube stream extractor library, which no registry serves. Written from this
 * project's callers (ViewSongDialog, DownloadService): only what they use. It reads the watch
 * page that the link names, one stream a line as "itag audioBitrate url", and hands the streams
 * keyed by itag to onExtractionComplete on the main thread, or null on any failure. The Java
 * system property "youtube.root" (unset in normal use) replaces the link's scheme, host and port.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class YouTubeExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {
    private VideoMeta videoMeta;

    public YouTubeExtractor(Context context) {
    }

    public abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    /**
     * This stub ignores both flags, unlike the library, which uses them to decide whether DASH and
     * WebM streams are included.
     */
    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, youtubeLink);
    }

    @Override
    protected SparseArray<YtFile> doInBackground(String... links) {
        try {
            URL page = new URL(links[0]);
            String root = System.getProperty("youtube.root");
            if (root != null && !root.isEmpty()) {
                page = new URL(new URL(root), page.getFile());
            }
            String query = page.getQuery() == null ? "" : page.getQuery();
            videoMeta = new VideoMeta(query.replaceFirst("^.*\\bv=([^&]*).*$", "$1"));
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            SparseArray<YtFile> files = new SparseArray<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 3) {
                    int itag = Integer.parseInt(parts[0]);
                    Format format = new Format(Integer.parseInt(parts[1]));
                    files.put(itag, new YtFile(format, new URL(page, parts[2]).toString()));
                }
            }
            reader.close();
            return files.size() > 0 ? files : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onExtractionComplete(ytFiles, videoMeta);
    }
}
