/*
 * Sends a list of name/value pairs as a url-encoded form POST on a new background thread and
 * reports the outcome to the caller's Handler, whose looper then runs the reply handling. Each
 * doPost call starts its own thread, builds one Message in run, fills it as the request succeeds
 * or fails, and sends it from the finally block, so the handler gets one message per call.
 */
package com.norledex.karaoke;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpPoster {

	private Thread thread;
	private String mUrl;
	private Message message;
	
	public HttpPoster(String url)
	{
		this.mUrl = url;
	}
	
	/**
	 * Posts the pairs as an url-encoded form; the handler gets what 1 with the reply's text in
	 * obj, or what 2 when the request fails.
	 */
	public void doPost(final ArrayList<NameValuePair> data, final Handler handler)
	{
		thread =new Thread()
		{
		 public void run()
		 {
			message = new Message();
			try 
			{
				StringBuilder form = new StringBuilder();
				for(NameValuePair pair : data)
				{
					if(form.length() > 0) form.append('&');
					// Each name and value is percent-encoded as UTF-8, so the pair q and "a b"
					// becomes q=a+b, and the check above puts '&' only between pairs.
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
				HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream output = connection.getOutputStream();
				output.write(form.toString().getBytes("UTF-8"));
				output.close();
				// getInputStream throws for an error status such as 404, which lands in the catch
				// and yields what 2.
				InputStream input = connection.getInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int bufferLength;
				while ((bufferLength = input.read(buffer)) > 0)
				{
					reply.write(buffer, 0, bufferLength);
				}
				input.close();
				message.obj = reply.toString("UTF-8");
				message.what = 1;
			} 
			catch (Exception e) 
			{
				Log.e("ErrorPost: ", e.toString());
				message.what = 2;
			}
			finally
			{
			 handler.sendMessage(message);
			}
		 }
		};
		thread.start();
	}
}
