/*
 * Fetches a list of converter entries in the background and hands it to the application. Hosts
 * from MyApplication.myUrl are tried one by one in a shuffled order. Each host's JSON "root" array
 * is turned into lists of id, url and referer, and the loop stops at the first host that yields at
 * least one entry. On the main thread the result, which may be empty, is stored through
 * MyApplication.setConverterUrl before the listener is told.
 */
package com.jalretra.converter.music.mp3;

import android.os.AsyncTask;
import android.util.Log;

import com.jalretra.converter.music.mp3.Interfaces.OnTaskCompleted;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetConvUrlAsyncTask extends AsyncTask<List<ArrayList<String>>, 
	List<ArrayList<String>>, List<ArrayList<String>>>{
	
	/**
	 * Indexes into MyApplication.myUrl, shuffled in place so hosts are tried in a random order.
	 * myUrl must hold at least six entries, because index 5 is read for logging outside any try.
	 */
	private int [] urlNo = {0,1,2,3,4,5};
	private String address = "get_converter_url_v2.php";
	private OnTaskCompleted listener;
	
	public GetConvUrlAsyncTask(OnTaskCompleted listener){
		this.listener = listener;
	}
	
	@Override
	protected List<ArrayList<String>> doInBackground(List<ArrayList<String>>... uri) {

		Util.shuffleArray(this.urlNo);
		   
		BufferedReader br = null;
		String content = "";
		List<ArrayList<String>> urlGrabberList = new ArrayList<ArrayList<String>>();
		boolean found = false;
		for(int i=0;i<this.urlNo.length;i++){
			
			content = "";
			br = null;
			Log.e("debug", "URL to Converter: " + Util.getapiurl(MyApplication.myUrl[urlNo[i]]) + this.address);
			try {
				
				URL url_to_open = new URL(Util.getapiurl(MyApplication.myUrl[urlNo[i]]) + this.address);
				
				URLConnection urlConnection = url_to_open.openConnection();
				// Five-second limits apply to connecting and to each read. A failure here leaves
				// br null, and the loop moves on to the next host.
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"), 8192);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
					
			if(br != null) {
				try {
					String inputLine;
					try {
						while ((inputLine = br.readLine()) != null) {
							content += inputLine;
						}
					} finally {
						br.close();
					}
					
					JSONObject jsonobject = new JSONObject(content);
								
					if (jsonobject.has("root")) {
						JSONArray jsonArray = jsonobject.getJSONArray("root");
						int len = jsonArray.length();
						// found is set only for a non-empty root, so a missing or empty root moves
						// on to the next host. A missing id, url or referer key throws and lands
						// in the catch below.
						if (len > 0) {
							for (int k = 0; k < len; k++) {
								JSONObject tmpObject = jsonArray.getJSONObject(k);
								ArrayList<String> tmpArray = new ArrayList<String>();
								tmpArray.add(tmpObject.getString("id"));
								tmpArray.add(tmpObject.getString("url"));
								tmpArray.add(tmpObject.getString("referer"));
								urlGrabberList.add(tmpArray);
							}
							found = true;
						}
						
					}
				}catch(Exception e){
					// Entries read before the failure are dropped, so no host's list is mixed with
					// the next one's.
					urlGrabberList.clear();
					Log.e("debug", "GetConvUrlAsync => Exception reading JSON");
					e.printStackTrace();
				}
				
			}
					
			if(found) break;
		}
		
		if(urlGrabberList.isEmpty() || urlGrabberList.size() == 0){
			Log.e("debug", "GetConvUrlAsync => UrlConversion List is null or empty");
		}
		
		return urlGrabberList;
	}
	
	@Override
	protected void onPostExecute(List<ArrayList<String>> result) {
		
		// The list is stored even when empty, and only then is the listener, if any, told.
		MyApplication.setConverterUrl(result);
		
		if(listener != null) {
			listener.onTaskCompleted();
		}
	}	

}
