/*
 * Lists the files saved under karaoke/save_rec on external storage and lets the user play or
 * delete each one. onCreate places the title, list and back button at positions computed as
 * percentages of the screen size, fills the list, and adds an ad banner at the top. Tapping a row
 * opens a Play/Delete menu. Play starts a MediaPlayer and a one-second CountDownTimer that keeps
 * restarting itself to feed a progress dialog. Delete removes the file after confirmation and
 * rebuilds the list. The player, timer, dialog and STOP_COUNT_TIME_PLAY flag are fields shared by
 * these callbacks, and playback ends either by completion or by cancelling the dialog.
 */
package com.norledex.karaoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShowFilePage extends Activity
{
	private AbsoluteLayout ABSO_MAIN;
	private TextView txt_title;
	private ListView listFile;
	private Button cmd_back;
	private AdView adViewMOB;
	private DisplayMetrics display;
	private int screen_width;
	private int screen_height;
	/**
	 * Set by LOAD_FILE_VIEW; row clicks build file paths from it, so it must be assigned before
	 * any row can be tapped.
	 */
	private File FOLDER_SAVE_REC;
	/**
	 * One map per regular file in the folder, with keys file_number (a 1-based count) and
	 * file_name; the adapter binds these keys, and row positions index this list directly.
	 */
	private ArrayList<HashMap<String, String>> FileData;
	/**
	 * Current player, or null when nothing is playing; the completion and cancel listeners release
	 * it and set it back to null, and the timer tick checks for null before reading positions.
	 */
	private MediaPlayer PLAY_SAVE_FILE;
	private CountDownTimer COUNT_TIME_PLAY;
	private ProgressDialog PROGRESS_PLAY;
	/**
	 * When true, the timer's onFinish stops rescheduling; it is reset to false each time playback
	 * starts.
	 */
	private Boolean STOP_COUNT_TIME_PLAY;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.show_file_layout);

		// GET SCREEN SIZE
		display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		screen_width = display.widthPixels;
		screen_height = display.heightPixels;

		// CREATE MAIN BOX
		ABSO_MAIN = this.findViewById(R.id.ABSO_SHOW_FILE_LAYOUT);
		ABSO_MAIN.setBackgroundColor(Color.parseColor("#655B4B"));
		// Set before any playback code runs, because the boxed flag is unboxed in onFinish and a
		// null value would throw there.
		STOP_COUNT_TIME_PLAY = false;
		FileData = new ArrayList<HashMap<String, String>>();

		// CREATE BOX
		CREATE_TEXT_TITLE();
		CREATE_LISTVIEW();
		CREATE_BUTTON_BACK();
		// Order matters: the sizes above must be read before the boxes are computed, and
		// CREATE_LISTVIEW must run before LOAD_FILE_VIEW, whose call chain ends in setting an
		// adapter on listFile.
		LOAD_FILE_VIEW();
		LOAD_ADMOB();
	}

	private void LOAD_ADMOB()
	{
		adViewMOB = new AdView(this);
		adViewMOB.setAdSize(AdSize.SMART_BANNER);
		adViewMOB.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// SET LAYOUT FOR ADMOB
		BoxLayout box_ads = new BoxLayout();
		// The banner spans the full screen width from the top-left corner, with its height taken
		// from its content.
		box_ads.setW(screen_width);
		box_ads.setH(LayoutParams.WRAP_CONTENT);
		box_ads.setX(0);
		box_ads.setY(0);

		SET_POSITION_BOX set_box_ads = new SET_POSITION_BOX();
		set_box_ads.SET_POSITION_BOX(adViewMOB, box_ads.getW(),
				box_ads.getH(), box_ads.getX(), box_ads.getY());
		ABSO_MAIN.addView(adViewMOB);

		// BUILD ADMOB
		AdRequest adRequest = new AdRequest.Builder().build();
		adViewMOB.loadAd(adRequest);
	}

	/**
	 * Asks for confirmation before deleting the file at path; the dialog is not cancelable, so
	 * only its two buttons close it.
	 */
	private void ALERT_BOX_DELETE(final String path)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Are you sure delete this file?");
		builder.setCancelable(false);
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();

					}
				});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						File DELETE_FILE = new File(path);
						if (DELETE_FILE.delete())
						{
							Toast.makeText(getApplicationContext(), "You Delete File", Toast.LENGTH_SHORT).show();
							// On success the folder is rescanned, so numbering restarts from 1
							// without the deleted file.
							LOAD_FILE_VIEW();
							RefreshListView();
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Delete File Error!", Toast.LENGTH_SHORT).show();
						}

						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * MediaPlayer.create returns null when the file cannot be opened, and this method then only
	 * logs and toasts. PLAY_SAVE_FILE is left null in that case, and the caller checks it to
	 * decide whether to show the progress dialog.
	 */
	private void PLAY_SOUND_SAVE(String path)
	{
		PLAY_SAVE_FILE = new MediaPlayer();

		File F_Path = new File(path);
		Uri soundUri = Uri.fromFile(F_Path);
		PLAY_SAVE_FILE.setAudioStreamType(AudioManager.STREAM_MUSIC);
		PLAY_SAVE_FILE.release();
		PLAY_SAVE_FILE = MediaPlayer.create(this, soundUri);

		if (PLAY_SAVE_FILE != null)
		{
			PLAY_SAVE_FILE.start();
			// Cleared before the timer starts, so the first onFinish schedules the next cycle.
			STOP_COUNT_TIME_PLAY = false;
			COUNT_TIME_PLAY();

			// On a natural end, the flag is set and the timer cancelled before the player is
			// released, so no further tick reads it. The field is set to null before the dialog is
			// dismissed.
			PLAY_SAVE_FILE.setOnCompletionListener(new OnCompletionListener()
					{
						public void onCompletion(MediaPlayer mp)
						{
							STOP_COUNT_TIME_PLAY = true;
							COUNT_TIME_PLAY.cancel();
							PLAY_SAVE_FILE.release();
							PLAY_SAVE_FILE = null;
							if (PROGRESS_PLAY != null)
							{
								PROGRESS_PLAY.dismiss(); // IF PLAY END CANCEL
								// DIALOG PROGRESS
							}
						}
					});
		}
		else
		{
			Log.e("Play Sound Error", "Play Sound Error");
			Toast.makeText(getApplicationContext(), "Play Sound Error!!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each cycle of this 1000 ms timer with a 1000 ms interval gives about one tick, then onFinish
	 * starts a new cycle unless the stop flag is set. The result is a progress update roughly
	 * every second for as long as playback lasts.
	 */
	private void COUNT_TIME_PLAY()
	{
		COUNT_TIME_PLAY = new CountDownTimer(1000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				if (PLAY_SAVE_FILE != null)
				{
					int SONG_TIME_NOW = PLAY_SAVE_FILE.getCurrentPosition();
					int TIME_ALL = PLAY_SAVE_FILE.getDuration();
					// Integer percentage of the track played; for example, 45,000 ms into a
					// 180,000 ms track gives 45,000*100/180,000 = 25, on the dialog's 0–100 scale.
					int PERCEN_TIME = ((SONG_TIME_NOW * 100) / TIME_ALL);
					// Timer callbacks run on the main looper after the click handler returns, so
					// PROGRESS_PLAY has already been assigned by the time the first tick arrives.
					PROGRESS_PLAY.setProgress(PERCEN_TIME);
				}
			}

			@Override
			public void onFinish()
			{
				// RESTART THE TIMER UNTIL PLAYBACK STOPS
				if (!STOP_COUNT_TIME_PLAY)
				{
					COUNT_TIME_PLAY();
				}
			}

		};
		COUNT_TIME_PLAY.start();
	}

	/**
	 * Shows a cancelable Play/Delete menu for one file. which is the tapped index into items, so 0
	 * plays and 1 deletes, and reordering the array must keep these branches in step.
	 */
	private void CREATE_ALERT_MENU_ITEMS(final String file_path)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please select list items");
		builder.setCancelable(true);

		String[] items = { "Play", "Delete" };
		builder.setItems(items, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							PLAY_SOUND_SAVE(file_path);
							// A file that could not be opened has had its error toast; no dialog.
							if (PLAY_SAVE_FILE == null)
								return;
							// PROGRESS DIALOG
							PROGRESS_PLAY = new ProgressDialog(ShowFilePage.this);
							PROGRESS_PLAY.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							PROGRESS_PLAY.setTitle("PlayNow!");
							PROGRESS_PLAY.setMax(100);
							PROGRESS_PLAY.setProgress(0);
							PROGRESS_PLAY.show();
							PROGRESS_PLAY.setOnCancelListener(new OnCancelListener()
									{
										public void onCancel(DialogInterface dialog)
										{
											// STOP SONG WHEN YOU CLICK CANCEL
											// PLAY DIALOG
											STOP_COUNT_TIME_PLAY = true;
											if (COUNT_TIME_PLAY != null)
											{
												COUNT_TIME_PLAY.cancel();
											}

											if (PLAY_SAVE_FILE != null)
											{
												// stop is called only while the player is playing;
												// release follows in either case.
												if (PLAY_SAVE_FILE.isPlaying())
												{
													PLAY_SAVE_FILE.stop();
												}
												PLAY_SAVE_FILE.release();
												PLAY_SAVE_FILE = null;
											}

										}
									});
						}
						else if (which == 1)
						{
							ALERT_BOX_DELETE(file_path);
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Resolves the recordings folder and fills the list from it, creating the folder first if it
	 * is missing. When creation fails, FileData stays empty after the clear and only a toast is
	 * shown.
	 */
	private void LOAD_FILE_VIEW()
	{
		FileData.clear();
		FOLDER_SAVE_REC = new File(Environment.getExternalStorageDirectory() + "/karaoke/save_rec/");
		if (!FOLDER_SAVE_REC.exists())
		{
			// mkdirs also creates the karaoke parent when it is missing.
			if (FOLDER_SAVE_REC.mkdirs())
			{
				// A folder that was just created is empty, so this only shows an empty list.
				DATA_TO_LIST(FOLDER_SAVE_REC);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Not Create Folder!!", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{

			DATA_TO_LIST(FOLDER_SAVE_REC);
		}
	}

	/**
	 * Rebuilds FileData from the direct children of path, skipping subfolders. Files are numbered
	 * in the order listFiles returns them, which is not guaranteed to be sorted. listFiles returns
	 * null if the folder cannot be read, which leaves the list empty.
	 */
	private void DATA_TO_LIST(File path)
	{
		int filenum = 0;
		FileData.clear();
		File[] files = path.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isFile())
				{
					// Only files are counted, so a folder between two files leaves no gap:
					// children a.wav, dir, b.wav get the numbers 1 and 2.
					filenum++;
					String name = f.getName();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("file_number", String.valueOf(filenum));
					map.put("file_name", name);
					FileData.add(map);
				}
			}
		}

		RefreshListView();
	}

	/**
	 * Sets a new SimpleAdapter on each call; the from keys map file_number and file_name onto the
	 * two text views of each row layout.
	 */
	private void RefreshListView()
	{
		ListAdapter adapter = new SimpleAdapter(ShowFilePage.this, FileData, R.layout.list_item_file_layout,
				new String[] { "file_number", "file_name" },
				new int[] { R.id.txt_number_file_item_file_layout, R.id.txt_filename_item_file_layout });
		listFile.setAdapter(adapter);
	}

	private void CREATE_TEXT_TITLE()
	{
		txt_title = new TextView(this);
		txt_title.setText("Reccord Store");
		txt_title.setGravity(Gravity.CENTER);
		txt_title.setTextColor(Color.WHITE);
		txt_title.setBackgroundColor(Color.parseColor("#1a237e"));
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		BoxLayout box_set = new BoxLayout();
		// WIDTH PERCEN
		box_set.setW((screen_width * 98) / 100);
		// HEIGHT PERCEN
		box_set.setH((screen_height * 10) / 100);
		// Centred horizontally, 98% wide and 10% tall, starting at 10% of the height. On a
		// 1080x1920 screen the title is 1058x192, at x = 540-529 = 11 and y = 192.
		box_set.setX((screen_width / 2) - (box_set.getW() / 2));
		// HEIGHT PERCEN
		box_set.setY((screen_height * 10) / 100);

		// SET BOX TO MAIN BOX
		SET_POSITION_BOX set_box = new SET_POSITION_BOX();
		set_box.SET_POSITION_BOX(txt_title, box_set.getW(), box_set.getH(),
				box_set.getX(), box_set.getY());
		ABSO_MAIN.addView(txt_title);
	}

	private void CREATE_LISTVIEW()
	{
		listFile = new ListView(this);
		listFile.setBackgroundColor(Color.DKGRAY);

		BoxLayout box_set = new BoxLayout();
		// WIDTH PERCEN
		box_set.setW((screen_width * 98) / 100);
		// HEIGHT PERCEN
		box_set.setH((screen_height * 66) / 100);
		// The list spans 21% to 87% of the height, between the title (10–20%) and the back button
		// (89%). On a 1920-pixel-high screen it starts at y = 403 and is 1267 tall.
		box_set.setX((screen_width / 2) - (box_set.getW() / 2));
		// HEIGHT PERCEN
		box_set.setY((screen_height * 21) / 100);

		SET_POSITION_BOX set_box = new SET_POSITION_BOX();
		set_box.SET_POSITION_BOX(listFile, box_set.getW(), box_set.getH(),
				box_set.getX(), box_set.getY());
		ABSO_MAIN.addView(listFile);

		listFile.setOnItemClickListener(new OnItemClickListener()
				{
				// position indexes FileData directly, which holds because the adapter is built
				// from that same list; the path is the folder path, a slash and the file name.
				@Override
					public void onItemClick(
							AdapterView<?> parent, View view,
							int position, long id)
				{
					// MARK FILE PATH
						CREATE_ALERT_MENU_ITEMS(FOLDER_SAVE_REC.getPath() + "/" + FileData.get(position).get("file_name"));
					}
				});
	}

	private void CREATE_BUTTON_BACK()
	{
		cmd_back = new Button(this);
		cmd_back.setText("Back");
		cmd_back.setTextColor(Color.WHITE);
		cmd_back.setBackgroundResource(R.drawable.custom_button_blue);

		BoxLayout box_set = new BoxLayout();
		// WIDTH PERCEN
		box_set.setW((screen_width * 40) / 100);
		// HEIGHT PERCEN
		box_set.setH((screen_height * 10) / 100);
		// 40% of the width, centred: on a 1080-pixel-wide screen the button is 432 wide at x =
		// 540-216 = 324, and it spans 89% to 99% of the height.
		box_set.setX((screen_width / 2) - (box_set.getW() / 2));
		// HEIGHT PERCEN
		box_set.setY((screen_height * 89) / 100);

		SET_POSITION_BOX set_box = new SET_POSITION_BOX();
		set_box.SET_POSITION_BOX(cmd_back, box_set.getW(), box_set.getH(),
				box_set.getX(), box_set.getY());
		ABSO_MAIN.addView(cmd_back);

		cmd_back.setOnClickListener(new View.OnClickListener()
				{
				@Override
					public void onClick(View arg0)
				{
					// Closing the page this way is the only exit, because onBackPressed is
					// overridden below.
					finish();
				}
				});
	}

	/**
	 * The system back key only shows a toast and does not call super, so the page can be left only
	 * through the Back button.
	 */
	@Override
	public void onBackPressed()
	{
		Toast.makeText(getApplicationContext(), "Please press button back!", Toast.LENGTH_SHORT).show();
	}
}
