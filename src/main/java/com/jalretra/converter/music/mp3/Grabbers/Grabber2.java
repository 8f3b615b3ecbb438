/*
 * Asks a converter web service for a direct audio link to one video. getDownloadUrl builds the
 * request from the second entry of the converter list, sends browser-like headers and an optional
 * Referer taken from the third, reads the whole reply as JSON and returns its "link" value. Any
 * failure, or an empty link, is recorded through Debugger and ends in null.
 */
package com.jalretra.converter.music.mp3.Grabbers;

import android.util.Log;

import com.jalretra.converter.music.mp3.Config;
import com.jalretra.converter.music.mp3.Utils.Debugger;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class Grabber2 {
    /**
     * Encoded endpoint strings: index 1 is the service URL and index 2, when present and
     * non-empty, the Referer. Index 0 is not read here.
     */
    ArrayList<String> urlConverter;
    String videoId;

    public Grabber2(ArrayList<String> _urlConverters, String _videoId) {
        this.urlConverter = _urlConverters;
        this.videoId = _videoId;
    }

    public String getDownloadUrl(){
        String downloadUrl = null;
        String bodyContent = "";

        try {
            URLConnection conn = new URL(prepareUrl(urlConverter.get(1), this.videoId)).openConnection();

            // Connect and read allow four minutes each, so a slow conversion can hold the calling
            // thread that long.
            conn.setConnectTimeout(4 * 60 * 1000);
            conn.setReadTimeout(4 * 60 * 1000);

            conn.setRequestProperty("User-Agent", Config.generateUserAgent());
            conn.setRequestProperty("Cache-Control", "max-age=0");
            conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
            // The size check comes first, so a two-entry list sends no Referer instead of
            // throwing.
            if(urlConverter.size() > 2 && urlConverter.get(2) != null && !urlConverter.get(2).isEmpty()){
                conn.setRequestProperty("Referer", Util.getapiurl(urlConverter.get(2)));
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8192);
            String strLine;
            try {
                while ((strLine = br.readLine()) != null) {
                    // readLine strips line breaks, so the JSON is parsed from one joined string,
                    // which JSON tolerates.
                    bodyContent += strLine;
                }
            } finally {
                br.close();
            }
            Log.e("test", bodyContent);

            // optString gives an empty string when "link" is missing, so one isEmpty test covers
            // both an absent and an empty link. A body that isn't JSON throws here and goes to the
            // catch.
            String mp3link = new JSONObject(bodyContent).optString("link");
            if (!mp3link.isEmpty()) {
                downloadUrl = mp3link;
            } else {
                Debugger.setParam("Location", "Grabber 2 => MP3 Link is null or empty");
                Debugger.setParam("BodyContent", bodyContent);
                Debugger.setParam("urlConverter", urlConverter.get(1));
                Debugger.sendLogGrabber2();
            }
        } catch (Exception e) {
            Debugger.setParam("Location", "Grabber 2 => Error");
            Debugger.setParam("urlConverter", urlConverter.get(1));
            Debugger.setParam("BodyContent", bodyContent);
            Debugger.sendExceptionGrabber2(e);
            e.printStackTrace();
        }

        return downloadUrl;
    }

    private String prepareUrl(String url, String videoId){
        // The millisecond hash makes each request URL unique, e.g.
        // "...?id=abc&hash=1700000000123", so no cache along the way can answer with an earlier
        // reply.
        String api = Util.getapiurl(url) + "?id=" + videoId + "&hash=" + System.currentTimeMillis();
        Log.e("test", "DownloadService => prepareUrl: " + api);
        return api;
    }
}
