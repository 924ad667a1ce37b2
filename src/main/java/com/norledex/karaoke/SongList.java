/*
 * Lets the user search a local SQLite song table by title or artist prefix, pick a song, make sure
 * its cursor, lyrics and MIDI files are on external storage, and then open DisplayPage with their
 * paths and the user's settings. All views are built in code and placed through BoxLayout and
 * SET_POSITION_BOX at sizes taken as percentages of the screen. A tap on a song builds the local
 * paths and remote URLs, then runs three folder-and-file checks that count missing files in
 * MAX_FILE_LOAD. If all three files exist, DisplayPage starts at once. Otherwise the six candidate
 * URLs go to CheckFileThread, its result goes to DownloadFileThread, and DisplayPage starts once
 * the download reports success. A slide-in menu sets the user tempo and square values, and a
 * record toggle is kept in SharedPreferences.
 */
package com.norledex.karaoke;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SongList extends Activity{

	/**
	 * Base URLs for the three file kinds; the song click handler overwrites all three with full
	 * per-song URLs before any check runs.
	 */
	private String curFileURL = "http://files.example/karaoke/Cursor/";
    private String midFileURL = "http://files.example/karaoke/Song/";
    private String lyrFileURL = "http://files.example/karaoke/Lyrics/";
    private String curFile;
    private String midFile;
    private String lyrFile;
    private String FILE_SONG_NAME;
    private String SONG_FOLDER;
    private String LYRICS_FOLDER;
    private String CURSOR_FOLDER;
    private String Link_CUR;
    private String Link_LYR;
    private String Link_MID;
    private String Save_CUR;
    private String Save_LYR;
    private String Save_MID;
    /**
     * Tempo of the tapped song, parsed from its TEMPO column and passed to DisplayPage as the
     * "TEMPO" extra.
     */
    private int TEMPO_X;
    private Boolean OPEN_MENU;
    /**
     * Number of the tapped song's files that are missing locally, counted up by CHECK_FILE during
     * one tap.
     */
    private int MAX_FILE_LOAD;
    /**
     * Set to true by CHECK_FILE only when all three files exist; the click handler reads it to
     * decide whether a download is needed.
     */
    private Boolean FileOK;
    /**
     * Record mode, 1 for on and 0 for off, mirrored in the "ON_RECCORD" preference.
     */
    private int RECORD_NOW;
    /**
     * SET_FILE_PATH_LIST fills these with the two URL spellings of each file of the tapped song.
     */
    private ArrayList<String> Path_CUR_Check = new ArrayList<String>();
    private ArrayList<String> Path_LYR_Check = new ArrayList<String>();
    private ArrayList<String> Path_MID_Check = new ArrayList<String>();
    private SQLiteDatabase sqliteDB;
    private ArrayList<HashMap<String, String>> song_list;
    private AbsoluteLayout ABSO_MAIN;
    private ListView listView;
    private EditText txtInput;
    private ProgressDialog pDialog;
    private AbsoluteLayout FRAME_MENU;
    private int SQUARE_USE;
    private CheckBox CHECK_BOX_SEEK;
    private TextView txt_tempo_value;
    private TextView txt_square_value;
    private Spinner mSpinner_TEMPO;
    private Spinner mSpinner_SQUARE;
    private Button cmd_open_save;
    private CheckBox chk_use_my;
    /**
     * User tempo and square values, and whether DisplayPage should use them; they change only
     * through UPDATE_VALUE_SETTING.
     */
    private int TEMPO_USE;
    private Boolean USER_USE;
    private ImageView cmd_reccord;
    /**
     * Counts onResume calls so that an interstitial is tried on every second resume.
     */
    private int COUNT_SHOW_ADS;
    private InterstitialAd mInterstitialAd;
    private AdView adViewMOB;
    private Banner startAppBanner;
    private int screen_width;
    private int screen_height;
    private DisplayMetrics display;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.song_list_layout);
		display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		screen_width = display.widthPixels;
		screen_height = display.heightPixels;
		// Every view added below is placed in this absolute layout by pixel position, so the
		// screen size must be read first.
		ABSO_MAIN=findViewById(R.id.ABSO_SONG_LIST_LAYOUT);
		ABSO_MAIN.setBackgroundResource(R.drawable.bg_image);
		
		song_list = new ArrayList<HashMap<String, String>>();
		OPEN_MENU = false;
		FileOK = false;
		MAX_FILE_LOAD = 0;
		COUNT_SHOW_ADS = 0;
		// These defaults lie inside the spinner ranges of 50 to 150 and 10 to 100, so they match
		// values the user can pick.
		TEMPO_USE = 75;
		SQUARE_USE = 30;
		USER_USE = false;
		// CREATE_TEXT_INPUT must run before the record setting is read, because it creates
		// cmd_reccord, whose image is set in the branches below.
		CREATE_CHECK_SEEK_DATA();
		CREATE_TEXT_INPUT();
		CREATE_LIST_VIEW();
		LOAD_DATA_BASE();
		// OPEN_SETTING returns -1 when the key has never been saved. Any stored value other than 1
		// becomes 0 and is written back, so after this block the preference holds only 0 or 1.
		if(OPEN_SETTING() != -1){
			RECORD_NOW = OPEN_SETTING();
			Log.e("OPEN_SETTING()", ""+OPEN_SETTING());
			if(RECORD_NOW == 1){
				cmd_reccord.setImageResource(R.drawable.reccord);
				RECORD_NOW = 1;
				SAVE_SETTING(RECORD_NOW);
				Log.i("RECORD_NOW",""+RECORD_NOW);
				Log.i("OPEN",""+OPEN_SETTING());
			}else{
				RECORD_NOW = 0;
				SAVE_SETTING(RECORD_NOW);
				cmd_reccord.setImageResource(R.drawable.no_reccord);
				Log.i("RECORD_NOW",""+RECORD_NOW);
				Log.i("OPEN",""+OPEN_SETTING());
			}
		}else{
			RECORD_NOW = 0;
			SAVE_SETTING(RECORD_NOW);
			cmd_reccord.setImageResource(R.drawable.no_reccord);
			Log.i("RECORD_NOW_Frith00",""+RECORD_NOW);
			Log.i("OPEN_Fr00",""+OPEN_SETTING());
		}
		CREATE_FRAME_MENU();
		
		LOAD_ADMOB();
		CREATE_BANNER();
		Full_SCREEN_ADMOB_LOAD();
		
	}
	
	/**
	 * The interstitial is requested only here, once per onCreate; LOAD_ADMOB_FULL_SHOW can show it
	 * only after this load has finished.
	 */
	private void Full_SCREEN_ADMOB_LOAD(){
		mInterstitialAd = new InterstitialAd(SongList.this);
	    mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
	    AdRequest adRequest = new AdRequest.Builder()
	    .build();
	    mInterstitialAd.loadAd(adRequest);
	    Log.e("ADMOB_FULL", "adRequest...");
	}
	
	/**
	 * Called from onResume. If the ad has not loaded yet, nothing is shown and that turn is lost,
	 * because onResume has already reset its counter.
	 */
	private void LOAD_ADMOB_FULL_SHOW(){
		if (mInterstitialAd.isLoaded()) {
			Toast.makeText(getApplicationContext(), "OK! Thank you!", Toast.LENGTH_SHORT).show();
			mInterstitialAd.show();
			Log.e("ADMOB_FULL", "Show...");

	    }
	}
	
	/**
	 * Places a smart banner across the full screen width at the top-left corner and then requests
	 * an ad for it.
	 */
	private void LOAD_ADMOB(){
		adViewMOB = new AdView(SongList.this);
		adViewMOB.setAdSize(AdSize.SMART_BANNER);
		adViewMOB.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		BoxLayout box_ads = new BoxLayout();
		box_ads.setW(screen_width);
		box_ads.setH(LayoutParams.WRAP_CONTENT);
		box_ads.setX(0);
		box_ads.setY(0);
		SET_POSITION_BOX set_box_ads = new SET_POSITION_BOX();
 		set_box_ads.SET_POSITION_BOX(adViewMOB, box_ads.getW(), box_ads.getH(), box_ads.getX(), box_ads.getY());
 		ABSO_MAIN.addView(adViewMOB);
 		AdRequest adRequest = new AdRequest.Builder()
		.build();
		adViewMOB.loadAd(adRequest);
	}
	
	/**
	 * Fills the bottom tenth of the screen: on a 1080x1920 screen the box is 1080x192 at y 1728.
	 */
	private void CREATE_BANNER(){
		startAppBanner = new Banner(this);	
		BoxLayout set_box = new BoxLayout();
		set_box.setW((screen_width*100)/100);
 		set_box.setH((screen_height*10)/100);
 		set_box.setX(0);
 		set_box.setY((screen_height*90)/100);
 		SET_POSITION_BOX set_box_2 = new SET_POSITION_BOX();
 		set_box_2.SET_POSITION_BOX(startAppBanner, set_box.getW(), set_box.getH(), set_box.getX(), set_box.getY());
 		ABSO_MAIN.addView(startAppBanner);
	}
	
	/**
	 * Search-mode checkbox: checked means GET_SONG_DATA matches TITLE, unchecked means ARTIST. It
	 * is centred horizontally, for example 540 px wide at x 270 on a 1080 px screen, at 82% of the
	 * height, just below the list.
	 */
	private void CREATE_CHECK_SEEK_DATA(){
		CHECK_BOX_SEEK = new CheckBox(this);
		CHECK_BOX_SEEK.setText("Find by namesong");
		CHECK_BOX_SEEK.setTextColor(Color.WHITE);
		CHECK_BOX_SEEK.setBackgroundResource(R.drawable.custom_button_blue);
		CHECK_BOX_SEEK.setChecked(true);
		BoxLayout box_set0 = new BoxLayout();
 		box_set0.setW((screen_width*50)/100);
 		box_set0.setH((screen_height*8)/100);
 		box_set0.setX((screen_width/2) -(box_set0.getW()/2));
 		box_set0.setY((screen_height*82)/100);
 		SET_POSITION_BOX set_box0 = new SET_POSITION_BOX();
 		set_box0.SET_POSITION_BOX(CHECK_BOX_SEEK, box_set0.getW(), box_set0.getH(), box_set0.getX(), box_set0.getY());
 		ABSO_MAIN.addView(CHECK_BOX_SEEK);
	}
	
	/**
	 * Slides the view right by its own width. Because FRAME_MENU starts at x equal to minus its
	 * width, this brings it fully on screen.
	 */
	private void SET_ANIM_MENU_RIGHT(View view){
		ObjectAnimator animation_TRAN = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getWidth());
		animation_TRAN.setDuration(500);
		animation_TRAN.setInterpolator(new AccelerateInterpolator());
		animation_TRAN.start();
	}
	
	/**
	 * Returns the translation to 0, which puts FRAME_MENU back off the left edge.
	 */
	private void SET_ANIM_MENU_LEFT(View view){
		ObjectAnimator animation_TRAN = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0);
		animation_TRAN.setDuration(500);
		animation_TRAN.setInterpolator(new AccelerateInterpolator());
		animation_TRAN.start();
	}
	
	/**
	 * Runs from the checkbox and from both spinners. Spinner values are read only while "Use this
	 * value" is checked. Unchecking keeps the last TEMPO_USE and SQUARE_USE but sets USER_USE to
	 * false, so DisplayPage still receives both numbers.
	 */
	private void UPDATE_VALUE_SETTING(){
		if(chk_use_my.isChecked()){
			TEMPO_USE = Integer.parseInt(mSpinner_TEMPO.getSelectedItem().toString());
			SQUARE_USE = Integer.parseInt(mSpinner_SQUARE.getSelectedItem().toString());
			USER_USE = true;
		}else{
			USER_USE = false;
		}
		Log.i("TEMPO_USE", ""+TEMPO_USE);
		Log.i("SQUARE_USE", ""+SQUARE_USE);
		Log.i("USER_USE", ""+USER_USE);
	}
	
	/**
	 * Builds the slide-in settings menu as four equal rows: the checkbox, the tempo label with its
	 * spinner, the square label with its spinner, and the saved-recordings button.
	 */
	private void CREATE_FRAME_MENU(){
		FRAME_MENU = new AbsoluteLayout(this);
		
		BoxLayout box_set = new BoxLayout();
 		box_set.setW((screen_width*50)/100);
 		box_set.setH((screen_height*32)/100);
 		// Negative x puts the menu just off the left edge until SET_ANIM_MENU_RIGHT moves it in.
 		// On a 1080x1920 screen the menu is 540x614 at x -540 and y 384.
 		box_set.setX(-box_set.getW());
 		box_set.setY((screen_height*20)/100);
 		int MENU_W = box_set.getW();
 		int MENU_H = box_set.getH();
 		SET_POSITION_BOX set_box = new SET_POSITION_BOX();
 		set_box.SET_POSITION_BOX(FRAME_MENU, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
 		ABSO_MAIN.addView(FRAME_MENU);
 		
 		// Each object is half the menu wide and a quarter high. With MENU_H 614, Obj_H is 153 and
 		// the rows start at 0, 153, 307 and 460.
 		int Obj_W = (MENU_W*50)/100;
 		int Obj_H = (MENU_H*25)/100;
 		int Obj_Y_1 = (MENU_H*0)/100;
 		int Obj_Y_2 = (MENU_H*25)/100;
 		int Obj_Y_3 = (MENU_H*50)/100;
 		int Obj_Y_4 = (MENU_H*75)/100;
 		
 		
 		chk_use_my = new CheckBox(this);
 		chk_use_my.setText("Use this value");
 		chk_use_my.setTextColor(Color.WHITE);
 		chk_use_my.setBackgroundResource(R.drawable.custom_button_blue);
 		chk_use_my.setChecked(false);
 		BoxLayout box_set0 = new BoxLayout();
 		box_set0.setW((MENU_W*100)/100);
 		box_set0.setH(Obj_H);
 		box_set0.setX(0);
 		box_set0.setY(Obj_Y_1);
 		SET_POSITION_BOX set_box0 = new SET_POSITION_BOX();
 		set_box0.SET_POSITION_BOX(chk_use_my, box_set0.getW(), box_set0.getH(), box_set0.getX(), box_set0.getY());
 		FRAME_MENU.addView(chk_use_my);
 		
 		chk_use_my.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UPDATE_VALUE_SETTING();
			}
		});
 		
		txt_tempo_value = new TextView(this);
		txt_tempo_value.setText("TMP : ");
		txt_tempo_value.setBackgroundColor(Color.GRAY);
		txt_tempo_value.setTextColor(Color.WHITE);
		txt_tempo_value.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		BoxLayout box_set2 = new BoxLayout();
 		box_set2.setW(Obj_W);
 		box_set2.setH(Obj_H);
 		box_set2.setX(0);
 		box_set2.setY(Obj_Y_2);
 		SET_POSITION_BOX set_box2 = new SET_POSITION_BOX();
 		set_box2.SET_POSITION_BOX(txt_tempo_value, box_set2.getW(), box_set2.getH(), box_set2.getX(), box_set2.getY());
		
 		mSpinner_TEMPO = new Spinner(this);
 		mSpinner_TEMPO.setBackgroundResource(R.drawable.custom_button_blue);
 		mSpinner_TEMPO.setDropDownHorizontalOffset(10);
 		mSpinner_TEMPO.setDropDownVerticalOffset(10);
 		Load_List_TEMPO();
 		BoxLayout box_set1 = new BoxLayout();
 		box_set1.setW(Obj_W);
 		box_set1.setH(Obj_H);
 		box_set1.setX((MENU_W*50)/100);
 		box_set1.setY(Obj_Y_2);
 		SET_POSITION_BOX set_box1 = new SET_POSITION_BOX();
 		set_box1.SET_POSITION_BOX(mSpinner_TEMPO, box_set1.getW(), box_set1.getH(), box_set1.getX(), box_set1.getY());

 		FRAME_MENU.addView(txt_tempo_value);
 		FRAME_MENU.addView(mSpinner_TEMPO);
 		mSpinner_TEMPO.setOnItemSelectedListener(new OnItemSelectedListener() {

 			@Override
 			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
 				((TextView)parent.getChildAt(0)).setTextColor(Color.YELLOW);
 				UPDATE_VALUE_SETTING();
 			}

 			@Override
 			public void onNothingSelected(AdapterView<?> parent) {
 				
 			}
 		});
 		
 		txt_square_value = new TextView(this);
 		txt_square_value.setText("SQR : ");
 		txt_square_value.setBackgroundColor(Color.GRAY);
 		txt_square_value.setTextColor(Color.WHITE);
 		txt_square_value.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		
 		BoxLayout box_set3 = new BoxLayout();
 		box_set3.setW(Obj_W);
 		box_set3.setH(Obj_H);
 		// Obj_W and MENU_W*50/100 use the same expression, so this x is always 0 and the label
 		// lines up with the tempo label above it.
 		box_set3.setX((MENU_W*50)/100-box_set2.getW());
 		box_set3.setY(Obj_Y_3);
 		SET_POSITION_BOX set_box3 = new SET_POSITION_BOX();
 		set_box3.SET_POSITION_BOX(txt_square_value, box_set3.getW(), box_set3.getH(), box_set3.getX(), box_set3.getY());
 		
 		mSpinner_SQUARE = new Spinner(this);
 		mSpinner_SQUARE.setBackgroundResource(R.drawable.custom_button_blue);
 		Load_List_SQUARE();
 		BoxLayout box_set4 = new BoxLayout();
 		box_set4.setW(Obj_W);
 		box_set4.setH(Obj_H);
 		box_set4.setX((MENU_W*50)/100);
 		box_set4.setY(Obj_Y_3);
 		SET_POSITION_BOX set_box4 = new SET_POSITION_BOX();
 		set_box4.SET_POSITION_BOX(mSpinner_SQUARE, box_set4.getW(), box_set4.getH(), box_set4.getX(), box_set4.getY());

 		FRAME_MENU.addView(txt_square_value);
 		FRAME_MENU.addView(mSpinner_SQUARE);
 		
 		mSpinner_SQUARE.setOnItemSelectedListener(new OnItemSelectedListener() {

 			@Override
 			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
 				((TextView)parent.getChildAt(0)).setTextColor(Color.YELLOW);
 				UPDATE_VALUE_SETTING();
 			}

 			@Override
 			public void onNothingSelected(AdapterView<?> parent) {
 				
 			}
 		});
 		
 		cmd_open_save = new Button(this);
 		cmd_open_save.setText("Open Reccord...");
 		cmd_open_save.setTextColor(Color.WHITE);
 		cmd_open_save.setBackgroundResource(R.drawable.custom_button_blue);
 		BoxLayout box_set5 = new BoxLayout();
 		// Twice Obj_W is about the full menu width, so the centred x comes out at or near 0.
 		box_set5.setW(Obj_W*2);
 		box_set5.setH(Obj_H);
 		box_set5.setX((MENU_W/2)-(box_set5.getW()/2));
 		box_set5.setY(Obj_Y_4);
 		SET_POSITION_BOX set_box5 = new SET_POSITION_BOX();
 		set_box5.SET_POSITION_BOX(cmd_open_save, box_set5.getW(), box_set5.getH(), box_set5.getX(), box_set5.getY());
 		FRAME_MENU.addView(cmd_open_save);
 		cmd_open_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SongList.this, ShowFilePage.class);
    			startActivity(i);
			}
		});
	}
	
	/**
	 * Fills the tempo spinner with the decimal strings "50" to "150", 101 entries, which
	 * UPDATE_VALUE_SETTING parses back with Integer.parseInt.
	 */
	private void Load_List_TEMPO(){
		List<String> data_list_order = new ArrayList<String>();
		for(int i = 50 ; i < 151 ; i++){
			data_list_order.add(""+i);
		}
		ArrayAdapter<String> dataadapter = new ArrayAdapter<String>(SongList.this,
                android.R.layout.simple_spinner_item, data_list_order);
		dataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner_TEMPO.setAdapter(dataadapter);
	}
	
	/**
	 * Fills the square spinner with "10" to "100", 91 entries.
	 */
	private void Load_List_SQUARE(){
		List<String> data_list_order = new ArrayList<String>();
		for(int i = 10 ; i < 101 ; i++){
			data_list_order.add(""+i);
		}
		ArrayAdapter<String> dataadapter = new ArrayAdapter<String>(SongList.this,
                android.R.layout.simple_spinner_item, data_list_order);
		dataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner_SQUARE.setAdapter(dataadapter);
	}
	
	private SharedPreferences sharedpreferences;
	/**
	 * Writes the record mode to the private "Reccord" preferences. commit writes synchronously, so
	 * OPEN_SETTING returns the new value right after.
	 */
	private void SAVE_SETTING(int data){
		sharedpreferences = getSharedPreferences("Reccord", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putInt("ON_RECCORD", data);
		editor.commit();
	}
	
	private int OPEN_SETTING(){
		sharedpreferences = getSharedPreferences("Reccord", Context.MODE_PRIVATE);
		return sharedpreferences.getInt("ON_RECCORD", -1);
	}
	
	/**
	 * Checks for song.db in the app's data directory and finishes the activity when it is absent;
	 * GET_SONG_DATA opens the same path later.
	 */
	private void LOAD_DATA_BASE(){
		if (!(new File("/data/data/" + getPackageName() + "/song.db")).exists()) {
			finish();
		}else{
			Log.e("Database", "YOU HAVE DATA");
		}
	}
	
	/**
	 * Appends matching rows to song_list without clearing it, so the caller must clear first, as
	 * onTextChanged does. The query uses a bound prefix pattern, so typing "lo" becomes "lo%" and
	 * matches titles or artists that start with "lo". Each row becomes a map with the keys that
	 * RefreshListView and the click handler read. The database is opened and closed on every call.
	 */
	private void GET_SONG_DATA(String txt){
		sqliteDB = SQLiteDatabase.openOrCreateDatabase("/data/data/" + getPackageName() + "/song.db",
                null);
		String selectQuery;
		if(CHECK_BOX_SEEK.isChecked()){
			selectQuery = "SELECT  * FROM table_song WHERE TITLE like ?";
		}else{
			selectQuery = "SELECT  * FROM table_song WHERE ARTIST like ?";
		}
	    // The typed text is passed as a bound argument rather than joined into the SQL, so quotes
	    // in it cannot change the statement.
	    Cursor cursor = sqliteDB.rawQuery(selectQuery, new String[] { txt + "%" });
	    // looping through all rows and adding to list
	    if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String file_name = cursor.getString(cursor.getColumnIndex("CODE"));
					String name_song = cursor.getString(cursor.getColumnIndex("TITLE"));
					String tempo = cursor.getString(cursor.getColumnIndex("TEMPO"));
					String song_own = cursor.getString(cursor.getColumnIndex("ARTIST"));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("file_name", file_name);
					map.put("name_song", name_song);
					map.put("tempo", tempo);
					map.put("song_own", song_own);
					song_list.add(map);
				} while (cursor.moveToNext());

				// The list is redrawn once, after all rows are added, and not once per row.
				RefreshListView();
			}
		} else {
			// When nothing matches, the list is emptied and redrawn so that results from an
			// earlier prefix do not stay on screen.
			song_list.clear();
			RefreshListView();
			Log.e("ReadData", "NoData");
		}
	    cursor.close();
	    sqliteDB.close();
	}
	
	/**
	 * Starts a three-level folder chain, karaoke root, then type folder, then letter folder, and
	 * finally CHECK_FILE. File.mkdir creates only one level, which is why each level is checked
	 * and created in turn. If any mkdir fails, the chain stops with a toast, and CHECK_FILE does
	 * not run for that file.
	 */
	private void CHECK_FOLDER_KARAOKE(String FOLDER, String mFolder, String mFile, String UrlFile, int id){
		File Fkaraoke = new File(Environment.getExternalStorageDirectory()+"/karaoke/");
		if(!Fkaraoke.exists()){
			if(Fkaraoke.mkdir()){
				CHECK_FOLDER_TYPE(Fkaraoke.getPath()+FOLDER, mFolder, mFile, UrlFile, id);
			}else{
				Toast.makeText(getApplicationContext(), "Create Folder Error!", Toast.LENGTH_SHORT).show();
				Log.e("Fkaraoke.mkdir()", "Not Create Folder!");
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}
		}else{
			CHECK_FOLDER_TYPE(Fkaraoke.getPath()+FOLDER, mFolder, mFile, UrlFile, id);
		}
	}
	
	private void CHECK_FOLDER_TYPE(String path, String mFolder, String mFile, String UrlFile, int id){
		Log.e("CHECK_FOLDER_1_PathFile", ""+path);
		Log.e("CHECK_FOLDER_1_mFolder", ""+mFolder);
		Log.e("CHECK_FOLDER_1_mFile", ""+mFile);
		File TYPE_FOLDER = new File(path);
		if(!TYPE_FOLDER.exists()){
			if(TYPE_FOLDER.mkdir()){
				CHECK_FOLDER_LETTER(TYPE_FOLDER.getPath()+mFolder,mFile, UrlFile, id);
			}else{
				Toast.makeText(getApplicationContext(), "Create Folder Error!", Toast.LENGTH_SHORT).show();
				Log.e("F.mkdir()", "Not Create Folder!");
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}
		}else{
			CHECK_FOLDER_LETTER(TYPE_FOLDER.getPath()+mFolder, mFile, UrlFile, id);
		}
	}
	
	private void CHECK_FOLDER_LETTER(String path, String mFileName, String UrlFile, int id){
		Log.e("CHECK_FOLDER_2_path", ""+path);
		Log.e("CHECK_FOLDER_2_mFileName", ""+mFileName);
		File LETTER_FOLDER = new File(path);
		if(!LETTER_FOLDER.exists()){
			if(LETTER_FOLDER.mkdir()){
				CHECK_FILE(LETTER_FOLDER.getPath()+mFileName, UrlFile, id);
			}else{
				Toast.makeText(getApplicationContext(), "Create Folder Error!", Toast.LENGTH_SHORT).show();
				Log.e("FF.mkdir()","Folder 2 Error!!!");
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}
		}else{
			CHECK_FILE(LETTER_FOLDER.getPath()+mFileName, UrlFile, id);
		}
	}
	
	private void CHECK_FILE(String mFile, String UrlFile, int id){
		Log.e("CHECK_FILE_mFile", ""+mFile);
		// Splits off the last three characters as the extension and rebuilds the URL with it in
		// upper case. For example, ".../K/K12.cur" becomes ".../K/K12.CUR", giving the second
		// spelling stored by SET_FILE_PATH_LIST.
		String EXTENSION = UrlFile.substring(UrlFile.length()-3, UrlFile.length());
		String CUT_URL = UrlFile.substring(0, UrlFile.length()-3);
		String New_URL = CUT_URL + EXTENSION.toUpperCase(Locale.ENGLISH);
		File NEW_URL_FILE = new File(New_URL);
		File SAVE_FILE = new File(mFile);
		// Every file's two URLs are set, so that a check after any missing file asks for this
		// song's three files. A file counts as missing only when neither spelling exists. Each
		// missing file increments MAX_FILE_LOAD, which the click handler resets to 0 before the
		// three checks.
		SET_FILE_PATH_LIST(id, UrlFile, New_URL);
		if(!SAVE_FILE.exists() && !NEW_URL_FILE.exists()){
			MAX_FILE_LOAD++;
			Log.e("FFF.exists()", ""+SAVE_FILE.getPath() + " = File This Download!!");
		}else{
			// Only the MIDI check (id 3) can declare success. It runs last, so by then
			// MAX_FILE_LOAD already counts any missing cursor or lyrics file.
			if(id == 3 && MAX_FILE_LOAD == 0){
				FileOK = true;
				SEND_NEXT_PAGE(Save_CUR, Save_LYR, Save_MID, TEMPO_X);
				Log.e("FileAllOK", "File OK");
			}
			Log.e("FFF.exists()",  "File : "+id+ " OK");
		}
	}
	
	/**
	 * Stores the lowercase and uppercase URL spellings for one file kind, replacing the previous
	 * pair: id 1 is cursor, 2 is lyrics, 3 is MIDI.
	 */
	private void SET_FILE_PATH_LIST(int id, String path, String path2){
		switch(id){
		case 1:
			Path_CUR_Check.clear();
			Path_CUR_Check.add(path);
			Path_CUR_Check.add(path2);
			break;
		case 2:
			Path_LYR_Check.clear();
			Path_LYR_Check.add(path);
			Path_LYR_Check.add(path2);
			break;
		case 3:
			Path_MID_Check.clear();
			Path_MID_Check.add(path);
			Path_MID_Check.add(path2);
			break;
		}
	}
	
	/**
	 * Sends the six candidate URLs to CheckFileThread while a non-cancelable dialog blocks input.
	 * The Handler is created on the UI thread, so handleMessage can touch views. Message what 0
	 * means failure; what 1 carries an ArrayList<String> in obj.
	 */
	private void CHECK_FILE_BEFORE_DOWNLOAD(String[] url){
		ProgressDialog pDialog = new ProgressDialog(SongList.this);
		pDialog.setMessage("Processing, please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		CheckFileThread CFT = new CheckFileThread(url);
		CFT.CheckFile(new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
                case 0:
                	Log.e("CheckFile", "Error!");
                	Toast.makeText(getApplicationContext(), "CheckFile Error!!", Toast.LENGTH_SHORT).show();
                	pDialog.dismiss();
                    break;
                case 1:
                	ArrayList<String> GetList = (ArrayList<String>) msg.obj;
                	Log.e("msg", ""+msg.obj);
                	Log.e("GetList", ""+GetList.size());
                	// A result is used only when it holds exactly three URLs, read in cursor,
                	// lyrics, MIDI order to match the save paths. Any other size just closes the
                	// dialog.
                	if(GetList.size() == 3){
                		Link_CUR = GetList.get(0);
                		Link_LYR = GetList.get(1);
                		Link_MID = GetList.get(2);
                		String[] AllUrl = {GetList.get(0),GetList.get(1),GetList.get(2)};
                		String[] AllSave = {Save_CUR,Save_LYR, Save_MID};
                		DOWNLOAD_FILE_FROM_URL(AllUrl, AllSave);
                	}
                	pDialog.dismiss();
                    break;
                }
	            
	        }
	    });
	}
	
	/**
	 * Downloads each url[i] to savepath[i], so both arrays must share the cursor, lyrics, MIDI
	 * order. When the thread reports what 1, DisplayPage opens with the same Save_* paths the
	 * files were written to.
	 */
	private void DOWNLOAD_FILE_FROM_URL(String[] url, String[] savepath){
		ProgressDialog pDialog = new ProgressDialog(SongList.this);
		pDialog.setMessage("Create file please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		DownloadFileThread DFT = new DownloadFileThread(url, savepath);
		DFT.DownloadFile(new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
                case 0:
                	Log.e("DownloadFile", "Error!");
                	Toast.makeText(getApplicationContext(), "DownloadFile Error!!", Toast.LENGTH_SHORT).show();
                	pDialog.dismiss();
                    break;
                case 1:
                	Log.e("DownloadFile", "DownloadComplate!");
                	SEND_NEXT_PAGE(Save_CUR, Save_LYR, Save_MID, TEMPO_X);
                	pDialog.dismiss();
                    break;
                }
	        }
	    });
	}
	
	/**
	 * Hands DisplayPage the three local paths, the song's tempo, the record mode, the song code
	 * and the user settings. A negative RECORD_NOW is raised to 0 so that only 0 or 1 is sent.
	 */
	private void SEND_NEXT_PAGE(String cur, String lyr, String mid, int tempo){
		if(RECORD_NOW < 0){
			RECORD_NOW = 0;
		}
		Intent i = new Intent(SongList.this, DisplayPage.class);
        i.putExtra("CUR", cur);
        i.putExtra("LYR", lyr);
        i.putExtra("MID", mid);
        i.putExtra("TEMPO", tempo);
        i.putExtra("RECCORD", RECORD_NOW);
        i.putExtra("FILENAME", FILE_SONG_NAME);
        i.putExtra("TEMO_USER", TEMPO_USE);
        i.putExtra("SQUARE_USER", SQUARE_USE);
        i.putExtra("USER_USE", USER_USE);
        startActivity(i);
	}
	
	/**
	 * Builds the search row: the text field centred at 11% of the height, the menu icon to its
	 * left and the record icon to its right.
	 */
	private void CREATE_TEXT_INPUT(){
		//Create EDIT TEXT COLOR
		txtInput=new EditText(this);
		txtInput.setBackgroundResource(R.drawable.bg_edittext);
		txtInput.setHint("Find song...");
		txtInput.setHintTextColor(Color.GRAY);
		txtInput.setTextSize(TypedValue.COMPLEX_UNIT_SP,22f);
		txtInput.setTextColor(Color.YELLOW);
		txtInput.setCursorVisible(true);
		
		BoxLayout box_set = new BoxLayout();
 		box_set.setW((screen_width*60)/100);
 		box_set.setH((screen_height*8)/100);
 		box_set.setX((screen_width/2) -(box_set.getW()/2));
 		box_set.setY((screen_height*11)/100);
 		SET_POSITION_BOX set_box = new SET_POSITION_BOX();
 		set_box.SET_POSITION_BOX(txtInput, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
 		ABSO_MAIN.addView(txtInput);
		 txtInput.addTextChangedListener(new TextWatcher() {
			
			 @Override
			 public void onTextChanged(CharSequence s, int start, int before, int count) {
				 // Every edit reruns the search from an empty list. Clearing the field just
				 // empties the list without querying.
				 if(s.length()!=0){
					 song_list.clear();
					 GET_SONG_DATA(s.toString());
				 }else{
					 song_list.clear();
					 RefreshListView();
				 }
			 }
			
			 @Override
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			 }
			
			 @Override
			 public void afterTextChanged(Editable s) {
			 }
		 });
		 
		 ImageView img_menu = new ImageView(this);
		 img_menu.setImageResource(R.drawable.menu_icon_close);
		 BoxLayout box_set2 = new BoxLayout();
		 box_set2.setW((screen_height*8)/100);
		 box_set2.setH((screen_height*8)/100);
		 // The icons are square, with their side taken from the screen height. For example, on
		 // 1080x1920 the field is 648 wide at x 216, and the icon is 153 wide, so it sits at 216 -
		 // (153 + 10) = 53.
		 box_set2.setX(box_set.getX()-(box_set2.getW()+((screen_width*1)/100)));
		 box_set2.setY((screen_height*11)/100);
		 SET_POSITION_BOX set_box2 = new SET_POSITION_BOX();
		 set_box2.SET_POSITION_BOX(img_menu, box_set2.getW(), box_set2.getH(), box_set2.getX(), box_set2.getY());
		 ABSO_MAIN.addView(img_menu);
		 img_menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the menu is open, the list and the search field are disabled so that taps
				// do not reach the views behind it. Closing the menu enables them again.
				if(!OPEN_MENU){
					OPEN_MENU = true;
					img_menu.setImageResource(R.drawable.menu_icon_open);
					SET_ANIM_MENU_RIGHT(FRAME_MENU);
					listView.setEnabled(false);
					txtInput.setEnabled(false);
				}else{
					OPEN_MENU = false;
					img_menu.setImageResource(R.drawable.menu_icon_close);
					SET_ANIM_MENU_LEFT(FRAME_MENU);
					listView.setEnabled(true);
					txtInput.setEnabled(true);
				}
			}
		 });
		 cmd_reccord = new ImageView(this);
		 cmd_reccord.setImageResource(R.drawable.music);
		 BoxLayout box_set3 = new BoxLayout();
		 box_set3.setW((screen_height*8)/100);
		 box_set3.setH((screen_height*8)/100);
		 box_set3.setX(box_set.getX()+(box_set.getW()+((screen_width*1)/100)));
		 box_set3.setY((screen_height*11)/100);
		 SET_POSITION_BOX set_box3 = new SET_POSITION_BOX();
		 set_box3.SET_POSITION_BOX(cmd_reccord, box_set3.getW(), box_set3.getH(), box_set3.getX(), box_set3.getY());
		 ABSO_MAIN.addView(cmd_reccord);
		 cmd_reccord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches record mode between 1 and 0 and saves it at once, so the choice
				// survives a restart and is read back in onCreate.
				if(RECORD_NOW == 1){
					cmd_reccord.setImageResource(R.drawable.no_reccord);
					RECORD_NOW = 0;
					SAVE_SETTING(RECORD_NOW);
					Log.i("RECORD_NOW",""+RECORD_NOW);
					Log.i("OPEN",""+OPEN_SETTING());
					Toast.makeText(getApplicationContext(), "Reccord OFF", Toast.LENGTH_SHORT).show();
				}else{
					RECORD_NOW = 1;
					SAVE_SETTING(RECORD_NOW);
					cmd_reccord.setImageResource(R.drawable.reccord);
					Log.i("RECORD_NOW",""+RECORD_NOW);
					Log.i("OPEN",""+OPEN_SETTING());
					Toast.makeText(getApplicationContext(), "Reccord ON", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private List<String> dataC;
	private void CREATE_LIST_VIEW(){
		//Create LIST COLOR
		listView = new ListView(this);
		listView.setBackgroundResource(R.drawable.custom_button_blue);
		BoxLayout box_set = new BoxLayout();
 		// The list spans 20% to 81% of the screen height, between the search row and the
 		// search-mode checkbox at 82%.
 		box_set.setW((screen_width*98)/100);
 		box_set.setH((screen_height*61)/100);
 		box_set.setX((screen_width/2) -(box_set.getW()/2));
 		box_set.setY((screen_height*20)/100);
 		SET_POSITION_BOX set_box = new SET_POSITION_BOX();
 		set_box.SET_POSITION_BOX(listView, box_set.getW(), box_set.getH(), box_set.getX(), box_set.getY());
 		
 		ABSO_MAIN.addView(listView);
 		
 		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Reset on each tap because CHECK_FILE only ever sets it to true, and the check
				// after the three calls reads it.
				FileOK = false;
				Log.e("position", ""+position);
				Log.e("file_name", ""+song_list.get(position).get("file_name"));
				Log.e("tempo", ""+song_list.get(position).get("tempo"));
				Log.e("song_own", ""+song_list.get(position).get("song_own"));
				curFile = "/"+song_list.get(position).get("file_name")+".cur";
				midFile = "/"+song_list.get(position).get("file_name")+".mid";
				lyrFile = "/"+song_list.get(position).get("file_name")+".lyr";
				String file_name = song_list.get(position).get("file_name");
				// The letter folder is "/" plus the first character of the CODE, so "K12" goes
				// under "/K"; the CODE must be non-empty for substring(0, 1).
				String sFolder = "/"+file_name.substring(0, 1);
				// Remote URLs mirror the local layout of type folder, letter folder and file name.
				curFileURL = "http://files.example/karaoke/Cursor"+sFolder+curFile; 
				midFileURL = "http://files.example/karaoke/Song"+sFolder+midFile;
				lyrFileURL = "http://files.example/karaoke/Lyrics"+sFolder+lyrFile;
				CURSOR_FOLDER = "/Cursor";
				SONG_FOLDER = "/Song";
				LYRICS_FOLDER = "/Lyrics";
				
				
				Log.i("curFileURL", ""+curFileURL);
				MAX_FILE_LOAD = 0;
				FILE_SONG_NAME = file_name;
				File FOLDER_PATH = new File(Environment.getExternalStorageDirectory()+"/karaoke/");
				// These paths match what the folder chain passes to CHECK_FILE (root, type folder,
				// letter folder, file), so the existence check and the download target the same
				// files.
				Save_CUR = FOLDER_PATH.getPath()+CURSOR_FOLDER+sFolder+curFile;
				Save_LYR = FOLDER_PATH.getPath()+LYRICS_FOLDER+sFolder+lyrFile;
				Save_MID = FOLDER_PATH.getPath()+SONG_FOLDER+sFolder+midFile;
				
				// Throws NumberFormatException if the TEMPO column does not hold a plain integer.
				TEMPO_X = Integer.parseInt(song_list.get(position).get("tempo"));
				
				Log.i("Link_CUR", ""+Link_CUR);
				Log.i("Link_LYR", ""+Link_LYR);
				Log.i("Link_MID", ""+Link_MID);
				Log.i("TEMPO_X", ""+TEMPO_X);
				
				// The order cursor, lyrics, MIDI with ids 1, 2, 3 matters: CHECK_FILE decides
				// success only on id 3, after the first two checks have been counted.
				CHECK_FOLDER_KARAOKE(CURSOR_FOLDER,sFolder,curFile,curFileURL, 1);
				CHECK_FOLDER_KARAOKE(LYRICS_FOLDER,sFolder,lyrFile,lyrFileURL, 2);
				CHECK_FOLDER_KARAOKE(SONG_FOLDER,sFolder,midFile,midFileURL, 3);
				
				Log.e("Path_CUR_Check", ""+Path_CUR_Check.toString());
				Log.e("Path_LYR_Check", ""+Path_LYR_Check.toString());
				Log.e("Path_MID_Check", ""+Path_MID_Check.toString());
				// The list is cursor lowercase, cursor uppercase, lyrics lowercase, lyrics
				// uppercase, MIDI lowercase, MIDI uppercase, which is the order CheckFileThread
				// receives.
				if(!FileOK){
					if(Path_CUR_Check.size()!=0 && Path_LYR_Check.size()!=0 && Path_MID_Check.size()!=0){
						String[] list_URL = {Path_CUR_Check.get(0),
											Path_CUR_Check.get(1),
											Path_LYR_Check.get(0),
											Path_LYR_Check.get(1),
											Path_MID_Check.get(0),
											Path_MID_Check.get(1)
												};
						CHECK_FILE_BEFORE_DOWNLOAD(list_URL);
					}
				}
				
			}
		});
	}
	
	/**
	 * Builds a new SimpleAdapter over song_list on every call, showing each row's name_song and
	 * song_own values in the item layout.
	 */
	private void RefreshListView() {
    	ListAdapter adapter = new SimpleAdapter(this, song_list,
                R.layout.list_item, new String[] { "name_song", "song_own" }, new int[] {
                        R.id.item_song_name, R.id.item_song_own });
        listView.setAdapter(adapter);
    }
	
	@Override
    public void onBackPressed() {
		 new AlertDialog.Builder(this)
	        .setTitle("MIDI Karaoke").setMessage("Do you want exit?")
	        .setIcon(android.R.drawable.ic_dialog_info)
	        .setCancelable(false).setPositiveButton(android.R.string.yes,
	        		new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                finish();
		            }
		        }).setNegativeButton(android.R.string.no, null).show();
	}
	
	@Override
	protected void onResume() {
		// The first resume after onCreate brings the count to 1. Returning from another screen
		// brings it to 2, which resets it and tries the interstitial, so an ad is attempted on
		// every second resume.
		COUNT_SHOW_ADS += 1;
		Log.e("COUNT_SHOW_ADS", ""+COUNT_SHOW_ADS);
		if(COUNT_SHOW_ADS==2){
			COUNT_SHOW_ADS = 0;
			LOAD_ADMOB_FULL_SHOW();
		}
		super.onResume();
	}

}
