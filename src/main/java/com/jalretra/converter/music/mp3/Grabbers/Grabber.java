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

public class Grabber {
    ArrayList<String> urlConverter;
    String videoId;

    public Grabber(ArrayList<String> _urlConverters, String _videoId) {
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

            conn.setRequestProperty("User-Agent", Config.generateUserAgent());
            conn.setRequestProperty("Cache-Control", "max-age=0");
            conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");

            br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8192);
        } catch (Exception e) {
            Debugger.setParam("Location", "Grabber1 => Error Connection");
            Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
            Debugger.sendExceptionGrabber1(e);

            e.printStackTrace();
        }

        try {
            if(br != null){
                String strLine;
                try {
                    while ((strLine = br.readLine()) != null)   {
                        bodyContent += strLine;
                    }
                } finally {
                    br.close();
                }

                Log.e("test", bodyContent);

                JSONObject data = new JSONObject(bodyContent);

                String mp3link = data.optString("link");

                if(mp3link != null && !mp3link.isEmpty()){
                    downloadUrl = mp3link;
                } else if(data.has("status_number") && data.getString("status_number") != null && !data.getString("status_number").isEmpty()) {
                     int status = Integer.parseInt(data.getString("status_number"));
                }else {
                    Log.e("test", "FAILED");
                    Debugger.setParam("Location", "Grabber1 => Error Status => Probably Long audio not allowed");
                    Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
                    Debugger.setParam("bodyContent", bodyContent);
                    Debugger.sendLogGrabber1();
                }
            } else {
                Debugger.setParam("Location", "Grabber1 => BR is null");
                Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
                Debugger.sendLogGrabber1();
            }

        } catch (Exception e) {
            Debugger.setParam("Location", "Grabber1 => Reading Exception");
            Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
            Debugger.sendExceptionGrabber1(e);
            e.printStackTrace();
        }

        return downloadUrl;
    }

    private String prepareUrl1(String url, String videoId){
        String api = Util.getapiurl(url)+"?id="+videoId;
        api +="&hash=";
        long millis = System.currentTimeMillis();
        api += String.valueOf(millis);

        Log.e("test", "DownloadService => prepareUrl: " + api);
        return api;
    }

}
