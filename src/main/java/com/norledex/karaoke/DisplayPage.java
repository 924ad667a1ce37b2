/*
 * Plays a karaoke song: lyric lines are read from the LYR file and a table of 16-bit ticks from
 * the CUR file, the MIDI file is started in a MediaPlayer, and a runnable polling every 100 ms
 * turns the player position into ticks to colour the lyric letters on two alternating TextViews.
 * All views are built in code and placed on an AbsoluteLayout at percentages of the screen size
 * through BoxLayout and SET_POSITION_BOX. When the intent asks for it, the microphone is recorded
 * to a file until the song completes or the screen stops. The index fields, square and Tempo are
 * set up by onCreate and then read and advanced by UpdateSongTime.
 */
package com.norledex.karaoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DisplayPage extends Activity {
	
	
	
	private DisplayMetrics display;
	private int screen_width ,screen_height;
	private InputStream LyrRead,CurRead;
	/**
	 * Lines of the lyric file: the first four as read, and every later line with one trailing
	 * space appended; index 0 and 1 form the song name.
	 */
	private ArrayList<String> mLyric;
	/**
	 * One tick per lyric letter, already rescaled by square/24; UpdateSongTime compares the
	 * elapsed tick count with the entry at index_Curcor.
	 */
	private ArrayList<Integer>mCurcor;
	private Button cmd_exit;
	private String Path_CUR,Path_LYR,Path_MID;
	private int TextSizeAll,Tempo;
	/**
	 * index_Lyric is the lyric line being coloured, index_word the count of its letters coloured
	 * so far, max_word that line's length, and MAX_LETTER the letter total from READ_LYR that caps
	 * how many cursor entries are read.
	 */
	private int index_Lyric,index_Curcor,index_word,max_word,MAX_LETTER;
	private MediaPlayer midiplayer;
	private int TEMPO_X;
	/**
	 * True while the line being coloured sits in TxtShowLine1; it flips each time a line is
	 * finished.
	 */
	private Boolean ChangeLine;
	private AbsoluteLayout  ABSO_MAIN;
	private String txt;
	/**
	 * LowByte and HighByte hold the two bytes of each cursor entry; square is the tick scale
	 * factor chosen in RESET_VALUE.
	 */
	private int LowByte,HighByte,square;
	private Spinner mSpinner_TEXT_SIZE;
	int downloadId1;
	/*-------------------Media Recorder----------------------------------*/
	private MediaRecorder myAudioRecorder;
	private ImageView img_show_reccord;
	private String SAVE_RECCORD_PATH;
	private AnimationDrawable mAnimationDrawable;
	/**
	 * RECORD_NOW of 1 turns recording on; TEMPO_USE and SQUARE_USE replace the defaults only when
	 * USER_USE is true.
	 */
	private int RECORD_NOW,TEMPO_USE ,SQUARE_USE;
	
	/*----------------Passing Value------------------*/
	private String FILE_NAME;
	private Boolean USER_USE;
	
	/*----------------Show TXT---------------------*/
	private TextView TxtShowLine1,TxtShowLine2,TxtShowSongName,TxtShowTime;

	
	/*--------------ADS----------------------------*/
	private AdView adViewMOB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   
		super.onCreate(savedInstanceState);
		// Both window calls come before setContentView, since window features must be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.display_layout);
		
		display = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(display);
		// The pixel width and height are the base for every position and size computed below.
		screen_width = display.widthPixels;
		screen_height = display.heightPixels;
		
		/*----------set background----------------*/
		ABSO_MAIN = findViewById(R.id.ABSO_DISPLAY_LAYOUT);
		ABSO_MAIN.setBackgroundColor(Color.parseColor("#00264d"));
		
		
		// Starting size in sp for both lyric lines; the spinner and the dialog can change it
		// later.
		TextSizeAll = 35;
		SAVE_RECCORD_PATH = "";
		mLyric = new ArrayList<String>(); 
		mCurcor =new ArrayList<Integer>();
	     
	     
	      Bundle extra = getIntent().getExtras();
			// Without extras there are no file paths to play, so the screen shows an error and
			// closes.
			if(extra != null){
		    	// A first player is made here; PLAY_MIDI releases it and replaces it with one
		    	// built from the MIDI file.
		    	midiplayer = new MediaPlayer();
		    	 Path_CUR = extra.getString("CUR");
				 Path_LYR = extra.getString("LYR");
				 Path_MID = extra.getString("MID");
				 TEMPO_X = extra.getInt("TEMPO");
				 RECORD_NOW = extra.getInt("RECCORD");
				 FILE_NAME = extra.getString("FILENAME");
				 
				 /*-----------------Other ------------------*/
				 TEMPO_USE = extra.getInt("TEMO_USER");  /*Tempo of user use*/
				 SQUARE_USE = extra.getInt("SQUARE_USER"); /*Square of user use*/
				 USER_USE = extra.getBoolean("USER_USE");  /*User use value of square and tempo*/
				 
				 Log.i("Path_CUR", ""+Path_CUR);
				 Log.i("Path_LYR", ""+Path_LYR);
				 Log.i("Path_MID", ""+Path_MID);
				 Log.i("TEMPO_X", ""+TEMPO_X);
				 Log.i("RECORD_NOW", ""+RECORD_NOW);
				 
				 // The order matters. The record path must exist before RECCORD_SOUND, and
				 // RESET_VALUE sets square before READ_CURCOR uses it. The views must be built
				 // before PLAY_KARAOKE writes to them and before the animation is placed in
				 // img_show_reccord.
				 CREATE_FOLDER_SAVE_RECCORD();
				 RESET_VALUE();
				 CREATE_SHOW_SONG_NAME();
				 CREATE_SHOWTEXT_LINE1();
				 CREATE_SHOWTEXT_LINE2();
				 CREATE_BUTTON_EXIT();
				 CREATE_SPINNER_TEXT_SIZE();
				 CREATE_SHOW_TIME();
				 CREATE_IMAGEVIEW_SHOW_RECCORD();
				 /*---------Reccord is true--------*/
				 if(RECORD_NOW == 1)
				 {
					 CREATE_ANIMATION_RECCORD();
					 RECCORD_SOUND(SAVE_RECCORD_PATH);
					 Log.e("SAVE_RECCORD_PATH_Start", ""+SAVE_RECCORD_PATH);
				 }
				 PLAY_KARAOKE();
				 LOAD_ADMOB();
			}
			else
			{
				 Toast.makeText(getApplicationContext(), "File Error!!!", Toast.LENGTH_SHORT).show(); 
				 finish();
			}
	}
	
	private void LOAD_ADMOB(){
		// Create an AdView and put it into your view hierarchy:
		// Create the adView.
		adViewMOB = new AdView(this);
		// A banner as wide as the screen with its own height, placed at the top-left corner.
		adViewMOB.setAdSize(AdSize.SMART_BANNER);
		adViewMOB.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		
		BoxLayout box_ads = new BoxLayout();		
		box_ads.setW(screen_width);
		box_ads.setH(LayoutParams.WRAP_CONTENT);
		box_ads.setX(0);
		box_ads.setY(0);	
		SET_POSITION_BOX set_box_ads = new SET_POSITION_BOX();
		set_box_ads.SET_POSITION_BOX( adViewMOB, box_ads.getW(), box_ads.getH(), box_ads.getX(), box_ads.getY());	
		// Added after every other view, so it is drawn over any view that shares its area.
		ABSO_MAIN.addView( adViewMOB);
		
		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		adViewMOB.loadAd(adRequest);
		
		
	}
	
	/**
	 * Builds a spinner of text sizes and sets both lyric lines to the chosen size whenever an
	 * entry is selected.
	 */
	private void CREATE_SPINNER_TEXT_SIZE(){
		
		mSpinner_TEXT_SIZE = new Spinner(this);
		mSpinner_TEXT_SIZE.setBackgroundResource(R.drawable.custom_button_blue);
		mSpinner_TEXT_SIZE.setDropDownHorizontalOffset(10);
		mSpinner_TEXT_SIZE.setDropDownVerticalOffset(10);
		Load_List_TEXT_SIZE();
		/*----------------- Put spinner ------------------*/
	    BoxLayout  box_set1 = new BoxLayout();
		
	    // The box is 12% of the width, and its x centres it on three quarters of the width: on a
	    // 1000 px screen it is 120 px wide at x 250+500-60 = 690, spanning 690 to 810.
	    box_set1.setW(screen_width*12/100);
	    box_set1.setH((screen_height*15)/100);
		
	    box_set1.setX(screen_width/4+screen_width/2-box_set1.getW()/2);
	    // Same row as the Cancel button at 80% of the height, to the right of it.
	    box_set1.setY((screen_height*80)/100);
		
		
		SET_POSITION_BOX set_box1 = new  SET_POSITION_BOX();
		set_box1.SET_POSITION_BOX(mSpinner_TEXT_SIZE, box_set1.getW(), box_set1.getH(), box_set1.getX(), box_set1.getY());
		
		ABSO_MAIN.addView(mSpinner_TEXT_SIZE);
		
		
		
		
		mSpinner_TEXT_SIZE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				((TextView) parent.getChildAt(0)).setTextColor(Color.YELLOW);
				
				String value = parent.getSelectedItem().toString();
				// Every entry comes from Load_List_TEXT_SIZE as a plain decimal, so parseInt gets
				// a number between 20 and 60.
				SET_TEXT_SHOW_UPDATE(Integer.parseInt(value));
				
				
			}

			
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	

	/**
	 * Applies one size, in sp, to both lyric lines; called from the spinner and from the size
	 * dialog.
	 */
	private void SET_TEXT_SHOW_UPDATE(int text_size)
	{
		TxtShowLine1.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
		TxtShowLine2.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
	}
	
	
	/**
	 * Picks the output file for the recording: the current time in milliseconds plus ".mp3", in
	 * the save folder or, when that folder can't be made, in the storage root.
	 */
	private void CREATE_FOLDER_SAVE_RECCORD()
	{
		long time = System.currentTimeMillis();
		File FOLDER_SAVE_REC  = new File(Environment.getExternalStorageDirectory()+"/karaoke/save_rec/");
		if(!FOLDER_SAVE_REC.exists())
		{
		   // mkdirs also creates "karaoke" when it is missing.
		   if(FOLDER_SAVE_REC.mkdirs())
		   {
			   SAVE_RECCORD_PATH = FOLDER_SAVE_REC.getPath()+"/"+time+".mp3";
		   }
		   else
		   {
			   Toast.makeText(getApplicationContext(), "Error! Folder!", Toast.LENGTH_SHORT).show(); 
			   SAVE_RECCORD_PATH = Environment.getExternalStorageDirectory().getPath()+"/"+time+".mp3";
		   }
		 
		}
		else
		{
			SAVE_RECCORD_PATH = FOLDER_SAVE_REC.getPath()+"/"+time+".mp3";
		}
		Log.e("SAVE_RECCORD_PATH", ""+SAVE_RECCORD_PATH);
	}
	
	
	/**
	 * Loops two frames of one second each in the record indicator so it blinks while recording.
	 */
	private void CREATE_ANIMATION_RECCORD() {
		
		/*check animation is created*/
		if (mAnimationDrawable != null) {
			mAnimationDrawable = null;
		}
		
		
		/*Create Animation*/
		mAnimationDrawable = new AnimationDrawable();
		int duration = 1000;
		mAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.record_anim), duration);
		mAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.record_amin_blank), duration);
		// With one-shot off the two frames repeat until the animation is stopped or replaced.
		mAnimationDrawable.setOneShot(false);
		// Animation start
		img_show_reccord.setImageDrawable(mAnimationDrawable);

		mAnimationDrawable.start();
	}
	
	/**
	 * A square view whose side is 10% of the screen height, placed 1% of the width from the right
	 * edge at 15% of the height, the same row as the song name.
	 */
	private void CREATE_IMAGEVIEW_SHOW_RECCORD(){
		img_show_reccord = new ImageView(this);
		
		BoxLayout  box_set = new BoxLayout();
		
		box_set.setW((screen_height*10)/100);
		box_set.setH((screen_height*10)/100);
		// Example on a 1920 x 1080 screen: the side is 108 and x = 1920 - (108 + 19) = 1793.
		box_set.setX(screen_width-(box_set.getW()+(screen_width*1)/100));
		box_set.setY((screen_height*15)/100);
		
		
		SET_POSITION_BOX set_box = new  SET_POSITION_BOX();
		set_box.SET_POSITION_BOX(img_show_reccord, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
		ABSO_MAIN.addView(img_show_reccord);
	}
	
	
	/**
	 * Records the microphone with AAC into a 3GPP container at the given path; on failure the
	 * indicator is cleared and a toast is shown.
	 */
	private void RECCORD_SOUND(String path){
		
		myAudioRecorder = new MediaRecorder();
		// MediaRecorder needs source, then format, then encoder and file, all before prepare; any
		// other order throws IllegalStateException.
		myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		myAudioRecorder.setOutputFile(path);
		
		try {
		    myAudioRecorder.prepare();
			myAudioRecorder.start();
			
		} catch (IllegalStateException | IOException e1) {
			e1.printStackTrace();
			// A recorder that did not start is released and cleared, so STOP_RECCORD skips it.
			myAudioRecorder.release();
			myAudioRecorder = null;
			img_show_reccord.setImageDrawable(null);
			Toast.makeText(getApplicationContext(), "Recording Error!", Toast.LENGTH_LONG).show();
			return;
		}

		Toast.makeText(getApplicationContext(), "Recording started", Toast.LENGTH_LONG).show();
		
		// The error listener is attached only once start has succeeded, since the failure path
		// returns first.
		myAudioRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			
			public void onError(MediaRecorder mr, int what, int extra) {
				Toast.makeText(getApplicationContext(), "Recording Error! : "+what, Toast.LENGTH_LONG).show();
				if(myAudioRecorder != null)
				{
					// Released and cleared here, so STOP_RECCORD skips it after an error.
					myAudioRecorder.release();
					myAudioRecorder = null;
				}
			}
		});
		
	}
	
	
	/**
	 * Called both when the song completes and from onStop; since the field is cleared after
	 * release, a second call does nothing.
	 */
	private void STOP_RECCORD(){
		
		if(myAudioRecorder != null)
		{
			myAudioRecorder.stop();
		}
		
		if(myAudioRecorder != null)
		{
			myAudioRecorder.release();
			myAudioRecorder = null;
			
			Toast.makeText(getApplicationContext(), "Recording Stop!!", Toast.LENGTH_LONG).show();
				
		}
	}
	
	/**
	 * READ_LYR runs first because READ_CURCOR caps its entry count with MAX_LETTER; playback
	 * starts only when both lists hold data.
	 */
	private void PLAY_KARAOKE()
	{
		READ_LYR( new File(Path_LYR));	
		READ_CURCOR(new File(Path_CUR),new File(Path_LYR));
		// A lyric or cursor file that could not be read leaves nothing to show.
		if(mLyric.isEmpty() || mCurcor.isEmpty())
		{
			Toast.makeText(getApplicationContext(), "File Error!!!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		PLAY_MIDI(new File(Path_MID));
		// The first two lyric lines after the four header lines go into the two views; index_Lyric
		// is 4 here from RESET_VALUE.
		TxtShowLine1.setText(mLyric.get(index_Lyric));
	    TxtShowLine2.setText(mLyric.get(index_Lyric + 1));
	}
	
	/**
	 * Sets the starting indexes and chooses square and Tempo either from the user values or from
	 * the defaults.
	 */
	private void RESET_VALUE()
	{
		   index_Curcor = 0;
		   // Index 4 skips the four header lines kept at the start of mLyric.
		   index_Lyric = 4;	   
		   index_word = 0;
		   max_word = 0;
		   
		   /*----------------Set Square & Tempo------------------*/
		   if(USER_USE)
		   {
			   square = SQUARE_USE;
			   Tempo = TEMPO_USE;
			   
		   }
		   else
		   {
			   // The default square of 24 makes the rescale in READ_CURCOR a no-op.
			   square = 24;
			   Tempo = TEMPO_X;
			   
		   }
		
		   Log.e("TEMPO_USE_NOW", ""+Tempo);
		   Log.e("SQUARE_USE_NOW", ""+square);
	      // Colouring starts in TxtShowLine1, the view holding mLyric[4].
	      ChangeLine = true;
	      
	}
	
	/**
	 * The Cancel button is the way to leave by hand, since onBackPressed only shows a toast;
	 * finish leads to onStop, which stops recording and polling.
	 */
	private void CREATE_BUTTON_EXIT(){
		
		cmd_exit = new Button(this);
		cmd_exit.setText("Cancel Play");
		cmd_exit.setBackgroundResource(R.drawable.custom_button);
		cmd_exit.setTextColor(Color.WHITE);
		
		
		
		/*----------------- Put Button exit ------------------*/
	    BoxLayout  box_set = new BoxLayout();
		
	    box_set.setW(screen_width*25/100);
	    box_set.setH((screen_height*15)/100);
		
	    // 25% of the width centred horizontally: on a 1000 px screen, 250 px wide at x 375.
	    box_set.setX(screen_width/2-box_set.getW()/2);
	    box_set.setY((screen_height*80)/100);
		
		
		SET_POSITION_BOX set_box = new  SET_POSITION_BOX();
		set_box.SET_POSITION_BOX(cmd_exit, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
		
		ABSO_MAIN.addView(cmd_exit);
		
		cmd_exit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void CREATE_SHOWTEXT_LINE1(){
		TxtShowLine1 = new TextView(this);
		TxtShowLine1.setTextColor(Color.WHITE);
		TxtShowLine1.setText("Song Lrys Line1");
		TxtShowLine1.setGravity(Gravity.CENTER);
		TxtShowLine1.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeAll);

		/*----------set size ------------------*/
	    BoxLayout  box_set = new BoxLayout();
		
	    // 98% of the width centred leaves 1% on each side; the lyric lines sit at 30% and 46% of
	    // the height, each 15% tall, so a 1% gap separates them.
	    box_set.setW(screen_width*98/100);
	    box_set.setH((screen_height*15)/100);
		
	    box_set.setX(screen_width/2-box_set.getW()/2);
	    box_set.setY((screen_height*30)/100);
		
		
		SET_POSITION_BOX set_box = new  SET_POSITION_BOX();
		set_box.SET_POSITION_BOX( TxtShowLine1, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
		
		ABSO_MAIN. addView( TxtShowLine1);
	}
	
	
	private void CREATE_SHOWTEXT_LINE2(){
		TxtShowLine2 = new TextView(this);
		TxtShowLine2.setTextColor(Color.WHITE);
		TxtShowLine2.setText("Song Lrys Line 2");
		TxtShowLine2.setGravity(Gravity.CENTER);
		TxtShowLine2.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeAll);

		/*----------set size ------------------*/
	    BoxLayout  box_set = new BoxLayout();
		
	    box_set.setW(screen_width*98/100);
	    box_set.setH((screen_height*15)/100);
		
	    box_set.setX(screen_width/2-box_set.getW()/2);
	    box_set.setY((screen_height*46)/100);
		
		
		SET_POSITION_BOX set_box = new  SET_POSITION_BOX();
		set_box.SET_POSITION_BOX( TxtShowLine2, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
		
		ABSO_MAIN. addView( TxtShowLine2);
	}
	
	
	private void CREATE_SHOW_TIME(){
		TxtShowTime = new TextView(this);
		TxtShowTime.setText("00 : 00");
		TxtShowTime.setBackgroundColor(Color.DKGRAY);
		TxtShowTime.setTextColor(Color.MAGENTA);
		TxtShowTime.setGravity(Gravity.CENTER);
		TxtShowTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

		/*----------set size ------------------*/
	    BoxLayout  box_set = new BoxLayout();
		
	    // The time bar sits at 65% of the height, below the second lyric line, which ends at 61%.
	    box_set.setW(screen_width*98/100);
	    box_set.setH((screen_height*10)/100);
		
	    box_set.setX(screen_width/2-box_set.getW()/2);
	    box_set.setY((screen_height*65)/100);
		
		
		SET_POSITION_BOX set_box = new  SET_POSITION_BOX();
		set_box.SET_POSITION_BOX( TxtShowTime, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
		
		ABSO_MAIN. addView( TxtShowTime);
	}
	
	
private void CREATE_SHOW_SONG_NAME(){
	TxtShowSongName = new TextView(this);
	TxtShowSongName.setText("SongName");
	TxtShowSongName.setBackgroundColor(Color.DKGRAY);
	TxtShowSongName.setTextColor(Color.MAGENTA);
	TxtShowSongName.setGravity(Gravity.CENTER);
	TxtShowSongName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

	/*----------set size ------------------*/
    BoxLayout  box_set = new BoxLayout();
	
    box_set.setW(screen_width*98/100);
    box_set.setH((screen_height*10)/100);
	
    box_set.setX(screen_width/2-box_set.getW()/2);
    // The song name bar sits at 15% of the height, above the first lyric line at 30%.
    box_set.setY((screen_height*15)/100);
	
	
	SET_POSITION_BOX set_box = new  SET_POSITION_BOX();
	set_box.SET_POSITION_BOX( TxtShowSongName, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
	
	ABSO_MAIN. addView( TxtShowSongName);
}
	
	
	private void Load_List_TEXT_SIZE() {

		List<String> data_list_order = new ArrayList<String>();
		
		// Fills the list with 20 through 60 inclusive, 41 entries in all.
		for(int  i = 20; i < 61; i++ )
		{
			data_list_order.add(""+i);
		}
		
 		ArrayAdapter<String> dataadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,data_list_order);
 		// Layout for list
 		dataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		// Load Data to mSpinner_TEXT_SIZE
 		mSpinner_TEXT_SIZE.setAdapter(dataadapter);
	}
	
	/**
	 * Reads little-endian 16-bit ticks from the cursor file into mCurcor, one per lyric letter.
	 */
	private void READ_CURCOR(File CurFile,File LyrFile){
		
		try {
			CurRead = new FileInputStream(CurFile);
			// For a file stream available gives the bytes left, used here as the file length; an
			// odd last byte is dropped by the halving, so 9 bytes give 4 entries.
			long  MaxCur = CurRead.available();
			Log.e("MaxCur_available", ""+CurRead.available());
			
			long maxAvailable;
			// The number of entries read is capped at MAX_LETTER or at the number of whole byte
			// pairs, whichever is smaller. MAX_LETTER must already be set by READ_LYR, and
			// square by RESET_VALUE.
			if(MAX_LETTER <= (MaxCur/2))
			{
				maxAvailable = MAX_LETTER;
			}
			else
			{
				maxAvailable = (MaxCur/2);
			}
			
			for(int i = 0; i < maxAvailable ; i++)
			{
				LowByte = CurRead.read();
				HighByte = CurRead.read();
				// Low byte 16 and high byte 2 give 16 + 2*256 = 528.
				int tick =	( LowByte + ( HighByte << 8)) ;
				// The tick is rescaled by square/24, so the default square of 24 keeps it
				// unchanged. With square 12, a tick of 528 becomes 264. Integer division
				// truncates.
				tick = ((tick * (square))/24);
				mCurcor.add(tick);
			}
			CurRead.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the full line and colours the first match of subtext; callers pass a prefix of
	 * fulltext, so the match starts at 0 and the first index_word letters are coloured.
	 */
	private void SET_COLOR( TextView view, String fulltext, String subtext,int color) {
		  view.setText(fulltext, TextView.BufferType.SPANNABLE);
		  Spannable str = (Spannable) view.getText();
		  int i = fulltext.indexOf(subtext);
		  str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(),
		    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	 private double currentTime = 0;
	 private double finalTime =0;
	 /**
	  * Made while the activity is built on the main thread, so the posted runnable runs there and
	  * may touch views.
	  */
	 private Handler myHandler = new Handler();
	 
	 /**
	  * Each run takes at most one step, one more letter or a move to the next line, then shows the
	  * time and schedules itself again.
	  */
	 private Runnable UpdateSongTime = new Runnable() {
		  public void run() {
			  
		   finalTime = midiplayer.getDuration();
		   currentTime = midiplayer.getCurrentPosition();
		   
		   long Sec = TimeUnit.MILLISECONDS.toSeconds((long) currentTime);
			// Whole elapsed seconds are turned into ticks as Tempo*Sec*24/60: Tempo 120 after 5 s
			// gives 120*5*24/60 = 240, so the count rises only once a second.
			long CurTime = ((Tempo*Sec)*24)/60;	
			// A step is taken only once the elapsed ticks reach the current cursor entry; letters
			// that fall behind are caught up at one per 100 ms run.
			if(CurTime >= mCurcor.get(index_Curcor))
			{
				max_word = mLyric.get(index_Lyric).length();			
				
				// Every letter of the line is coloured, so the next line becomes current;
				// index_Curcor is not advanced here, so the same entry is checked on the next run.
				if(index_word > (max_word-1))
				{
					index_Lyric++;
					if (index_Lyric > mLyric.size()-1) {
						index_Lyric = mLyric.size()-1;
					}
					index_word = 0;
					txt = "";
					
					// The view holding the line just finished gets the line after the new current
					// one, and ChangeLine flips so colouring moves to the other view.
					if(index_Lyric > 2 && index_Lyric < mLyric.size()-1)
					{						
						if(ChangeLine)
						{						
							ChangeLine = false;
							TxtShowLine1.setText(mLyric.get(index_Lyric+1));	
						}
						else
						{
							ChangeLine = true;
							TxtShowLine2.setText(mLyric.get(index_Lyric+1));
						}
					}
				
				}
				else
				{
					index_word++;
					index_Curcor++;
					// Held at the last entry so get never leaves the list; later runs keep
					// comparing against the final tick.
					if(index_Curcor >= mCurcor.size())
					{
						index_Curcor = mCurcor.size()-1;	
					}
								
				}
				
				// After a line change index_word is 0, so nothing is coloured until the next
				// letter step.
				if(index_word != 0)
				{
					// The first index_word letters are coloured yellow in whichever view
					// ChangeLine marks as holding the current line.
					txt = mLyric.get(index_Lyric).substring(0,index_word);
					
					if(ChangeLine)
					{						
						SET_COLOR(TxtShowLine1,mLyric.get(index_Lyric),txt,Color.YELLOW);
					}
					else
					{						
						SET_COLOR(TxtShowLine2,mLyric.get(index_Lyric),txt,Color.YELLOW);
					}
					
				}
			
				
			}
		  
		  long mMinute = TimeUnit.MILLISECONDS.toMinutes((long) currentTime);
		  // Minutes and the seconds left over: 125000 ms gives 2 min, 5 sec.
		  long mSecond = TimeUnit.MILLISECONDS.toSeconds((long) currentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentTime));
		  String mShowTime = String.format("%d min, %d sec,  [SQR : %d] [TMP : %d]", mMinute,mSecond,square,Tempo); 
		  TxtShowTime.setText(mShowTime);
		  // Repeats every 100 ms until removeCallbacks is called on completion or in onStop.
		  myHandler.postDelayed(this, 100);
		 }
		};
	
	
	/**
	 * Replaces the first player with one made from the MIDI file, starts it and starts the 100 ms
	 * polling; when the song ends, recording and polling stop and the screen closes.
	 */
	private void PLAY_MIDI(File MidFile){
		Log.e("MIDI PATH For Play", ""+MidFile.getPath());
		Uri soundUri = Uri.fromFile(MidFile);

		try {

		midiplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		midiplayer.release();
		midiplayer = MediaPlayer.create(this, soundUri);
		
		// MediaPlayer.create returns null when the player can't be made, and then the screen
		// closes.
		if(midiplayer != null)
		{
			midiplayer.start();
			midiplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {

					STOP_RECCORD();
					myHandler.removeCallbacks(UpdateSongTime);
					finish();

				}
			});
			myHandler.postDelayed(UpdateSongTime, 100);
		}
		else
		{
			Log.e("Play Midi Error", "Not Create Player");
			Toast.makeText(getApplicationContext(), "Player midi file Error!", Toast.LENGTH_SHORT).show();	
			finish();
		}

			
		
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("Play Midi Error", ""+e.toString());
		}catch(Exception e) {		 
			Log.e("Play Midi Error", ""+e.toString());
			Toast.makeText(getApplicationContext(), "Play MIDI Error!", Toast.LENGTH_SHORT).show();	
			finish();
		}
	}
	
	
	/**
	 * Reads the lyric file with the TIS620 charset into mLyric and totals MAX_LETTER from the
	 * fifth line on.
	 */
	private void READ_LYR(File LyrFile) {
		int line_count = 0;
		int sum_letter = 0;
		MAX_LETTER = 0;
		try {

			InputStreamReader in = new InputStreamReader(new FileInputStream(LyrFile), "TIS620");			
			BufferedReader buffer = new BufferedReader(in);
			String str;
			while ((str = buffer.readLine()) != null) {
				line_count++;
				
				// From the fifth line on one space is appended but not counted: lines "ABC" and
				// "DE" give "ABC " and "DE " and a total of 5.
				if(line_count >= 5)
				{
					
					mLyric.add(str+" ");
					sum_letter += str.length();
				}
				else
				{
					mLyric.add(str);
				}
				
				
		    
			}
			buffer.close();
			// MAX_LETTER is set only after the whole file is read; after a failed read it stays 0
			// from the reset above, so READ_CURCOR reads no entries.
			MAX_LETTER = sum_letter;
		    Log.e("sum_letter",""+sum_letter);
		} catch (java.io.IOException e) {
			// Catch exception in case the file was not found: the lyric list stays empty and
			// PLAY_KARAOKE closes the screen.
			e.printStackTrace();
			return;
		}
		// The song name view shows the first two lines joined by " : ".
		TxtShowSongName.setText(mLyric.get(0)+" : "+mLyric.get(1));	
	}
	
	/**
	 * Stops recording, the polling and playback; the player itself is released only in onDestroy.
	 */
	protected void onStop() {
		STOP_RECCORD();
		if(myHandler != null)
		{
			myHandler.removeCallbacks(UpdateSongTime);
		}
		if(midiplayer != null)
		{
			if(midiplayer.isPlaying())
			{
				midiplayer.stop();
			}
		}
		super.onStop();
	}

	@Override
	 protected void onDestroy() {
		 if(midiplayer != null)
			{
			 if(midiplayer.isPlaying())
				{
					midiplayer.stop();
				}
			 midiplayer.release();
			}

		 super.onDestroy();
	 }
	
	@Override
	public void onBackPressed() {
		 Toast.makeText(getApplicationContext(),"Please press button exit!",Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows a non-cancelable list of eleven sizes and applies the one picked to both lyric lines.
	 */
	private void CREATE_ALERT_LIST_TEXT_SIZE(){
		 
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setTitle("Please select text size");
		   builder.setCancelable(false);
		   // add a list
		   String[] items = {"16", "20", "23", "25", "28", "30", "35", "40", "45", "50","55"};
		   builder.setItems(items, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		         int size = 0;
		         // Each position maps to the number in its label, so position 6 gives 35.
		         if(which == 0)
		         {
		        	 size = 16;
		         }
		         else if(which == 1)
		         {
		        	 size = 20;
		         }
		         else  if(which == 2)
		         {
		        	 size = 23;
		         }
		         else  if(which == 3)
		         {
		        	 size = 25;
		         }
		         else  if(which == 4)
		         {
		        	 size = 28;
		         }
		         else  if(which == 5)
		         {
		        	 size = 30;
		         }
		         else  if(which == 6)
		         {
		        	 size = 35;
		         }
		         else  if(which == 7)
		         {
		        	 size = 40;
		         }
		         else  if(which == 8)
		         {
		        	 size = 45;
		         }
		         else  if(which == 9)
		         {
		        	 size = 50;
		         }
		         else  if(which == 10)
		         {
		        	 size = 55;
		         }
		         Toast.makeText(getApplicationContext(),"size : "+size, Toast.LENGTH_SHORT).show();
		         SET_TEXT_SHOW_UPDATE(size);
		      }
		   });
		   AlertDialog dialog = builder.create();
		   dialog.show();
	}

}
