/*
 * Runs one game screen. It takes the level number, score, hints and time from its starting intent,
 * shows App's buffered level once both level views are laid out, and starts the timer when the
 * views report their pictures are set. Found changes arrive as game broadcasts or as hint gifts,
 * and all of them go through changeFound. When every change is found, levelComplete drops the
 * saved level, asks App to preload the next one and opens the bonus screen, whose result
 * onActivityResult uses to move on. When TimerView reports the time is up, outOfTime ends the
 * game. The playing, inFront and gameOver flags decide, across these steps, when the timer runs,
 * when touches count and when the game is saved.
 */
package com.synebex.lookalikes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

public class GameActivity extends Activity {
	// Saved entries that belong to the level in play; App writes them for the next level
	private static final String[] LEVEL_KEYS = { App.Extras.GAME_LEVEL_ID,
			App.Extras.GAME_LEVEL_NAME, App.Extras.GAME_CHANGE_IDS,
			App.Extras.GAME_CHANGE_NAMES, App.Extras.GAME_CHANGES_FOUND };

	private TimerView mTimer;
	private Button mHint;
	private TextView mLevelText;
	private TextView mScore;
	private GameReceiver mReceiver;

	// The level in play, null while none is
	private Level level;
	private int levelNumber;
	private int score;
	private int hints;
	/**
	 * True from the views' VIEW_DONE message until the level is complete or the time runs out;
	 * misses, hints and found changes count only while it is set.
	 */
	private boolean playing;
	/**
	 * Set between onResume and onPause, so a level that finishes showing while the screen is in
	 * the background does not start the timer.
	 */
	private boolean inFront;
	/**
	 * Once set, onPause no longer saves and VIEW_DONE no longer restarts play, so the save that
	 * outOfTime cleared stays empty.
	 */
	private boolean gameOver;

	// A touch on a picture that no unfound change takes is a miss
	private final View.OnTouchListener missTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (playing && event.getAction() == MotionEvent.ACTION_DOWN)
				mTimer.Missed();
			// Returning true consumes every touch on the picture, including those that arrive
			// while not playing.
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The level views report to their handler as soon as they are laid out
		LevelView.setHandler(new LevelViewHandler());
		setContentView(R.layout.main);
		TimerView.setHandler(new TimerViewHandler());

		mTimer = (TimerView) findViewById(R.id.spyTimer);
		mHint = (Button) findViewById(R.id.hintButton);
		mLevelText = (TextView) findViewById(R.id.levelText);
		mScore = (TextView) findViewById(R.id.scoreDigits);
		findViewById(R.id.levelViewLEFT).setOnTouchListener(missTouch);
		findViewById(R.id.levelViewRIGHT).setOnTouchListener(missTouch);
		mHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useHint();
			}
		});

		// A new game (App.iNewLevel) has none of these, so it starts from the defaults
		Intent intent = getIntent();
		// The defaults are level 1, score 0, five hints and the full clock; a continued game
		// passes the saved values that LoadingActivity.continueGame reads.
		levelNumber = intent.getIntExtra(App.Extras.GAME_LEVEL, 1);
		score = intent.getIntExtra(App.Extras.GAME_SCORE, 0);
		hints = intent.getIntExtra(App.Extras.GAME_HINTS, 5);
		mTimer.setTime(intent.getLongExtra(App.Extras.GAME_TIME, TimerView.TIME_START));

		((TextView) findViewById(R.id.highDigits)).setText(String.format("%,d",
				App.settings.getInt(App.SETTINGS_HIGHSCORE, 0)));
		showStatus();

		// The receiver is only built here; onStart registers it and onStop unregisters it, so
		// found-change broadcasts reach the activity only while it is visible.
		mReceiver = new GameReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(mReceiver, App.Receiver.game);
	}

	@Override
	protected void onResume() {
		super.onResume();
		inFront = true;
		if (playing)
			mTimer.Start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		inFront = false;
		// The timer stops before saving so that the TimeLeft written by saveGame is the time the
		// player resumes with.
		mTimer.Stop();
		if (!gameOver)
			saveGame();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The bonus screen's result carries the bonus whether or not the next level is ready
		if (data != null)
			score += data.getIntExtra(App.Extras.LEVEL_BONUS, 0);
		// The level number advances and the timer resets even when the result is not OK, although
		// the activity then finishes.
		levelNumber++;
		mTimer.Reset();
		showStatus();

		// The next level goes to the views directly because LevelViewHandler takes the buffer only
		// once, on the first layout.
		if (resultCode == RESULT_OK) {
			level = App.getLevelBuffer();
			LevelView.setLevel(level);
		} else
			finish();
	}

	/**
	 * Score uses grouping separators, so 8250 shows as 8,250; this is called after each change to
	 * these three fields.
	 */
	private void showStatus() {
		mLevelText.setText(String.format("%d", levelNumber));
		mScore.setText(String.format("%,d", score));
		mHint.setText(String.format("Hint %d", hints));
	}

	/**
	 * Always writes the running totals, and writes the level only while one is in play. Each
	 * change list becomes a colon-terminated string in level order, for example
	 * false:false:true:false:false: when only the third of five changes was found.
	 */
	private void saveGame() {
		SharedPreferences.Editor editor = App.game_save.edit();
		editor.putInt(App.Extras.GAME_SCORE, score);
		editor.putInt(App.Extras.GAME_LEVEL, levelNumber);
		editor.putInt(App.Extras.GAME_HINTS, hints);
		editor.putLong(App.Extras.GAME_TIME, mTimer.TimeLeft());
		// Between levelComplete and the next level, level is null, so a pause on the bonus screen
		// does not write the finished level back over the keys that were removed.
		if (level != null) {
			StringBuilder ids = new StringBuilder();
			StringBuilder names = new StringBuilder();
			StringBuilder found = new StringBuilder();
			for (Level.Change c : level.changes) {
				ids.append(c.ID).append(":");
				names.append(c.name).append(":");
				found.append(c.found).append(":");
			}
			editor.putLong(App.Extras.GAME_LEVEL_ID, level.ID);
			editor.putString(App.Extras.GAME_LEVEL_NAME, level.name);
			editor.putString(App.Extras.GAME_CHANGE_IDS, ids.toString());
			editor.putString(App.Extras.GAME_CHANGE_NAMES, names.toString());
			editor.putString(App.Extras.GAME_CHANGES_FOUND, found.toString());
		}
		editor.commit();
	}

	/**
	 * Gives away the lowest-index change that is still unfound: the view shows it, one hint is
	 * spent, and changeFound records it, which can complete the level.
	 */
	private void useHint() {
		if (hints <= 0 || !playing)
			return;
		for (int i = 0; i < 5; i++) {
			if (!level.changes.get(i).found) {
				LevelView.GiftChange(i);
				hints--;
				showStatus();
				changeFound(i);
				return;
			}
		}
	}

	/**
	 * Marks change i as found. The whole list is walked on each call, and the level completes only
	 * when no change is left unfound.
	 */
	private void changeFound(int i) {
		// A gifted change can still be touched, and counts once
		if (!playing || level.changes.get(i).found)
			return;
		level.changes.get(i).found = true;
		for (Level.Change c : level.changes) {
			if (!c.found)
				return;
		}
		levelComplete();
	}

	/**
	 * Stops the clock first so that TimeLeft is fixed for the bonus screen, which receives the
	 * level number, the hints and the time left.
	 */
	private void levelComplete() {
		playing = false;
		mTimer.Stop();

		// The finished level is no longer saved; App saves the next one once it loads
		SharedPreferences.Editor editor = App.game_save.edit();
		for (String key : LEVEL_KEYS)
			editor.remove(key);
		editor.commit();

		Intent next = new Intent(App.ACTION_GAME);
		next.putExtra(App.Extras.GAME_CONTINUE, true);
		// The preload request names the finished level by its ID as a continuation.
		next.putExtra(App.Extras.GAME_LEVEL_ID, level.ID);
		App.PreLoadLevel(next);
		// Cleared after its ID has been used, so saveGame stores only the totals while the bonus
		// screen is open.
		level = null;

		Intent bonus = new Intent(this, LevelBonusActivity.class);
		bonus.setAction(App.ACTION_LEVEL);
		bonus.putExtra(App.Extras.LEVEL_BONUS, true);
		bonus.putExtra(App.Extras.GAME_LEVEL, levelNumber);
		bonus.putExtra(App.Extras.GAME_HINTS, hints);
		bonus.putExtra(App.Extras.GAME_TIME, mTimer.TimeLeft());
		startActivityForResult(bonus, 0);
	}

	/**
	 * Reveals each unfound change and records the score if it beats the high score. It then
	 * empties the whole save, which hides Continue on the home screen because that button needs a
	 * saved level number.
	 */
	private void outOfTime() {
		playing = false;
		gameOver = true;
		for (int i = 0; i < 5; i++) {
			if (!level.changes.get(i).found)
				LevelView.changeNotFound(i);
		}

		// The comparison is strictly greater, so equalling the high score shows no alert.
		boolean highScore = score > App.settings.getInt(App.SETTINGS_HIGHSCORE, 0);
		if (highScore)
			App.settings.edit().putInt(App.SETTINGS_HIGHSCORE, score).commit();
		App.game_save.edit().clear().commit();

		View over = getLayoutInflater().inflate(R.layout.gameover, null);
		((TextView) over.findViewById(R.id.gameoverHighScore)).setText(String.format("%,d", score));
		over.findViewById(R.id.gameoverHighScoreAlert).setVisibility(highScore ? View.VISIBLE : View.GONE);
		// Back to the home screen, where New Game starts one
		over.findViewById(R.id.gameoverNewGameButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// addContentView lays the overlay over the existing layout instead of replacing it.
		addContentView(over, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/*
	 * Takes the level views' messages: once both are laid out the level shows,
	 * and once its pictures are set the timer runs.
	 */
	class LevelViewHandler extends Handler {
		/**
		 * Indexed by the reporting view's number in arg1, either LevelView.VIEW_LEFT or
		 * LevelView.VIEW_RIGHT.
		 */
		private final boolean[] ready = new boolean[2];
		/**
		 * Makes the level load from the buffer only once, even if a view reports ready again
		 * later.
		 */
		private boolean shown;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LevelView.VIEW_READY:
				ready[msg.arg1] = true;
				if (!shown && ready[LevelView.VIEW_LEFT] && ready[LevelView.VIEW_RIGHT]) {
					shown = true;
					level = App.getLevelBuffer();
					LevelView.setLevel(level);
				}
				break;
			case LevelView.VIEW_DONE:
				// VIEW_DONE is ignored when there is no level or after game over; if the activity
				// is not in front, onResume starts the timer instead.
				if (level != null && !gameOver) {
					playing = true;
					if (inFront)
						mTimer.Start();
				}
				break;
			}
		}
	}

	// TimerView's only message: the time ran out
	class TimerViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			outOfTime();
		}
	}

	private class GameReceiver extends App.Receiver {
		@Override
		protected void receiveGameBroadcast(Context context, Intent intent) {
			// Only broadcasts flagged with CHANGE_FOUND count; the index names the change in level
			// order.
			if (intent.getBooleanExtra(App.Extras.CHANGE_FOUND, false))
				changeFound(intent.getIntExtra(App.Extras.CHANGE_FOUND_INDEX, 0));
		}
	}
}
