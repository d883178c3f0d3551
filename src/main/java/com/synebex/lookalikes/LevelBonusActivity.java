/*
 * Shows the bonus earned for a finished level and waits for the next level to load before the
 * player may continue. onResume reads the level, hints left and time left from the starting
 * intent, scales both bonuses by a level multiplier and sets their sum as a first-user result. The
 * inner receiver is registered in onStart and unregistered in onStop, and it switches between the
 * loading, continue and retry layouts as level and progress broadcasts arrive. Continue re-sends
 * the bonus as RESULT_OK and finishes; retry asks App to preload again.
 */
package com.synebex.lookalikes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LevelBonusActivity extends Activity {
	private static final String TAG = "[Look-a-Likes]";
	/**
	 * Static, so the last computed bonus stays readable after this activity is gone.
	 */
	public static int CalculatedBonus;

	// Action taken for continue loading dialog
	private final View.OnClickListener retryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			retryLoading();
		}
	};

	// Bonus calculation values
	private final static float bonusPerMS = 1f / 36f; // = 1000/36000ms
	private final static float bonusPerHint = 1000f;
	/**
	 * Both bonus methods read this, so it must be set in onResume before they run.
	 */
	private static float levelMultiplier;

	// Level specific activity (the dialog for the level that was completed)
	private LevelBonusReceiver mReceiver;
	private TextView levelText;
	private TextView timeBonus;
	private TextView hintBonus;
	private ImageButton mContinue;

	// Elements for the progress layout
	private View mLoading;
	private ProgressBar mProgress;
	private TextView mStatus;
	private View mRetry;
	private TextView mRetryMsg;

	// So we don't have to recreate it
	private static Intent bonusIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level);

		levelText = (TextView) findViewById(R.id.levelBonusText);
		timeBonus = (TextView) findViewById(R.id.levelBonusTime);
		hintBonus = (TextView) findViewById(R.id.levelBonusHints);
		mContinue = (ImageButton) findViewById(R.id.levelButtonPlay);

		mLoading = findViewById(R.id.levelLayoutLoading);
		mProgress = (ProgressBar) findViewById(R.id.levelLoadingProgress);
		mStatus = (TextView) findViewById(R.id.levelLoadingText);
		mRetry = findViewById(R.id.levelLayoutRetry);
		findViewById(R.id.levelButtonRetry).setOnClickListener(retryClick);
		mRetryMsg = (TextView) findViewById(R.id.levelRetryText);

		mReceiver = new LevelBonusReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(mReceiver, App.Receiver.level);
		registerReceiver(mReceiver, App.Receiver.progress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// The bonus is computed only when started with the level action and the bonus flag;
		// missing extras default to level 1, five hints and the timer's start time.
		if (intent != null && intent.getAction().equals(App.ACTION_LEVEL)
				&& intent.getBooleanExtra(App.Extras.LEVEL_BONUS, false)) {
			int level = intent.getIntExtra(App.Extras.GAME_LEVEL, 1);
			int hints = intent.getIntExtra(App.Extras.GAME_HINTS, 5);
			long timeInMS = intent.getLongExtra(App.Extras.GAME_TIME, TimerView.TIME_START);

			// the higher the level, the better the bonus.
			// start at 1 and increase 10% per level
			levelMultiplier = 1 + (0.1f * level);

			// With level 3 the multiplier is 1.3, so 2 hints left give 2 × 1000 × 1.3 = 2,600
			// points.
			int bonusHint = bonusHints(hints);
			int bonusTime = bonusTime(timeInMS);

			levelText.setText(String.format("%d", level));
			hintBonus.setText(String.format("%,d", bonusHint));
			timeBonus.setText(String.format("%,d", bonusTime));

			// Setting the result now means the bonus reaches the caller even if the user leaves
			// without pressing continue; done() later replaces it with RESULT_OK.
			CalculatedBonus = bonusHint + bonusTime;

			bonusIntent = new Intent(App.ACTION_LEVEL);
			bonusIntent.putExtra(App.Extras.LEVEL_BONUS, CalculatedBonus);
			this.setResult(Activity.RESULT_FIRST_USER, bonusIntent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Adding 0.5 before the int cast rounds non-negative values to the nearest integer, e.g.
	 * 2,599.6 becomes 2,600.
	 */
	private int bonusHints(int hintsRemaining) {
		float fBonus = hintsRemaining * bonusPerHint * levelMultiplier;

		// Return the bonus as an int: rounding
		return (int) (fBonus + 0.5f);
	}

	/**
	 * At level 1 (multiplier 1.1), 36,000 ms left gives 36,000 / 36 × 1.1 = 1,100 points.
	 */
	private int bonusTime(long timeInMS) {
		// multiply time remaining by the bonus per MS (constant)
		float fBonus = timeInMS * bonusPerMS * levelMultiplier;

		// Return the bonus as an int: rounding
		return (int) (fBonus + 0.5f);
	}

	private void done() {
		this.setResult(Activity.RESULT_OK, bonusIntent);
		finish();
	}

	/**
	 * Broadcasts App.iLoading, then asks App to preload with a game intent flagged as a continue.
	 */
	private void retryLoading() {
		sendBroadcast(App.iLoading);

		Intent retry = new Intent(App.ACTION_GAME);
		retry.putExtra(App.Extras.GAME_CONTINUE, true);
		App.PreLoadLevel(retry);
	}

	private class LevelBonusReceiver extends App.Receiver {
		@Override
		protected void receiveLevelBroadcast(Context context, Intent intent) {
			// Hide the loading and retry layouts until the result is known
			mLoading.setVisibility(View.GONE);
			mRetry.setVisibility(View.GONE);

			// A missing ready extra defaults to ERROR and lands in the retry branch.
			int result = intent.getIntExtra(App.Extras.LEVEL_READY, Level.ERROR);

			switch (result) {
			case Level.PRELOAD:
				// Show the loading dialog
				mContinue.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
				mProgress.setIndeterminate(true);
				break;
			case Level.CONTINUE:
			case Level.NEW:
				// Continue gets its finishing listener only after a NEW or CONTINUE result.
				mContinue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						done();
					}
				});
				mContinue.setVisibility(View.VISIBLE);
				break;
			case Level.ERROR:
			default:
				int error_code = intent
						.getIntExtra(App.Extras.LEVEL_ERROR_CODE, Level.ERROR);

				// Create a message string based on the error code
				String error = "Couldn't get the next level for some reason.";
				// Codes other than internet or memory keep the generic message.
				switch (error_code) {
				case Level.ERROR_INTERNET:
					error = "Couldn't get a level. Do you have internet?";
					break;
				case Level.ERROR_MEMORY:
					error = "Couldn't load level. Your device is low on memory.";
					break;
				}

				mRetryMsg.setText(error);
				mContinue.setVisibility(View.GONE);
				mRetry.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		protected void receiveProgressBroadcast(int progress, String status,
				Intent intent) {
			// Progress up to 20 shows as indeterminate; above that the bar shows the actual value.
			mProgress.setIndeterminate(progress <= 20);
			mProgress.setProgress(progress);

			// A null status keeps the previous text.
			if (status != null)
				mStatus.setText(status);
		}
	}
}
