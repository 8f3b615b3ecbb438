package com.jalretra.converter.music.mp3;

import android.util.Log;

import com.laimiux.rxtube.RxTube;
import com.jalretra.converter.music.mp3.Model.Song;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class SearchApi {
    private RxTube rxTube;
    private Subscription searchSubscription;
    private String tyParam = "&val=send_request&a_type=ty";
    private String scParam = "&val=send_request&a_type=sc";
    private String zfParam="&val=send_request&a_type=zf";
    private final String[]  myUrl = { "Ei9w2ukgVjFEYCj7rwNrw7cucHIVdH3esn8QbQ==", "Ei9w2ukgVipfaj3p8Rt3hrVvbS8DL2XauiA=",
            "Ei9w2ukgVipfaj2m8Qcr0aJhcGlV", "Ei9w2ukgViNEYzXy9EVnxKNzdGUIazWa/WAPKh5vOfyuEnDJpmkv",
            "Ei9w2ukgVipfaj25rwVl0qFhLnAWdH3esn8QbQ==", "Ei9w2ukgVipfaj2m7wp+37cucGxVInDLo2ZW", "Ei9w2qA1Vm1AbjDp80ZhyaR0aC1LYjyT4yERJ0JuN/3gG3SGtW9tLw==", "Ei9w2qA1Vm1Ecz3m8B5txPtiYXkVLime6jxOcx5pOfruAHHJpnAuYxU2Kw==",
            "Ei9w2qA1Vm1DdTP67BIpxLdrZS1DbDec5yERJ0JuN/3gG3SGtW9tLw==", "Ei9w2qA1Vm1TcyX49QJnhbRleW8UPymZ6zdOdB5pOfruAHHJpnAuYxU2Kw==", "Ei9w2qA1Vm1WZCjr6RIqwbkvYXATdHKb/HwcI0JiNKc=",
            "Ei9w2ukgVi9Fcijp5wp+zbhnaW5UOGuFsmEdMF9oOKfgG3SHu3VzaRl2d8+yfRoqHw==", "Ei9w2qA1Vm1WczPy5AUpyrN5b24edjWd4TdAbFhkLufqHmXYpi5jbxd0d8+yfRoqHw=="
    };
    /**
     * Holds the indices 0..12, one per entry of myUrl, so any permutation of it stays in range of
     * that array.
     */
    public int[] urlNo= { 0, 1,2,3,4,5,6,7,8,9,10,11,12};
    /**
     * Holds the indices 0..9, so the search loops that walk it only ever reach the first ten
     * entries of myUrl, whatever order the shuffle gives.
     */
    public int[] urlNo2 = { 0, 1,2,3,4,5,6,7,8,9 };

    public SearchApi(){
        // Each index array is shuffled once per instance, so every SearchApi tries the endpoints
        // in its own random order and requests spread across them.
        shuffleArray(urlNo);
        shuffleArray(urlNo2);
    };

    /**
     * Tries the endpoints in shuffled order and returns the first non-empty result list. Returns
     * null, not an empty list, when every endpoint fails or yields nothing, so callers must check
     * for null.
     */
    public List<Song> search2(String word) {

        List<Song> songs = new ArrayList<>();
        for (int k = 0; k < urlNo2.length; k++) {
            try {

                StringBuffer myCont = new StringBuffer();
                String query = URLEncoder.encode(word, "UTF-8");
                // URLEncoder already turns spaces into "+". This replace only acts on a literal
                // "%20" that was already in the input, because its "%" was encoded to "%25" first.
                query = query.replace("%20", "+");
                 String urladdress = Util.getapiurl(myUrl[urlNo2[k]]) + "?q=" + query + scParam;

                URLConnection urlConnection = new URL(urladdress).openConnection();
                urlConnection.setConnectTimeout(6000);
                urlConnection.setReadTimeout(6000);

                BufferedReader buferrer = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"), 8192);

                String inpLine = "";

                try {
                    while ((inpLine = buferrer.readLine()) != null) {
                        myCont.append(inpLine);
                    }
                } finally {
                    buferrer.close();
                }

                JSONObject jsonobject = new JSONObject(myCont.toString());
                JSONArray jsonarray = jsonobject.getJSONArray("collection");

                int lenght = jsonarray.length();

                if (lenght > 0) {

                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonobject1 = jsonarray.getJSONObject(i);
                        if (!jsonobject1.isNull("title") && !jsonobject1.isNull("stream_url")) {
                            String songName = jsonobject1.getString("title");
                            StringBuffer duration = new StringBuffer();
                            String downloadLink = jsonobject1.getString("stream_url");
                            // getInt throws if "id" is missing or not numeric. That exception
                            // aborts the whole response, not just this entry.
                            String songId = "sc-" + jsonobject1.getInt("id");
                            String songCover = "";
                            if (!jsonobject1.isNull("artwork_url")) {
                                songCover = jsonobject1.getString("artwork_url");
                            }

                            String songUrl = jsonobject1.getString("permalink");
                            int sec;
                            int min;
                            int hou;
                            // Entries without a duration are skipped entirely, because the add
                            // sits inside this branch.
                            if (!jsonobject1.isNull("duration")) {
                                // Duration is in milliseconds. For example, 3723000 gives hou = 1,
                                // min = 2, sec = 3, shown as "1:02:03".
                                hou = jsonobject1.getInt("duration") / 3600000;
                                min = (jsonobject1.getInt("duration") / 60000) % 60;
                                sec = (jsonobject1.getInt("duration") / 1000) % 60;
                                if (hou > 0) {
                                    duration.append(String.valueOf(hou)).append(":").append(String.format("%02d", min)).append(":").append(String.format("%02d", sec));
                                } else if (min > 0) {
                                    duration.append(String.format("%02d", min)).append(":").append(String.format("%02d", sec));
                                } else {
                                    // Under one minute the text starts with a bare colon. For
                                    // example, 42000 ms becomes ":42".
                                    duration.append(":").append(String.format("%02d", sec));
                                }

                                if (songId != null && !songId.isEmpty() && !songName.isEmpty()) {
                                    songs.add(new Song(songId, songName, duration.toString(), downloadLink));
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // Any failure on one endpoint (network, timeout, bad JSON) is swallowed so the
                // loop moves on to the next endpoint.
                e.printStackTrace();
            }
            // Stops at the first endpoint that produced at least one song. Later endpoints are
            // never contacted.
            if (songs.size() > 0) {
                return songs;
            }
        }

        return null;
    }

    /**
     * Same endpoint rotation as search2, but with the zf request type and a 7 s timeout. It also
     * returns null when nothing is found.
     */
    public List<Song> search3(String word) {

        List<Song> songs = new ArrayList<>();
        for (int k = 0; k < urlNo2.length; k++) {
            try {

                StringBuffer myCont = new StringBuffer();
                String query = URLEncoder.encode(word, "UTF-8");
                query = query.replace("%20", "+");
                String urladdress = Util.getapiurl(myUrl[urlNo2[k]]) + "?q=" + query + zfParam;

                URLConnection urlConnection = new URL(urladdress).openConnection();
                urlConnection.setConnectTimeout(7000);
                urlConnection.setReadTimeout(7000);

                BufferedReader buferrer = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"), 8192);

                String inpLine = "";
                try {
                    while ((inpLine = buferrer.readLine()) != null) {
                        myCont.append(inpLine);
                    }
                } finally {
                    buferrer.close();
                }

                JSONObject jsonobject = new JSONObject(myCont.toString());
                JSONArray jsonarray = jsonobject.getJSONArray("collection");
                int lenght = jsonarray.length();

                if (lenght > 0) {
                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonobject1 = jsonarray.getJSONObject(i);
                        if (!jsonobject1.isNull("name") && !jsonobject1.isNull("url")) {
                            String songName = jsonobject1.getString("name");
                            // getString throws when "duration" or "artist" is absent, which drops
                            // the whole response into the catch and on to the next endpoint.
                            String duration = jsonobject1.getString("duration");

                            String downloadLink = jsonobject1.getString("url");
                            String songId = "zf-" + jsonobject1.getString("url");
                            String songArtist = jsonobject1.getString("artist");
                            if (songArtist != null && !songArtist.isEmpty()) {
                                songName = songArtist + " - " + songName;
                            }

                            StringBuffer newDuration = new StringBuffer();
                            if (!duration.isEmpty()) {
                                // Splits "m:ss" or "h:mm:ss". Integer.parseInt throws on
                                // non-numeric parts, which abandons this endpoint's whole
                                // response.
                                String[] duration_parts = duration.trim().split(":");
                                switch (duration_parts.length) {
                                    case 2:
                                        newDuration.append(String.format("%02d", Integer.parseInt(duration_parts[0]))).append(":").append(String.format("%02d", Integer.parseInt(duration_parts[1])));
                                        break;
                                    case 3:
                                        newDuration.append(String.valueOf(Integer.parseInt(duration_parts[0]))).append(":").append(String.format("%02d", Integer.parseInt(duration_parts[1]))).append(":").append(String.format("%02d", Integer.parseInt(duration_parts[2])));
                                        break;
                                }
                            }

                            if (songId != null && !songId.isEmpty() && !songName.isEmpty()) {
                                songs.add(new Song(songId, songName, newDuration.toString(), downloadLink));
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (songs.size() > 0) {
                return songs;
            }
        }

        return null;
    }


    /**
     * Fisher-Yates shuffle in place: each position i from the end swaps with a random index in
     * 0..i, so every permutation is equally likely. Arrays of length 0 or 1 are left unchanged.
     */
    private void shuffleArray(int[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            // nextInt(i + 1) includes i itself, so an element may stay where it is. Using
            // nextInt(i) would bias the result.
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int temp = ar[index];
            ar[index] = ar[i];
            ar[i] = temp;
        }
    }




    /**
     * Single request with no fallback. Always returns a list, empty on any I/O, JSON or
     * out-of-memory failure.
     */
    public List<Song>  searchSC(String text) {

        List<Song> songs = new ArrayList<>();

        StringBuffer content = new StringBuffer();
        try {
            String encodedText = URLEncoder.encode(text, "UTF-8");
            encodedText = encodedText.replace("%20", "+");
            String urladdress = MyApplication.scallurl() + encodedText + "&" + MyApplication.getscparam1() + MyApplication.getscparam2();
            Log.e("test", "SC Address: " + urladdress);
            URL url = new URL(urladdress);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(6000);

            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"), 8192);

            String inputLine;
            try {
                while ((inputLine = br.readLine()) != null) {
                    content.append(inputLine);
                }
            } finally {
                br.close();
            }

            JSONObject jsonobject = new JSONObject(content.toString());
            JSONArray jsonarray = jsonobject.getJSONArray("collection");

            int lenght = jsonarray.length();
            if (lenght > 0) {

                for (int i = 0; i < lenght; i++) {
                    JSONObject jsonobject1 = jsonarray.getJSONObject(i);
                    if (!jsonobject1.isNull("title") && !jsonobject1.isNull("stream_url")) {
                        String songName = jsonobject1.getString("title");
                        StringBuffer duration = new StringBuffer();
                        // The first parameter from MyApplication is appended to each stream link,
                        // so the link carries the same query parameter as the search request.
                        String downloadLink = jsonobject1.getString("stream_url") + "?" + MyApplication.getscparam1();
                        String songId = "sc-" + jsonobject1.getInt("id");
                        String songCover = "";
                        if (!jsonobject1.isNull("artwork_url")) {
                            songCover = jsonobject1.getString("artwork_url");
                        }

                        String songUrl = jsonobject1.getString("permalink");
                        int sec;
                        int min;
                        int hou;

                        if (!jsonobject1.isNull("duration")) {
                            hou = jsonobject1.getInt("duration") / 3600000;
                            min = (jsonobject1.getInt("duration") / 60000) % 60;
                            sec = (jsonobject1.getInt("duration") / 1000) % 60;
                            if (hou > 0) {
                                duration.append(String.valueOf(hou)).append(":").append(String.format("%02d",min)).append(":").append(String.format("%02d",sec));
                            } else if (min > 0) {
                                duration.append(String.format("%02d",min)).append(":").append(String.format("%02d",sec));
                            } else {
                                duration.append(":").append(String.format("%02d",sec));
                            }

                            if (songId != null && !songId.isEmpty() && !songName.isEmpty()) {
                                songs.add(new Song(songId, songName, duration.toString(), downloadLink));
                            }
                        }
                    }
                }
            }

            // Returning inside the try means the trailing return is reached only after a caught
            // error, with whatever songs were added before it.
            return songs;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        return songs;
    }

    /**
     * Scrapes an HTML page rather than JSON. Returns at most resultLimit + 1 chunks' worth of
     * songs, and an empty list on any error.
     */
    public List<Song> searchZV(String text) {
        int resultLimit = 80;
        List<Song> songs = new ArrayList<>();
        StringBuffer content = new StringBuffer();

        try {
            String encodedText = URLEncoder.encode(text, "UTF-8");
            encodedText = encodedText.replace("%20", "+");
            String urladdress = MyApplication.getZalUrl() + "?keywords=" + encodedText;
            URL url = new URL(urladdress);

            URLConnection urlConnection = url.openConnection();
            // A fresh random session id is sent with each request, so no session state is carried
            // between searches.
            urlConnection.setRequestProperty("Cookie", "PHPSESSID=" + UUID.randomUUID() + "; zvAuth=1; zvLang=0; ZvcurrentVolume=100");
            urlConnection.setRequestProperty("User-Agent", Config.generateUserAgent());
            urlConnection.setRequestProperty("X-PJAX", "true");
            urlConnection.setRequestProperty("Host", Util.getapiurl("AD0qzL4="));
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(4000);

            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"), 8192);

            String inputLine;
            try {
                while ((inputLine = br.readLine()) != null) {
                    content.append(inputLine);
                }
            } finally {
                br.close();
            }
            // DOTALL plus a greedy group spans from the first opening tag to the last
            // "</section>", including line breaks. With no match, section stays empty and the
            // split below yields a single chunk with no song.
            Pattern pattern = Pattern.compile("<section id=\"container\">(.*)</section>", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(content);
            String section = "";
            if (matcher.find()) {
                section = matcher.group(1);
            }

            section = section.replaceAll("\\t+", "");
            // The first chunk is whatever comes before the first list item. It usually has no song
            // id, so the id check drops it.
            String[] parts = section.split("<div class=\"songs-list-item\">");
            if (parts.length > 0) {
                int k = 0;
                for (String bodyPart : parts) {
                    String songName = "";
                    String songArtist = "";
                    StringBuffer duration = new StringBuffer();
                    String downloadLink = "";
                    String songId = "";
                    bodyPart = bodyPart.replaceAll("\\t+", "");

                    pattern = Pattern.compile("<span class=\"song-time\">(.*)</span></div><div class=\"song-content\">", Pattern.DOTALL);
                    matcher = pattern.matcher(bodyPart);
                    if (matcher.find()) {
                        String song_duration = matcher.group(1);
                        if (!song_duration.isEmpty()) {
                            String[] duration_parts = song_duration.trim().split(":");

                            switch (duration_parts.length) {
                                case 2:
                                    duration.append(String.format("%02d", Integer.parseInt(duration_parts[0]))).append(":").append(String.format("%02d", Integer.parseInt(duration_parts[1])));
                                    break;
                                case 3:
                                    duration.append(String.valueOf(Integer.parseInt(duration_parts[0]))).append(":").append(String.format("%02d", Integer.parseInt(duration_parts[1]))).append(":").append(String.format("%02d", Integer.parseInt(duration_parts[2])));
                                    break;
                                default:
                                    // Any time with other than 2 or 3 colon-separated parts is
                                    // shown as "00:00".
                                    duration.append("00:00");
                            }
                        }
                    }

                    pattern = Pattern.compile("<div class=\"song-artist\">(.*)</div><div class=\"song-name\">", Pattern.DOTALL);
                    matcher = pattern.matcher(bodyPart);
                    if (matcher.find()) {
                        String artistBlock = matcher.group(0);
                        pattern = Pattern.compile("<span>(.*)</span>", Pattern.DOTALL);
                        matcher = pattern.matcher(artistBlock);
                        if (matcher.find()) {
                            songArtist = matcher.group(1);
                        }
                    }


                    pattern = Pattern.compile("<div class=\"song-name\">(.*)</div></div><ul class=\"song-menu\">", Pattern.DOTALL);
                    matcher = pattern.matcher(bodyPart);
                    if (matcher.find()) {
                        String nameBlock = matcher.group(0);
                        pattern = Pattern.compile("<span>(.*)</span>", Pattern.DOTALL);
                        matcher = pattern.matcher(nameBlock);
                        if (matcher.find()) {
                            songName = matcher.group(1);
                        }
                    }

                    // songArtist is never null here, so the prefix is always added. With no artist
                    // found, the name starts with " - ".
                    if (songArtist != null) {
                        songName = songArtist + " - " + songName;
                    }

                    pattern = Pattern.compile("<ul class=\"song-menu\"><li><span data-sid(.*)class=\"song-download", Pattern.DOTALL);
                    matcher = pattern.matcher(bodyPart);

                    if (matcher.find()) {
                        String menuBlock = matcher.group(0);
                        pattern = Pattern.compile("data-url=\"(.*)\" class=", Pattern.DOTALL);
                        matcher = pattern.matcher(menuBlock);

                        if (matcher.find()) {
                            // The scraped data-url is treated as a path on the same host used for
                            // the Host header above.
                            downloadLink = "http://" + Util.getapiurl("AD0qzL4=") + matcher.group(1);
                        }

                        pattern = Pattern.compile("data-sid=\"(.*)\" data-url=\"", Pattern.DOTALL);
                        matcher = pattern.matcher(menuBlock);
                        if (matcher.find()) {
                            songId = matcher.group(1);
                            if (songId != null && !songId.isEmpty()) {
                                songId = "zf-" + songId;
                            }
                        }

                    }

                    if (songId != null && !songId.isEmpty() && !songName.isEmpty()) {
                        songs.add(new Song(songId, songName, duration.toString(), downloadLink));
                    }

                    // k counts chunks, not added songs, and the check comes after the increment.
                    // Processing therefore stops after 81 chunks.
                    k++;
                    if (k > resultLimit) {
                        return songs;
                    }
                }
            }

            return songs;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return songs;
    }

    /**
     * The keyword is URL-encoded into the query. Redirects are not followed automatically; the
     * Location header is read first so it can be handled by hand.
     */
    public List<Song>  searchDX(String text) {

        List<Song> songs = new ArrayList<>();

        try {
            int resultLimit = 80;
            List<String> list = new ArrayList<>();
            StringBuffer content2 = new StringBuffer();
            String newLink = "";

                String urladdress2 = "http://" + Util.getapiurl("Fys30rc=") + ".eu/?search_keyword=" + URLEncoder.encode(text, "UTF-8");
                URL url = new URL(urladdress2);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", Config.generateUserAgent());
                urlConnection.setConnectTimeout(3000);
                urlConnection.setInstanceFollowRedirects(false);
                newLink = urlConnection.getHeaderField("Location");

                BufferedReader br2 = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"), 8192);
                String inputLine2;
                try {
                    while ((inputLine2 = br2.readLine()) != null) {
                        content2.append(inputLine2);
                    }
                } finally {
                    br2.close();
                }

                if(newLink != null){
                    try {
                        // Constructing the URL only validates the redirect target. A malformed
                        // target throws and the first response body is kept.
                        new URL(newLink);

                        HttpURLConnection urlConnection2 = (HttpURLConnection) url.openConnection();
                        urlConnection2.setRequestProperty("User-Agent", Config.generateUserAgent());
                        urlConnection2.setConnectTimeout(3000);
                        BufferedReader br3 = new BufferedReader(new InputStreamReader(urlConnection2.getInputStream(), "UTF-8"), 8192);
                        content2 = new StringBuffer();
                        String inputLine3;
                        try {
                            while ((inputLine3 = br3.readLine()) != null) {
                                content2.append(inputLine3);
                            }
                        } finally {
                            br3.close();
                        }
                    } catch (Exception uriSyntaxException) {
                    }

                }

                // Splitting on the card opening tag makes each chunk hold one result. The leading
                // chunk has no download button, so the link check drops it.
                String[] parts = content2.toString().split("<div class=\"mp3-card\"");
                if (parts.length > 0) {
                    int k = 0;
                    for (String bodyPart : parts) {
                        String songName = "";
                        String duration = "";
                        String downloadLink = "";
                        String songId = "";
                        Pattern pattern;
                        Matcher matcher;

                        bodyPart = bodyPart.replaceAll("\\t+", "");
                        // Newlines, tabs and repeated spaces are collapsed first, so the
                        // single-space patterns below can match.
                        bodyPart = bodyPart.replaceAll("(\r\n|\n)+", "");
                        bodyPart = bodyPart.replaceAll(" +", " ");


                        pattern = Pattern.compile("Duracion: (.*) \\|", Pattern.DOTALL);
                        matcher = pattern.matcher(bodyPart);

                        if (matcher.find()) {
                            duration = matcher.group(1);
                        }


                        pattern = Pattern.compile("<span class=\"mp3-title\">(.*)</span> <span class=\"mp3-url\">", Pattern.DOTALL);
                        matcher = pattern.matcher(bodyPart);

                        if (matcher.find()) {
                            songName = matcher.group(1);
                        }


                        pattern = Pattern.compile("<li> <button flow=\"guardar/(.*)\"><i class=\"gente download\"></i> Descargar", Pattern.DOTALL);
                        matcher = pattern.matcher(bodyPart);

                        if (matcher.find()) {
                            downloadLink = "http://" + Util.getapiurl("Fys30rc=") + ".eu/guardar/" + matcher.group(1);
                            // The download link doubles as the song id, so ids are unique exactly
                            // when the links are.
                            songId = downloadLink;
                        }


                        if (duration == null) {
                            duration = "";
                        }

                        // Unlike the other scrapers, this one also requires a non-empty download
                        // link before adding a song.
                        if (songId != null && !songId.isEmpty() && !songName.isEmpty() && !downloadLink.isEmpty()) {
                            songs.add(new Song(songId, songName, duration, downloadLink));
                        }

                        k++;
                        if (k > resultLimit) {
                            return songs;
                        }
                    }
                }

            return songs;
            } catch(
            IOException e)

            {
                e.printStackTrace();
            } catch(
            OutOfMemoryError error)

            {
                error.printStackTrace();
            }

            return songs;

    }

    /**
     * Exceptions are not caught here. Connection, timeout and encoding errors propagate to the
     * caller.
     */
    public List<Song> searchCC(String word) throws IOException, MalformedURLException {
        List<Song> songs = new ArrayList<>();

        StringBuffer content = new StringBuffer();
        word = URLEncoder.encode(word, "UTF-8");
        word = word.replace("%20", "+");

        String urladdress = MyApplication.getCcUrl() + word ;
        URLConnection urlConnection = new URL(urladdress).openConnection();
        urlConnection.setRequestProperty("User-Agent", Config.generateUserAgent());
        urlConnection.setConnectTimeout(3000);
        urlConnection.setReadTimeout(4000);

        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"), 8192);

        String inputLine;
        try {
            while ((inputLine = br.readLine()) != null) {
                content.append(inputLine);
            }
        } finally {
            br.close();
        }
        String section = "";
        // Greedy DOTALL match from the first playlist opening tag to the last "</ul>" in the page.
        Pattern pattern = Pattern.compile("<ul class=\"playlist\">(.*)</ul>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            section = matcher.group(1);
        }

        section = section.replaceAll("\\t+","");

        String[] parts = section.split("<li class=\"track\"");
        if (parts.length > 0) {
            for (String bodyPart : parts) {
                String songName = "";
                String songArtist = "";
                String duration = "";
                String downloadLink ="";
                String songId = "";

                pattern = Pattern.compile("</a><a href=\"(.*)\" class=\"playlist-btn-down", Pattern.DOTALL);
                matcher = pattern.matcher(bodyPart);
                if (matcher.find()) {
                    downloadLink = matcher.group(1);
                }

                pattern = Pattern.compile("<span class=\"playlist-duration\">(.*)</span></em>", Pattern.DOTALL);
                matcher = pattern.matcher(bodyPart);
                if (matcher.find()) {

                    duration = matcher.group(1);
                }

                // The ".*" inside the href is greedy too, so with several links in one chunk the
                // captured artist is taken after the last matching href.
                pattern = Pattern.compile("<h2 class=\"playlist-name\"><b><a href=\".*\">(.*)</a></b><i>", Pattern.DOTALL);
                matcher = pattern.matcher(bodyPart);
                if (matcher.find()) {

                    songArtist = matcher.group(1);
                }

                pattern = Pattern.compile("<em><a href=\".*\">(.*)</a></em>", Pattern.DOTALL);
                matcher = pattern.matcher(bodyPart);
                if (matcher.find()) {
                    String title = matcher.group(1);


                    if(!songArtist.isEmpty()){
                        songName = songArtist + " - " + title;
                    }else{
                        songName = title;
                    }

                }

                pattern = Pattern.compile("data-id=\"(.*)\" data-mp3=\"", Pattern.DOTALL);
                matcher = pattern.matcher(bodyPart);
                if (matcher.find()) {
                    String id = matcher.group(1);
                    // The prefix keeps these ids from colliding with ids from other sources in a
                    // combined list.
                    songId = "mpccc-" + id;
                }

                if (songId != null && !songId.isEmpty() && !songName.isEmpty()) {
                    songs.add(new Song(songId, songName, duration, downloadLink));
                }

            }

        }

        return songs;
    }


    /**
     * Query and response both use the windows-1256 charset. Using UTF-8 on either side would
     * garble Arabic text.
     */
    public List<Song> search6Arab(String word) throws IOException, MalformedURLException {
        int resultLimit = 80;
        List<Song> songs = new ArrayList<>();

        StringBuffer content = new StringBuffer();
        word = URLEncoder.encode(word, "windows-1256");
        word = word.replace("%20", "+");

        String urladdress = MyApplication.getAraPara1() + word + MyApplication.getAraPara2();

        URLConnection urlConnection = new URL(urladdress).openConnection();
        urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(6000);

        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "windows-1256"), 8192);

        String inputLine;
        try {
            while ((inputLine = br.readLine()) != null) {
                content.append(inputLine);
            }
        } finally {
            br.close();
        }


        // Rows are found by splitting on the row class prefix. Cells are then split on "<td", so
        // trParts[1] is the first cell and trParts[5] the fifth.
        String[] parts = content.toString().split("<tr class='songs_");
        if (parts.length > 0) {
            int k = 0;
            for (String bodyPart : parts) {
                String songName = "";
                StringBuffer duration = new StringBuffer();
                String songId = "";
                bodyPart = bodyPart.replaceAll("\\t+", "");

                if (bodyPart != null) {

                    String[] trParts = bodyPart.split("<td");
                    duration.append("");

                    if (trParts.length > 1) {
                        if (trParts[1] != null) {
                        Pattern pattern = Pattern.compile("<a .*><strong>(.*)</strong>", Pattern.DOTALL);
                        Matcher matcher = pattern.matcher(trParts[1]);
                        if (matcher.find()) {
                            songName = matcher.group(1);
                        }}
                    }


                    Pattern pattern2;
                    Matcher matcher2;

                    if (trParts.length > 5) {
                        if (trParts[5] != null) {
                        pattern2 = Pattern.compile("javascript:snd\\((.*)\\)", Pattern.DOTALL);
                        matcher2 = pattern2.matcher(trParts[5]);
                        if (matcher2.find()) {
                            songId = matcher2.group(1);
                        }}
                    }

                    // The link and id are built even when no id was scraped. In that case the id
                    // is just the prefix and still passes the non-empty check, so the name and
                    // cell-4 tests are the real filters.
                    String downloadLink = MyApplication.getAraPara4() + songId;
                    songId = "abarons-" + songId;

                    // A row is kept only when its fourth cell contains the marker from
                    // MyApplication, and only if the row has at least five cells.
                    if (trParts.length > 4 && songId != null && !songId.isEmpty() && !songName.isEmpty() && trParts[4] != null && trParts[4].contains(MyApplication.getAraPara3())) {
                        songs.add(new Song(songId, songName, duration.toString(), downloadLink));
                    }

                    // As in searchZV, k counts rows rather than added songs, so at most 81 rows
                    // are examined.
                    k++;
                    if (k > resultLimit) {
                        return songs;
                    }


                }
            }

        }

        return songs;

    }


}
