/*
 * Start screen that checks the app version with a server, makes sure a song database exists in the
 * app's private data directory, then fills a progress bar and opens SongList. Pressing Start runs
 * CHECK_APP_VER, and a matching version leads to LOAD_DATA_BASE. If the private copy exists it is
 * used as is. Otherwise song.db is copied from the karaoke folder on external storage, and
 * DownloadFileThread first downloads it there when it is missing. Both routes end in
 * LOAD_SHOW_PROGRESS, whose runhand counts to 100 and calls NEXT_PAGE. Start is disabled once the
 * version matches and re-enabled on each failure.
 */
package com.norledex.karaoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBasePage extends Activity {
	
	private AbsoluteLayout ABSO_MAIN; 
	private DisplayMetrics display;
	/**
	 * PROGRESS_S is the bar value that runhand counts from 0 up to 100; only onCreate resets it.
	 */
	private int screen_width,screen_height,PROGRESS_S;
	private Button cmd_loadDataBase,cmd_update;
	private ImageView cmd_share;
	private ProgressBar mProgressBar;
	private TextView txtShowStatus;
	private File FullFile;
	/**
	 * Created with the activity on the main thread, so runhand ticks posted here run on the UI
	 * thread and may touch views.
	 */
	private Handler HANDLE_PROGRESS = new Handler();
	private int downloadId1;
	private Banner startAppBanner;
	private String FileURL = "http://www.songs-host.example/karaoke/song.db";
	/**
	 * When true, the next runhand tick stops instead of reposting; LOAD_SHOW_PROGRESS clears it.
	 */
	private Boolean stopT;
	/**
	 * CHECK_APP_VER and LOAD_DATABASE_THREAD both assign pDialog, so it holds whichever dialog was
	 * shown last; onStop and onDestroy dismiss that one.
	 */
	private ProgressDialog pDialog,pDialog_all;
	private HttpPoster poster_all;
	private JSONArray AppVer_J_R = null;
	private JSONObject jObj_all; 
	/**
	 * The timestamp is fixed when the class loads, so every check in the same process requests the
	 * same URL.
	 */
	private static String url_check_ver = "http://www.songs-host.example/karaoke/kara_ver.php?=when"+System.currentTimeMillis();
	/**
	 * Compared as a string with the server's app_ver; any difference, higher or lower, leads to
	 * the update prompt.
	 */
	private String APP_VER;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.database_layout);
	//get Screen_Size
	display = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(display);
	screen_width = display.widthPixels;
	// Raw pixel sizes; every view below is sized and placed as a percentage of these two values.
	screen_height = display.heightPixels;
	//set Layout
	ABSO_MAIN = findViewById(R.id.ABSO_DATABASE);
	ABSO_MAIN.setBackgroundResource(R.drawable.bg_database);
    //Version application
	APP_VER = "2";	
	CREATE_BANNER();
	PROGRESS_S = 0;
	stopT = false;
    CREATE_BUTTON_LOAD();
    CREATE_PROGRESS_BAR();
    CREATE_BUTTON_UPDATE();
    CREATE_BUTTON_SHARE();
}

private void CREATE_BANNER()
{
	startAppBanner = new Banner(this);
    BoxLayout set_box = new BoxLayout();
    // Full width and the top 10% of the height, e.g. 1080 x 192 on a 1080 x 1920 screen.
    set_box.setW(screen_width*100/100);
    set_box.setH((screen_height*10)/100);
    set_box.setX(0);
    set_box.setY(0);
    SET_POSITION_BOX set_box_2 = new SET_POSITION_BOX();
    set_box_2.SET_POSITION_BOX(startAppBanner, set_box.getW(), set_box.getH(), set_box.getX(), set_box.getY());
	ABSO_MAIN.addView(startAppBanner);
}
private void CREATE_BUTTON_UPDATE()
{
	//cmd_update Settings
	cmd_update = new Button(this);
	cmd_update.setTextColor(Color.WHITE);
	cmd_update.setText("Update Database...");   
	cmd_update.setBackgroundResource(R.drawable.custom_button);
	//cmd_update Layout
	BoxLayout box_set = new BoxLayout();
	box_set.setW((screen_width*50)/100);
	box_set.setH((screen_height*8)/100);
	// Centers the button horizontally: with width 1080 it is 540 wide and x = 540 - 270 = 270. It
	// sits at 90% of the height, in the bottom strip.
	box_set.setX((screen_width/2)-box_set.getW()/2);
	box_set.setY((screen_height*90)/100);
	SET_POSITION_BOX set_box = new SET_POSITION_BOX();
	set_box.SET_POSITION_BOX(cmd_update, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
	ABSO_MAIN.addView(cmd_update);
	//cmd_update click
	cmd_update.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) 
        {
        	// Only opens UpdatePage; nothing here touches the database.
        	Intent i = new Intent(DataBasePage.this,UpdatePage.class);
        	startActivity(i);
        }
    });
	
}
private void CREATE_BUTTON_SHARE()
{
	//cmd_share Settings
	cmd_share = new ImageView(this);
	cmd_share.setImageResource(R.drawable.share_img);
	//cmd_share Layout
	BoxLayout box_set = new BoxLayout();
	// Square side taken from the height for both W and H. On 1080 x 1920 the side is 153 and x =
	// 1080 - (153 + 10) = 917, leaving a 1% right margin.
	box_set.setW((screen_height*8)/100);
	box_set.setH((screen_height*8)/100);
	box_set.setX((screen_width)-(box_set.getW()+(screen_width*1)/100));
	box_set.setY((screen_height*90)/100);
	SET_POSITION_BOX set_box = new SET_POSITION_BOX();
	set_box.SET_POSITION_BOX(cmd_share, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
	ABSO_MAIN.addView(cmd_share);
	//cmd_share click
	cmd_share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) 
        {
        	// Builds a store link from this app's own package name and offers it through the
        	// system chooser.
        	String appPackageName = getPackageName();
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "KARAOKE FOR YOU ====>  https://play.google.com/store/apps/details?id="+appPackageName;
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MIDI KARAOKE FOR YOU");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share Link"));
        }
    });
	
}
private void CREATE_BUTTON_LOAD()
{
	//cmd_loadDataBase Settings
	cmd_loadDataBase = new Button(this);
	cmd_loadDataBase.setTextColor(Color.WHITE);
	cmd_loadDataBase.setText("Start");   
	cmd_loadDataBase.setBackgroundResource(R.drawable.custom_button);
	//cmd_loadDataBase Layout
	BoxLayout box_set = new BoxLayout();
	box_set.setW((screen_width*50)/100);
	box_set.setH((screen_height*10)/100);
	box_set.setX((screen_width/2)-box_set.getW()/2);
	// At 40% down with 10% height, the button spans 40-50% of the screen, and the progress bar at
	// 51% sits just below it.
	box_set.setY((screen_height*40)/100);
	SET_POSITION_BOX set_box = new SET_POSITION_BOX();
	set_box.SET_POSITION_BOX(cmd_loadDataBase, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
	ABSO_MAIN.addView(cmd_loadDataBase);
	//cmd_loadDataBase click
	cmd_loadDataBase.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) 
        {
        	// Starts the whole check, download and copy chain; the button is disabled later, and
        	// only if the version matches.
        	CHECK_APP_VER("YOUR_VERSION_CHECK_PASS");
        }
    });
	
}
private void CREATE_TEXT_SHOW_STATUS()
{
	//txtShowStatus Settings
	txtShowStatus = new TextView(this);
	txtShowStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	txtShowStatus.setText("0.00");   
	txtShowStatus.setGravity(Gravity.CENTER);
	//txtShowStatus Layout
	BoxLayout box_set = new BoxLayout();
	box_set.setW((screen_width*90)/100);
	box_set.setH((screen_height*10)/100);
	box_set.setX((screen_width/2)-box_set.getW()/2);
	box_set.setY((screen_height*50)/100);
	SET_POSITION_BOX set_box = new SET_POSITION_BOX();
	set_box.SET_POSITION_BOX(txtShowStatus, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
	ABSO_MAIN.addView(txtShowStatus);
	
}
private void CREATE_PROGRESS_BAR() {
	  
	  // get the handle to our Progressbar object as defined in XML		
	  mProgressBar = findViewById(R.id.progressBar);		
	  	  
	  // set current progress to 0		
	  mProgressBar.setProgress(0);
	  // A maximum of 100 matches the value at which runhand stops, so each tick is one percent.
	  mProgressBar.setMax(100);
	  
	  BoxLayout box_set = new BoxLayout();
	  box_set.setW((screen_width*98)/100);
	  box_set.setH((screen_height*3)/100);
	  box_set.setX((screen_width/2)-box_set.getW()/2);
	  box_set.setY((screen_height*51)/100);
	  SET_POSITION_BOX set_box = new SET_POSITION_BOX();
	  // The bar comes from database_layout, so here it is only repositioned, not added with
	  // addView.
	  set_box.SET_POSITION_BOX(mProgressBar, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
	  
	} 
private void LOAD_DATA_BASE()
{
	// COPY_DATABASE writes this same private path; if the file exists, no network or external
	// storage access is needed.
	File DBFile = new File("/data/data/"+getPackageName()+"/song.db");
	//get File data base
	if(!DBFile.exists())
	 {
	  // With no private copy, the karaoke folder on external storage is found or created, since it
	  // holds the source song.db.
	  Log.i("Status","DataBase Not in mobile");
	  //Check Folder karaoke in SD Card
	  File fileDir = new File(Environment.getExternalStorageDirectory()+"/karaoke/");
	  //Check Folder Already
	  if (!fileDir.exists())
	  {
		  Log.i("Status","Folder Karaoke not Have");
	    //Create Folder karaoke 
	    if(fileDir.mkdir())
	     {
	      //Check file song.db in Folder karaoke
	    	 Log.i("Status","Folder Karaoke Create...");
	        CHECK_FILE_DATA(fileDir);
	     }
	    else
	     {
	    	// mkdir failed, so the chain stops here; re-enabling Start lets the user try again.
	    	cmd_loadDataBase.setEnabled(true);
	      Log.i("Status","Folder Karaoke Create...Error!");
	  	  Log.e("Database", "Error!!!: "+fileDir.toString());
	  	  Toast.makeText(getApplicationContext(), "Folder create Error!!!", Toast.LENGTH_SHORT).show();
	     }
	  
	  }
	  else
	  {
	      Log.i("Status","Folder Karaoke Have in mobile");
	      CHECK_FILE_DATA(fileDir);
	      Log.e("Database", "CheckFile...");
	  }
	 }
	else
	{
	 Log.i("Status","DataBase in mobile");
	 LOAD_SHOW_PROGRESS();
	}
}
/**
 * Each tick adds one to PROGRESS_S and reposts itself after 1 ms, so the bar fills in about 100
 * ticks before NEXT_PAGE.
 */
private Runnable runhand = new Runnable(){

	@Override
	public void run() {
		if(stopT)
		 {
		  // Stop branch: nothing is reposted, which ends the loop.
		  HANDLE_PROGRESS.removeCallbacks(runhand);
		  if(mProgressBar != null)
		   {
			   mProgressBar = null;
		   }
		}
		else
		{
		 PROGRESS_S++;
		 mProgressBar.setProgress(PROGRESS_S);
		 if(PROGRESS_S == 100)
		  {
		   HANDLE_PROGRESS.removeCallbacks(runhand);
		   stopT = true; 
		   if(mProgressBar != null)
		    {
		     mProgressBar = null;
		    }
		   NEXT_PAGE();
		  }
		 // Also runs on the tick that reached 100; that extra tick sees stopT true and ends
		 // without reposting.
		 HANDLE_PROGRESS.postDelayed(runhand, 1); //1 millis
		}
	}	
};
  
private void LOAD_SHOW_PROGRESS()
{
 // Clearing stopT lets runhand advance; PROGRESS_S is not reset, so counting continues from its
 // current value.
 stopT = false;
 HANDLE_PROGRESS.postDelayed(runhand, 1);
}
private void NEXT_PAGE()
{
 Intent i = new Intent(getApplicationContext(),SongList.class);
 startActivity(i);
 // finish removes this page, so going back from SongList does not return to it.
 finish();
}

private void CHECK_FILE_DATA(File path)
{
 String fileFullPath = path.getPath()+"/song.db";
 FullFile = new File(fileFullPath);
 //Check File in Folder karaoke
 if(!FullFile.exists())
  {
    Log.i("Status","File song.db Not Have!.. To Download ");
    // The download target is the external file itself, so a later run finds it there and copies it
    // without downloading again.
    LOAD_DATABASE_THREAD(FullFile.getPath());
  }
 else
 {
	COPY_DATABASE(FullFile);
	Log.i("Status","File song.db Copy data");
 }
}
private void LOAD_DATABASE_THREAD(final String fullsave)
{
pDialog = new ProgressDialog(this);
pDialog.setMessage("Preparation System, please wait...");
pDialog.setIndeterminate(false);
pDialog.setCancelable(false);
pDialog.show();

 // DownloadFileThread takes parallel arrays, so the one URL and the one target are each wrapped in
 // a single-element array.
 final String[] SAVE_F = {fullsave};
 final String[] URL_F = {FileURL};
 
 DownloadFileThread DFT = new DownloadFileThread(URL_F, SAVE_F);
 // This Handler is created on the UI thread during a click, so handleMessage runs there and may
 // update dialogs and buttons.
 DFT.DownloadFile(new Handler() {
 
 public void handleMessage(Message msg)
  {
   switch (msg.what)
   {
    // what 0 stands for any download exception; the dialog closes and Start is enabled again.
    case 0:
     Log.e("LoadDataBase...", "Error!");
     Toast.makeText(getApplicationContext(), "LoadDataBase Error!!", Toast.LENGTH_SHORT).show();
     pDialog.dismiss();
     cmd_loadDataBase.setEnabled(true);
     break;
    case 1:
     // Copies the newly written external file into the private data directory, and that copy then
     // starts the progress animation.
     COPY_DATABASE(new File(fullsave));
     pDialog.dismiss();
     break;
   }
  }
 });
}
private void COPY_DATABASE(File path)
{
 try
  {
   // Overwrites any existing private song.db, copying through a 1 KB buffer until read returns -1.
   FileOutputStream out = new FileOutputStream("/data/data/"+getPackageName()+"/song.db");
   FileInputStream in = new FileInputStream(path.getPath());
   byte[] buffer = new byte[1024];
   int read;
   while((read = in.read(buffer)) != -1)
    {
     out.write(buffer, 0, read);
    }
   in.close();
   out.close();
   Log.i("Status","File song.db COPY...OK");
   cmd_loadDataBase.setEnabled(true);
   // The success path hands off to the progress animation, which leads on to SongList.
   LOAD_SHOW_PROGRESS();
  }
 catch(IOException e)
  {
  Log.i("Status","File song.db COPY...Fail!!!");
  Log.e("Database", "ERROR! NOT LOAD"+e.toString());
  Toast.makeText(getApplicationContext(), "Database load Error!", Toast.LENGTH_SHORT).show();
  cmd_loadDataBase.setEnabled(true);
  }

}

@Override
protected void onStop()
{
// Dismisses whichever dialog pDialog last held, so it does not outlive the stopped window.
if (pDialog != null)
{
pDialog.dismiss();
}
// Drops pending ticks so runhand stops advancing while the page is not visible.
HANDLE_PROGRESS.removeCallbacks(runhand);
super.onStop();
}

@Override
protected void onDestroy()
{
if (pDialog != null)
{
pDialog.dismiss();
}
super.onDestroy();
}
public void CHECK_APP_VER(final String password)
{
pDialog = new ProgressDialog(this);
pDialog.setMessage("Processing database...Please wait...");
pDialog.setIndeterminate(false);
pDialog.setCancelable(false);
pDialog.show();

poster_all = new HttpPoster(url_check_ver);
ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
data.add(new BasicNameValuePair("pass", password));
poster_all.doPost(data, new Handler() {

@Override
public void handleMessage(Message msg)
 {
  // what 1 is handled as a reply whose obj is the JSON text, and what 2 as a request failure;
  // other values are ignored.
  switch (msg.what)
  {
  case 1:
  try
   {
    // Expects an object with an integer success and, when success is 1, a data array; a missing
    // key or non-JSON text lands in the catch below.
    jObj_all = new JSONObject((String) msg.obj);
    
    int success = jObj_all.getInt("success");
    Log.i("success", String.valueOf(success));
    
    if(success == 1)
    {
    	AppVer_J_R = jObj_all.getJSONArray("data");
    	// only the first entry is read
    	JSONObject c = AppVer_J_R.getJSONObject(0);
    	String app_ver = c.getString("app_ver");
    	// Both keys must exist in the first entry, or getString throws and the catch treats the
    	// reply as an error.
    	c.getString("text1");
    	c.getString("text2");
    	// dismiss before LOAD_DATA_BASE may replace pDialog with the download dialog
    	pDialog.dismiss();
    	// Exact string match: a server value of 2 proceeds, while 3 or 2.0 opens the update
    	// dialog.
    	if(app_ver.equals(APP_VER))
    	{
    		cmd_loadDataBase.setEnabled(false);
    		LOAD_DATA_BASE();
    	}
    	else
    	{
    		ALERT_BOX_UPDATE();
    	}
    }
    else if(success == 2)
    {
    	// Codes 2, 3 and any other value all end the same way: a toast, the dialog closed and
    	// Start enabled again.
    	Toast.makeText(getApplicationContext(), "Internet Error Or Service Close!", Toast.LENGTH_LONG).show();
    	cmd_loadDataBase.setEnabled(true);
    	pDialog.dismiss();
    }
    else if(success == 3)
    {
    	Toast.makeText(getApplicationContext(), "Internet Error Or Service Close!", Toast.LENGTH_LONG).show();
    	pDialog.dismiss();
    	cmd_loadDataBase.setEnabled(true);
    }
    else
    {
    	Toast.makeText(getApplicationContext(), "Internet Error Or Service Close!", Toast.LENGTH_LONG).show();
    	pDialog.dismiss();
    	cmd_loadDataBase.setEnabled(true);
    }
   } 
  catch (JSONException e)
   {
    Toast.makeText(getApplicationContext(), "Internet Error!", Toast.LENGTH_LONG).show();
    cmd_loadDataBase.setEnabled(true);
    Log.e("JSON Parser", "Error parsing data " + e.toString());
    e.printStackTrace();
    pDialog.dismiss();
   }
  break;
  case 2:
	   // There is no reply to parse here; the user can retry with Start.
	   Toast.makeText(getApplicationContext(), "Internet Error!", Toast.LENGTH_LONG).show();
	   pDialog.dismiss();
	   cmd_loadDataBase.setEnabled(true);
	  break;
  }
 }
});
}
private void ALERT_BOX_UPDATE()
{
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("App want update now...");
	// Not cancelable and with only a positive button, so the only way out is to open the store and
	// close this page.
	builder.setCancelable(false);
	builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int id) 
	{
		final String appPackageName = getPackageName();
		try
		{
		  // The market scheme opens the store app; if no app handles it, the web page opens
		  // instead.
		  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		}
		catch (ActivityNotFoundException anfe)
		{
		  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
		dialog.cancel();
		// Closes this page after sending the user to the store.
		finish();
	}
	});
	AlertDialog dialog = builder.create();
	dialog.show();
}

}
