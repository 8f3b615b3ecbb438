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

public class Grabber3 {
    ArrayList<String> urlConverter;
    String videoId;

    public Grabber3(ArrayList<String> _urlConverters, String _videoId) {
        this.urlConverter = _urlConverters;
        this.videoId = _videoId;
    }
    public String getDownloadUrl(){
        String downloadUrl = null;

        BufferedReader br = null;
        String bodyContent = "";

        try {
            URL url = new URL(prepareUrl1(urlConverter.get(1), this.videoId));
            URLConnection conn = url.openConnection();

            conn.setConnectTimeout(4 * 60 * 1000);
            conn.setReadTimeout(4 * 60 * 1000);

            conn.setRequestProperty("Cookie", "pop=2; download=1;");
            conn.setRequestProperty("User-Agent", Config.generateUserAgent());
            conn.setRequestProperty("Cache-Control", "max-age=0");
            conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");

            if(urlConverter.get(2) != null && !urlConverter.get(2).isEmpty()){
                conn.setRequestProperty("Referer", Util.getapiurl(urlConverter.get(2)));
            }

            br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8192);
        } catch (Exception e) {
            Debugger.setParam("Location", "Grabber 3 => Error Connection");
            Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
            Debugger.sendExceptionGrabber3(e);

            e.printStackTrace();
        }

        try {
            if(br != null) {
                String strLine;
                try {
                    while ((strLine = br.readLine()) != null) {
                        bodyContent += strLine;
                    }
                } finally {
                    br.close();
                }

                Log.e("test", bodyContent);

                String mp3link = null;

                if (bodyContent != null && !bodyContent.isEmpty()) {
                    mp3link = bodyContent;
                }

                if (mp3link != null && !mp3link.isEmpty()) {
                    downloadUrl = mp3link;
                } else {

                    Debugger.setParam("Location", "Grabber 3 => mp3link is null");
                    Debugger.setParam("BodyContent", bodyContent);
                    Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
                    Debugger.sendLogGrabber3();
                }

            } else {
                Debugger.setParam("Location", "Grabber 3 => BR is null");
                Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
                Debugger.sendLogGrabber3();
            }

        } catch (Exception e) {
            Debugger.setParam("Location", "Grabber 3 => Error Reading");
            Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
            Debugger.sendExceptionGrabber3(e);

            e.printStackTrace();
            e.printStackTrace();
        }

        return downloadUrl;
    }

    private String prepareUrl1(String url, String videoId){
        String api = Util.getapiurl(url)+"application/core/server.php?";
        api +="timestamp=";
        long millis = System.currentTimeMillis();
        api += millis;
        api += "&id="+videoId;

        Log.e("test", "DownloadService => prepareUrl: " + api);
        return api;
    }

}
