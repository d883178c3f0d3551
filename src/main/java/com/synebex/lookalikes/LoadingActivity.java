/*
 * Shows the home screen. New Game or Continue builds a load request, broadcasts App.iLoading and
 * asks App to preload the level, then follows App's level and progress broadcasts. A result of
 * PRELOAD shows the progress bar, NEW or CONTINUE opens the game screen, and any other value shows
 * an error with Retry, which resends the last request. Continue builds its request from the saved
 * game, and continueGame builds the game screen's starting values from the same save.
 */
package com.synebex.lookalikes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/*
 * The home screen: starts a new game or continues the saved one, showing the
 * level loading progress until the game screen opens.
 */
public class LoadingActivity extends Activity {
	/**
	 * The saved string entries that are copied into a Continue request; the level ID is a long and
	 * is copied on its own.
	 */
	private static final String[] SAVED_STRINGS = { App.Extras.GAME_LEVEL_NAME,
			App.Extras.GAME_CHANGE_IDS, App.Extras.GAME_CHANGE_NAMES,
			App.Extras.GAME_CHANGES_FOUND };

	private LoadingReceiver mReceiver;
	private View mContinue;
	private View mLoading;
	private ProgressBar mProgress;
	private TextView mStatus;
	private View mRetry;
	private TextView mRetryMsg;

	// The last load asked for, which Retry asks for again
	private Intent mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		mContinue = findViewById(R.id.homeContinueButton);
		mLoading = findViewById(R.id.homeLoadingLayout);
		mProgress = (ProgressBar) findViewById(R.id.homeLoadProgress);
		mStatus = (TextView) findViewById(R.id.homeLoadStatus);
		mRetry = findViewById(R.id.homeRetryLayout);
		mRetryMsg = (TextView) findViewById(R.id.homeRetryText);

		findViewById(R.id.homePlayNewGameButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newGame = new Intent(App.ACTION_GAME);
				newGame.putExtra(App.Extras.GAME_CONTINUE, false);
				load(newGame);
			}
		});
		mContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent saved = new Intent(App.ACTION_GAME);
				saved.putExtra(App.Extras.GAME_CONTINUE, true);
				// Uses -1 when no level ID was saved.
				saved.putExtra(App.Extras.GAME_LEVEL_ID, App.game_save.getLong(App.Extras.GAME_LEVEL_ID, -1));
				for (String key : SAVED_STRINGS)
					saved.putExtra(key, App.game_save.getString(key, null));
				load(saved);
			}
		});
		findViewById(R.id.homeRetryButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(mLoad);
			}
		});

		mReceiver = new LoadingReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both filters go to one receiver that is registered only while the screen is visible, so
		// a result arriving after onStop is not shown.
		registerReceiver(mReceiver, App.Receiver.level);
		registerReceiver(mReceiver, App.Receiver.progress);

		// Each return to the home screen starts with the loading and retry layouts hidden.
		// Continue appears only when the save holds a level number.
		mLoading.setVisibility(View.GONE);
		mRetry.setVisibility(View.GONE);
		mContinue.setVisibility(App.game_save.contains(App.Extras.GAME_LEVEL) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mReceiver);
	}

	private void load(Intent start) {
		mLoad = start;
		// Switches to the loading layout
		sendBroadcast(App.iLoading);
		App.PreLoadLevel(start);
	}

	/**
	 * Reads the saved totals with the same defaults that GameActivity uses for a new game: level
	 * 1, score 0, five hints and the full clock.
	 */
	private Intent continueGame() {
		Intent game = new Intent(this, GameActivity.class);
		game.setAction(App.ACTION_GAME);
		game.putExtra(App.Extras.GAME_CONTINUE, true);
		game.putExtra(App.Extras.GAME_SCORE, App.game_save.getInt(App.Extras.GAME_SCORE, 0));
		game.putExtra(App.Extras.GAME_LEVEL, App.game_save.getInt(App.Extras.GAME_LEVEL, 1));
		game.putExtra(App.Extras.GAME_HINTS, App.game_save.getInt(App.Extras.GAME_HINTS, 5));
		game.putExtra(App.Extras.GAME_TIME, App.game_save.getLong(App.Extras.GAME_TIME, TimerView.TIME_START));
		return game;
	}

	private class LoadingReceiver extends App.Receiver {
		@Override
		protected void receiveLevelBroadcast(Context context, Intent intent) {
			// Both layouts are hidden first, so each result shows only its own layout.
			mLoading.setVisibility(View.GONE);
			mRetry.setVisibility(View.GONE);

			// A missing LEVEL_READY counts as Level.ERROR and falls to the error branch.
			switch (intent.getIntExtra(App.Extras.LEVEL_READY, Level.ERROR)) {
			case Level.PRELOAD:
				mLoading.setVisibility(View.VISIBLE);
				mProgress.setProgress(0);
				break;
			case Level.NEW:
				startActivity(App.iNewLevel);
				break;
			case Level.CONTINUE:
				startActivity(continueGame());
				break;
			default:
				String error = "Couldn't get a level for some reason.";
				// Error codes other than the internet and memory codes keep the generic message.
				switch (intent.getIntExtra(App.Extras.LEVEL_ERROR_CODE, Level.ERROR)) {
				case Level.ERROR_INTERNET:
					error = getString(R.string.levelLoadErrorMsgInternet);
					break;
				case Level.ERROR_MEMORY:
					error = getString(R.string.levelLoadErrorMsgMemory);
					break;
				}
				mRetryMsg.setText(error);
				mRetry.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		protected void receiveProgressBroadcast(int progress, String status, Intent intent) {
			mProgress.setProgress(progress);
			// A null status keeps the previous text.
			if (status != null)
				mStatus.setText(status);
		}
	}
}
