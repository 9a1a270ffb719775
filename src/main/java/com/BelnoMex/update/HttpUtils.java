/*
 * Performs an HTTP GET and returns the response body as one string. Any exception is logged and
 * makes it return null, and the reader, the stream and the connection are closed in finally.
 */
package com.BelnoMex.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http 请求工具类
 */
public class HttpUtils {
	public static String get(String url) {

		URL mUrl;
		HttpURLConnection conn = null;
		InputStream is=null;
		String result=null;
		BufferedReader br=null;
		try {
			mUrl=new URL(url);
			conn=(HttpURLConnection)mUrl.openConnection();
			conn.setRequestMethod("GET");
			is=conn.getInputStream();
			br=new BufferedReader(new InputStreamReader(is));
			StringBuilder sb=new StringBuilder();
			String line=null;
			// readLine drops line endings, so a body of "a\nb" comes back as "ab".
			while((line=br.readLine())!=null)
				sb.append(line);
			result=sb.toString();
		} catch (Exception e) {
			Log.e("UpdateChecker", "http post error");
		}finally{
			if(br!=null)
				try {
					br.close();
				} catch (IOException e) {}
			
			if(is!=null)
				try {
					is.close();
				} catch (IOException e) {}
			
			if(conn!=null)
				conn.disconnect();
		}
		return result;
	}
}
