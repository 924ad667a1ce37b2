/*
 * Offers a button that, after confirmation, deletes song.db from both the app's internal data
 * folder and the karaoke folder on external storage. It then shows a progress dialog the user
 * cannot dismiss for five seconds, followed by a toast. The update button is disabled when tapped
 * and re-enabled on each branch that does not reach the countdown, so it stays disabled after a
 * successful deletion. Layout uses percentage-of-screen boxes, with an ad banner at the top and a
 * Back button near the bottom.
 */
package com.norledex.karaoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class UpdatePage extends Activity
{
	private AbsoluteLayout ABSO_MAIN;
	private Button cmd_update;
	private Button cmd_back;
	private AdView adViewMOB;
	/**
	 * Internal copy of the song database, built from a fixed /data/data/ prefix plus the package
	 * name.
	 */
	private File FILE_DATA_PATH;
	/**
	 * External copy under the karaoke folder; both files must exist for the update to proceed.
	 */
	private File DATABASE_FILE;
	private ProgressDialog pDialog;
	/**
	 * Null until a deletion succeeds; onDestroy relies on this to know whether pDialog was
	 * created.
	 */
	private CountDownTimer count_update;
	private String PACKAGE_NAME;
	private DisplayMetrics display;
	private int screen_width;
	private int screen_height;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.update_page_layout);

		// GET SCREEN SIZE
		display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		screen_width = display.widthPixels;
		screen_height = display.heightPixels;

		// CREATE MAIN BOX
		ABSO_MAIN = this.findViewById(R.id.ABSO_UPDATE_LAYOUT);
		ABSO_MAIN.setBackgroundResource(R.drawable.bg_abso_color);
		// SET PACKAGE NAME
		PACKAGE_NAME = getPackageName();
		FILE_DATA_PATH = new File("/data/data/" + PACKAGE_NAME + "/song.db");
		DATABASE_FILE = new File(Environment.getExternalStorageDirectory() + "/karaoke/song.db");
		// Buttons are created after the screen size is read, because their boxes are computed from
		// screen_width and screen_height.
		CREATE_BUTTON_UPDATE();
		CREATE_BUTTON_BACK();
		LOAD_ADMOB();
	}

	private void LOAD_ADMOB()
	{
		adViewMOB = new AdView(this);
		adViewMOB.setAdSize(AdSize.SMART_BANNER);
		adViewMOB.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// SET LAYOUT FOR ADMOB
		BoxLayout box_ads = new BoxLayout();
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

	private void CREATE_BUTTON_UPDATE()
	{
		cmd_update = new Button(this);
		cmd_update.setTextColor(Color.WHITE);
		cmd_update.setText("Update Now!");
		cmd_update.setBackgroundResource(R.drawable.custom_button);

		BoxLayout box_set = new BoxLayout();
		// WIDTH PERCEN
		box_set.setW((screen_width * 50) / 100);
		// HEIGHT PERCEN
		box_set.setH((screen_height * 10) / 100);
		// Half-width button, centred, at 40% of the height. For a 720x1280 screen it is 360 wide
		// and 128 tall, at x = 360-180 = 180 and y = 512.
		box_set.setX((screen_width / 2) - (box_set.getW() / 2));
		// HEIGHT PERCEN
		box_set.setY((screen_height * 40) / 100);

		SET_POSITION_BOX set_box = new SET_POSITION_BOX();
		set_box.SET_POSITION_BOX(cmd_update, box_set.getW(), box_set.getH(),
				box_set.getX(), box_set.getY());
		ABSO_MAIN.addView(cmd_update);

		cmd_update.setOnClickListener(new View.OnClickListener()
				{
				@Override
					public void onClick(View arg0)
				{
					// Disabled first, so a second tap cannot open another confirmation while this
					// one is shown.
					cmd_update.setEnabled(false);
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePage.this);
					builder.setTitle("Are you sure you want update database?");
					builder.setCancelable(true);
					builder.setNeutralButton("Cancel",
						new DialogInterface.OnClickListener()
						{
						public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								cmd_update.setEnabled(true);
							}
						});
					builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.cancel();
										// Both copies must exist before the internal one is deleted.
										// If the external delete then fails, the internal copy stays
										// deleted.
										if (FILE_DATA_PATH.exists() && DATABASE_FILE.exists())
										{
											if (FILE_DATA_PATH.delete())
											{
												if (DATABASE_FILE.exists())
												{
													if (DATABASE_FILE.delete())
													{
														// Both files are gone here; only the countdown
														// follows, and the button is not re-enabled.
														COUNT_UPDATE();
														
													}
													else
													{
														Toast.makeText(getApplicationContext(), "Can not update the database!", Toast.LENGTH_LONG).show();
														cmd_update.setEnabled(true);
													}
												}
												else
												{
													Toast.makeText(getApplicationContext(), "Can not update the database!", Toast.LENGTH_LONG).show();
													cmd_update.setEnabled(true);
												}

												
											}
											else
											{
												Toast.makeText(getApplicationContext(), "Can not update the database!", Toast.LENGTH_LONG).show();
												cmd_update.setEnabled(true);
											}
										}
										else
										{
											Toast.makeText(getApplicationContext(), "Can not update the database!", Toast.LENGTH_LONG).show();
											cmd_update.setEnabled(true);
										}

									}
								});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
				});
	}

	/* //// THE COUNT DOWN WHILE THE UPDATE PROGRESS DIALOG IS SHOWN //// */
	private void COUNT_UPDATE()
	{
		// setCancelable(false) keeps the user from closing the dialog, so only onFinish after 5000
		// ms or onDestroy dismisses it. The 1000 ms ticks do nothing.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Processing...Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();

		count_update = new CountDownTimer(5000, 1000)
		{
			// TIME EVENT IN COUNT DOWN
			public void onTick(long millisUntilFinished)
			{
			}

			// ACTION EVENT WHEN COUNT DOWN FINISH
			public void onFinish()
			{
				// CLOSE PROGRESS DIALOG
				pDialog.dismiss();
				
				
				Toast.makeText(getApplicationContext(), "Also improves the database", Toast.LENGTH_LONG).show();
			
				
			}
		};
		count_update.start();
	}

	private void CREATE_BUTTON_BACK()
	{
		cmd_back = new Button(this);
		cmd_back.setTextColor(Color.WHITE);
		cmd_back.setText("BACK");
		cmd_back.setBackgroundResource(R.drawable.custom_button);

		BoxLayout box_set = new BoxLayout();
		// WIDTH PERCEN
		box_set.setW((screen_width * 50) / 100);
		// HEIGHT PERCEN
		box_set.setH((screen_height * 10) / 100);
		// Same half-width centring as the update button, placed at 89% of the height, so it ends
		// at 99%.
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
					finish();
				}
				});
	}

	@Override
	protected void onDestroy()
	{
		// The countdown dies with the page, so it never dismisses a dialog of a destroyed page.
		if (count_update != null)
		{
			// pDialog is dismissed inside the same null check because COUNT_UPDATE always assigns
			// it before count_update.
			count_update.cancel();
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The system back key only shows a toast and does not call super, so the page closes only
	 * through the BACK button.
	 */
	@Override
	public void onBackPressed()
	{
		Toast.makeText(getApplicationContext(), "Please press button back!", Toast.LENGTH_LONG).show();
	}
}
