/*
 * Plays a MIDI file from external storage and, while it plays, reveals lyric lines letter by
 * letter against a list of tick thresholds. Pressing the button resets the indices, loads the
 * lyric and cursor files, and starts playback only if both lists are non-empty. A Handler then
 * runs UpdateSongTime every 100 ms, which turns the playback position into a tick and moves the
 * cursor, letter and line indices that ClearData resets. Completion and onDestroy both remove that
 * callback before releasing the player, because the runnable reads from it.
 */
package com.norledex.karaoke;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayPage extends Activity {

	TextView txtShow;
	private TextView TxtShowTime;
	private TextView txtShowWord;
	private String txtRead, txt;
	/**
	 * index_word is how many letters of the current lyric line are revealed; max_word holds that
	 * line's length.
	 */
	private int index_word, max_word;
	private int index_Curcor, index_Lyric;
	Button cmd_read;

	MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_page_layout);
		txtShow = this.findViewById(R.id.txtShowLine1);
		txtShow.setGravity(Gravity.CENTER);
		txtShow.setBackgroundColor(Color.DKGRAY);
		txtShow.setTextColor(Color.YELLOW);
		
		txtShowWord = this.findViewById(R.id.TxtShowWord);
		txtShowWord.setTextColor(Color.RED);
		TxtShowTime = this.findViewById(R.id.TxtShowTime);
		TxtShowTime.setTextColor(Color.MAGENTA);

		cmd_read = this.findViewById(R.id.txtread);
		Lyric = new ArrayList<String>();
		mCurcor = new ArrayList<String>();
		ClearData();
		cmd_read.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClearData();
				READ_LYRIC();
				READ_CURCOR();
				// A lyric or cursor file that could not be read leaves nothing to play.
				if (Lyric.isEmpty() || mCurcor.isEmpty())
					Toast.makeText(getApplicationContext(), "File Error!!!", Toast.LENGTH_SHORT).show();
				else
					PlaySound();
			}
		});
	}

	private void ClearData() {
		index_Curcor = 0;
		index_Lyric = 4;
		index_word = 0;
		max_word = 0;
	}

	private Handler handtime = new Handler();
	/**
	 * Interval at which runclock reposts itself.
	 */
	private int delay = 1; // milliseconds
	private Boolean _stoptime;
	
	private double currentTime = 0;
	private double finalTime = 0;
	  
    private Handler myHandler = new Handler();
	private void PlaySound() {
		SoundPool sp;
		sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		// The path is built from the parent of the external storage directory plus
		// "/sdcard/karaoke", the same folder the lyric and cursor readers use.
		File soundFile = new File(Environment.getExternalStorageDirectory().getParent() + "/sdcard/karaoke/DK2904.MID");
		Uri myUri = Uri.fromFile(soundFile);
		sp.release();
		// A press while a song plays replaces it: its polling stops and its player is released.
		myHandler.removeCallbacks(UpdateSongTime);
		if (mediaPlayer != null)
			mediaPlayer.release();
		// create() returns null when the file cannot be opened or prepared, which is reported and
		// ends the call.
		mediaPlayer = MediaPlayer.create(getApplicationContext(), myUri);
		if (mediaPlayer == null) {
			Toast.makeText(getApplicationContext(), "Player midi file Error!", Toast.LENGTH_SHORT).show();
			return;
		}

		mediaPlayer.start(); // no need to call prepare(); create() does that for
							// you
		Toast.makeText(getApplicationContext(), "Playing sound",
				Toast.LENGTH_SHORT).show();

		mediaPlayer.start();
		// Polling starts 100 ms after playback begins.
		myHandler.postDelayed(UpdateSongTime, 100);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				myHandler.removeCallbacks(UpdateSongTime);
				mediaPlayer.release();
				// Nulling the field stops a later PlaySound or onDestroy from releasing this
				// player a second time.
				mediaPlayer = null;
				Toast.makeText(getApplicationContext(), "StopPlaying",
						Toast.LENGTH_SHORT).show();
				txtShow.setText("End Of Play");
			}
		});
	}
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
                 finalTime = mediaPlayer.getDuration();
                currentTime = mediaPlayer.getCurrentPosition();
             
                long millis = (long) currentTime;

                // Seconds are truncated, so the tick below changes only once per second of
                // playback.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
                int Tempo = 63;
                
                // elapsed seconds scaled by tempo into cursor ticks
                long cur = Tempo * seconds * 24 / 60 ;
                
                // Shows the current tick next to the threshold it is waiting for.
                TxtShowTime.setText("CurTime : " + cur + " >" + mCurcor.get(index_Curcor) );                
                if (cur >= Integer.parseInt(mCurcor.get(index_Curcor))) 
                {
                	max_word = Lyric.get(index_Lyric).length();
                	// For the line "ABC", three reached thresholds reveal "A", "AB" and "ABC". At
                	// the next reached threshold index_word is 3, which is past the last letter,
                	// so the next line begins. The cursor does not advance there, so the same
                	// threshold is still met on the next poll and the new line's first letter
                	// appears 100 ms later.
                	if (index_word > max_word-1)
                	{
                		
                		index_Lyric++;
                		index_word = 0;
                		txt = "";
                	}
                	else
                	{
                		index_word++;
                		index_Curcor++;
                		// The last cursor entry is kept once every entry has been used.
                		if (index_Curcor >= mCurcor.size())
                			index_Curcor = mCurcor.size() - 1;
                	}
                	// Right after a line change index_word is 0, so txt stays empty and the
                	// highlighted text is cleared.
                	if (index_word != 0)
                		txt =  Lyric.get(index_Lyric).substring(0, index_word);
                	txtShowWord.setText(txt);
                }
                // Past the end of the lyric the index stays on the last line.
                if (index_Lyric > Lyric.size() - 1) 
                	index_Lyric = Lyric.size() - 1;

                // Shows the current line with the next one under it, or only the last line.
                if (index_Lyric < Lyric.size() - 1) 
                	txtShow.setText(Lyric.get(index_Lyric)  + "\n" +Lyric.get(index_Lyric+1));
                else
                	txtShow.setText(Lyric.get(index_Lyric));
                 
                myHandler.postDelayed(this, 100);
                           	
        }
    };
	/**
	 * Each run shows the wall-clock time and playback position, then reposts itself every delay ms
	 * until _stoptime is true.
	 */
	private Runnable runclock = new Runnable() {

		@Override
		public void run() {
			if (_stoptime) {
				/* ถ้า stoptime == true หยุด runnable */
				handtime.removeCallbacks(runclock);
			} else {
				txtShow.setText(System.currentTimeMillis() + " Curent : " + mediaPlayer.getCurrentPosition());

				handtime.postDelayed(runclock, delay);
			}
		}
	};

	/**
	 * Lyric holds one entry per lyric line. Each mCurcor entry is a tick value read with
	 * Integer.parseInt and is used up by revealing one more letter.
	 */
	private ArrayList<String> Lyric, mCurcor;

	@Override
	protected void onDestroy() {
		// The callback is removed first so it cannot read from a released player.
		myHandler.removeCallbacks(UpdateSongTime);
		if (mediaPlayer != null)
			mediaPlayer.release();
		super.onDestroy();
	}

	private void READ_LYRIC() {

		// The list is cleared before reading, so a missing file leaves it empty and onClick
		// reports the error.
		Lyric.clear();
		File f = new File(Environment.getExternalStorageDirectory().getParent() + "/sdcard/karaoke/lyric.lyr");

		try {
			InputStreamReader in = new InputStreamReader(new FileInputStream(f), "UTF8");

			BufferedReader buffer = new BufferedReader(in);
			String line = "";
			while ((line = buffer.readLine()) != null) {
				System.out.println("Lyric : " + line);
				Lyric.add(line);
			}
			buffer.close();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void READ_CURCOR() {
		mCurcor.clear();
		// Each line of this file becomes one tick threshold for UpdateSongTime.
		File f = new File(Environment.getExternalStorageDirectory().getParent() + "/sdcard/karaoke/curcor.cur");
		
		try {
			InputStreamReader in = new InputStreamReader(new FileInputStream(f), "UTF8");

			BufferedReader buffer = new BufferedReader(in);
			String line = "";
			while ((line = buffer.readLine()) != null) {
				System.out.println("Curcor : " + line);
				mCurcor.add(line);
			}
			buffer.close();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	

	private void READ_ASSET_LINES() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(getAssets().open("p001.lyr"), "UTF-8"));

			// read until end of file
			String mLine;
			// Each setText replaces the previous one, so only the asset's last line stays visible;
			// read errors are ignored.
			while ((mLine = reader.readLine()) != null) {
				// process line
				txtShow.setText(mLine);
				Log.e("Read...", "" + mLine);
			}
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

	}

	private void READ_ASSET_TEXT() {
		try {
			// open the file for reading
			BufferedReader r = new BufferedReader(
					new InputStreamReader(getAssets().open("p001.lyr"), "UTF-8"));

			String line = "";
			StringBuilder total = new StringBuilder();

			// read the file as long as there are lines
			while ((line = r.readLine()) != null) {
				// The text builds up line by line and each step logs everything read so far; the
				// result is not returned or shown.
				total.append(line).append('\n');
				Log.e("Read2", "" + total);
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
		}
	}

	private void READ_CURCOR_BYTES() {
		File f = new File(Environment.getExternalStorageDirectory().getParent()
				+ "/sdcard/karaoke/DK2904.cur");
		if (f.exists()) {
			txtShow.setText("File is True :");

			try {
				FileInputStream fis = new FileInputStream(f);

				byte[] buf = new byte[2];
				int onebyte;

				ByteArrayOutputStream baos = new ByteArrayOutputStream(
						fis.available());
				// The file is read two bytes at a time. The log shows the count of bytes read
				// times 256, not the byte values, and the loop ends when read returns 0 or -1.
				do {
					onebyte = fis.read(buf);
					Log.e("Read..", "" + onebyte * 256);
				} while (onebyte > 0);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			txtShow.setText("File is Fail : " + f);
		}

	}
}
