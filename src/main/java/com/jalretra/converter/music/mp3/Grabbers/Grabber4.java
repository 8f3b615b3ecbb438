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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Grabber4 {
    ArrayList<String> urlConverter;
    String videoId;

    public Grabber4(ArrayList<String> _urlConverters, String _videoId) {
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
            conn.setRequestProperty("Cookie", "nb_download=1;");

            if(urlConverter.get(2) != null && !urlConverter.get(2).isEmpty()){
                conn.setRequestProperty("Referer", Util.getapiurl(urlConverter.get(2)));
            }


            br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8192);
        } catch (Exception e) {
            Debugger.setParam("Location", "Grabber 4=> Error Connection");
            Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
            Debugger.sendExceptionGrabber4(e);

            e.printStackTrace();
        }

        try {
            if (br != null){
                String strLine;
                try {
                    while ((strLine = br.readLine()) != null) {
                        bodyContent += strLine;
                    }
                } finally {
                    br.close();
                }

                Log.e("test", bodyContent);

                String testPattern = "href=\"([^\"]*)\\.mp3\">";
                Pattern p = Pattern.compile(testPattern, Pattern.DOTALL);
                Matcher m = p.matcher(bodyContent);

                String mp3lnk = "";
                if (m.find()) {
                    mp3lnk = m.group(1);
                    mp3lnk = Util.getapiurl(urlConverter.get(1)) + mp3lnk + ".mp3";
                }

                String mp3link = null;

                if(mp3lnk != null && !mp3lnk.isEmpty()){
                    mp3link = mp3lnk;
                }

                if(mp3link != null && !mp3link.isEmpty()) {
                    downloadUrl = mp3link;
                } else {

                    Debugger.setParam("Location", "Grabber 4=> MP3 Link is null or empty");
                    Debugger.setParam("BodyContent", bodyContent);
                    Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
                    Debugger.sendLogGrabber4();

                }
            } else {
                Debugger.setParam("Location", "Grabber 4=> BR is null");
                Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
                Debugger.sendLogGrabber4();


            }

        } catch (Exception e) {
            Debugger.setParam("Location", "Grabber 4=> Error Reading");
            Debugger.setParam("urlConverter", prepareUrl1(urlConverter.get(1), this.videoId));
            Debugger.sendExceptionGrabber4(e);
            e.printStackTrace();
        }

        return downloadUrl;
    }

    private String prepareUrl1(String url, String videoId){
        String api = Util.getapiurl(url)+"grab?";
        api +="vidID="+videoId;
        api += "&format=mp3";

        Log.e("test", "DownloadService => prepareUrl: " + api);
        return api;
    }

}
