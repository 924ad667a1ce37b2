/*
 * Downloads each URL in mPath to the file at the same index in mSaveFile on a background thread,
 * then reports once to the caller's Handler. DownloadFile starts the thread, and the files are
 * fetched one after another in array order. Success sends what 1. Any exception stops the
 * remaining downloads and sends what 0.
 */
package com.norledex.karaoke;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileThread {

	private Thread thread;
	private String[] mPath,mSaveFile;
	private Message message;
	
	public DownloadFileThread(String[] path,String[] SaveFile)
	{
		this.mPath = path;
		this.mSaveFile = SaveFile;
	}
	
	public void DownloadFile(final Handler handler)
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
		    		URL url = new URL(mPath[i]);
		            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		            connection.setRequestMethod("GET");
		            connection.connect();

		            int lengthOfFile = connection.getContentLength();
		            Log.i("fileLength ",lengthOfFile+"");
		            // download the file
		            OutputStream output = new FileOutputStream(mSaveFile[i],false);
		            InputStream input = connection.getInputStream();
		            byte[] buffer = new byte[1024];
		            int bufferLength = 0;      

		            // read returns -1 at the end of the stream, which ends the loop.
		            while ((bufferLength = input.read(buffer)) > 0)
		            {
		                output.write(buffer, 0, bufferLength);  
		            }
		            output.flush();
		            output.close();
		            input.close();
		            connection.disconnect();
		    	}
		    	message.what = 1;
		     }
		     catch (Exception e)
		     {
		    	 Log.e("ErrorDownloadFile: ", e.toString());
	             message.what = 0;
		     }
		     finally
		     {
		    	 // Runs on both outcomes, so each DownloadFile call delivers exactly one message.
		    	 handler.sendMessage(message);
		     }
		 }
		};
		thread.start();
	}
	
}
