/*
 * Checks on a background thread which URLs in mPath answer an HTTP GET with status 200, then
 * reports the result to the caller's Handler as one Message. CheckFile starts the thread and
 * probes the URLs in order. The URLs that answer 200 are collected into listPath, which is sent as
 * obj with what 1. A malformed URL or an I/O failure ends the loop early and sends what 0 with no
 * obj.
 */
package com.norledex.karaoke;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class CheckFileThread {

	private Thread thread;
	private String[] mPath;
	/**
	 * Never cleared, so a second CheckFile call on the same object adds to the earlier results.
	 */
	private ArrayList<String> listPath = new ArrayList<String>();
	private URL url;
	private Message message;
	
	public CheckFileThread(String[] path)
	{
		this.mPath = path;
	}
	
	public void CheckFile(final Handler handler)
	{
		thread =new Thread()
		{
		 public void run()
		 {
			message = new Message();
			try 
			{
				for(int i=0;i<mPath.length;i++)
				{
					url = new URL(mPath[i]);
					HttpURLConnection connection =  (HttpURLConnection)url.openConnection(); 
					connection.setRequestMethod("GET");
					connection.connect(); 
					int code = connection.getResponseCode();
					connection.disconnect();
					Log.i("code "+i,code+"");
					if (code == HttpURLConnection.HTTP_OK)
				    { 
						listPath.add(mPath[i]);
				    }
				}
				message.obj = listPath;
				message.what = 1;
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
				message.what = 0;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				message.what = 0;
			}
			finally
			{
			 // Runs after both success and failure, so the handler gets exactly one message per
			 // CheckFile call.
			 handler.sendMessage(message);
			}
		 }
		};
		thread.start();
	}
	
	public void StopThread()
	{
		if(thread.isAlive())
		{
			
		}
	}
	
}
