/*
 * Tests the game screen under Robolectric against a level loaded through the home screen's New
 * Game. Each test keeps the buffered level to read its change flags and touches the change
 * circles, which LevelView tags with their index. The main looper is advanced by hand with idle,
 * idleFor or Play.idleUntil, so timer and handler messages run only when a test lets them. The
 * cases cover found changes, misses and the timer pausing, hints, the round trip through the bonus
 * screen, and running out of time.
 */
package com.synebex.lookalikes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<GameActivity> game;
	private Level level;

	@Before
	public void setUp() throws Exception {
		Play.start();
		game = Play.newGame();
		level = App.getLevelBuffer();
	}

	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private View circle(int i) {
		return game.get().findViewById(R.id.levelViewLEFT).findViewWithTag(i);
	}

	private TimerView timer() {
		return (TimerView) game.get().findViewById(R.id.spyTimer);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void touchingAChangeMarksItFound() throws Exception {
		touch(circle(3));
		Play.idleUntil(() -> level.changes.get(3).found);
		assertNotNull(((ImageView) circle(3)).getDrawable());
		assertFalse(level.changes.get(0).found);
	}

	@Test
	public void missCostsThreeSecondsAndTheTimerStopsOutOfFront() throws Exception {
		// Ten seconds of running clock must come off the full time before the miss.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		long left = timer().TimeLeft();
		assertTrue(left < TimerView.TIME_START);
		touch(game.get().findViewById(R.id.levelViewRIGHT));
		// The miss takes effect at once, with no idle.
		assertEquals(left - 3000, timer().TimeLeft());

		game.pause();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		// While paused, the clock does not move.
		assertEquals(left - 3000, timer().TimeLeft());
		game.resume();

		// With three seconds or less left, a miss ends the game
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(left - 5500));
		touch(game.get().findViewById(R.id.levelViewRIGHT));
		assertNotNull(game.get().findViewById(R.id.gameoverNewGameButton));
	}

	@Test
	public void hintGivesAwayTheFirstUnfoundChange() throws Exception {
		touch(circle(0));
		Play.idleUntil(() -> level.changes.get(0).found);
		game.get().findViewById(R.id.hintButton).performClick();
		assertTrue(level.changes.get(1).found);
		assertFalse(level.changes.get(2).found);
		// Five starting hints less the one just used.
		assertEquals("Hint 4", text(game.get(), R.id.hintButton));
		assertNotNull(((ImageView) circle(1)).getDrawable());
	}

	@Test
	public void noHintsLeftDoesNothing() throws Exception {
		// A second game screen on the same buffered level, started with zero hints.
		game = Play.showGame(new Intent(App.iNewLevel).putExtra(App.Extras.GAME_HINTS, 0));
		game.get().findViewById(R.id.hintButton).performClick();
		for (Level.Change c : level.changes)
			assertFalse(c.found);
	}

	@Test
	public void completedLevelGoesToBonusAndBack() throws Exception {
		// Each touch is idled so that its found-change broadcast is handled before the next touch.
		for (int i = 0; i < 5; i++) {
			touch(circle(i));
			shadowOf(getMainLooper()).idle();
		}
		ShadowActivity shadow = shadowOf(game.get());
		Play.idleUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent bonus = shadow.getNextStartedActivity();
		assertEquals(LevelBonusActivity.class.getName(), bonus.getComponent().getClassName());
		assertEquals(App.ACTION_LEVEL, bonus.getAction());
		assertTrue(bonus.getBooleanExtra(App.Extras.LEVEL_BONUS, false));
		assertEquals(1, bonus.getIntExtra(App.Extras.GAME_LEVEL, 0));
		assertEquals(5, bonus.getIntExtra(App.Extras.GAME_HINTS, 0));
		// No idleFor ran, so the stopped clock still shows the full time.
		assertEquals(TimerView.TIME_START, bonus.getLongExtra(App.Extras.GAME_TIME, 0));

		ActivityController<LevelBonusActivity> screen = Robolectric.buildActivity(LevelBonusActivity.class, bonus).setup();
		ImageButton play = (ImageButton) screen.get().findViewById(R.id.levelButtonPlay);
		Play.idleUntil(() -> play.getVisibility() == View.VISIBLE);
		play.performClick();
		ShadowActivity result = shadowOf(screen.get());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// Feeds the bonus screen's result back, which runs onActivityResult.
		shadow.receiveResult(bonus, result.getResultCode(), result.getResultIntent());

		Level next = App.getLevelBuffer();
		assertNotEquals(level.ID, next.ID);
		assertEquals("2", text(game.get(), R.id.levelText));
		// The score was 0, so it is now only the bonus for level 1 with five hints and the full
		// time left.
		assertEquals("8,250", text(game.get(), R.id.scoreDigits));
		assertEquals(TimerView.TIME_START, timer().TimeLeft());
		// App saved the next level for the home screen's Continue
		assertEquals(next.ID, App.game_save.getLong(App.Extras.GAME_LEVEL_ID, -1));
		Play.waitShown(game.get());
		// Once the new views report done, the clock runs again.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(timer().TimeLeft() < TimerView.TIME_START);
	}

	@Test
	public void timeOutShowsGameOverAndKeepsTheHighScore() throws Exception {
		// A starting score of 500, which the test expects to beat the stored high score.
		game = Play.showGame(new Intent(App.iNewLevel).putExtra(App.Extras.GAME_SCORE, 500));
		touch(circle(4));
		Play.idleUntil(() -> level.changes.get(4).found);
		// Ninety-one seconds is expected to use up the whole clock.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(91));

		ShapeDrawable missed = (ShapeDrawable) ((ImageView) circle(0)).getDrawable();
		// OR-ing with 0xff000000 sets the alpha byte, so only the color is compared.
		assertEquals(LevelView.COLOR_RED, missed.getPaint().getColor() | 0xff000000);
		assertEquals("500", text(game.get(), R.id.gameoverHighScore));
		assertEquals(View.VISIBLE, game.get().findViewById(R.id.gameoverHighScoreAlert).getVisibility());
		assertEquals(500, App.settings.getInt(App.SETTINGS_HIGHSCORE, 0));
		assertTrue(App.game_save.getAll().isEmpty());
		// A pause after game over must not write the save back.
		game.pause();
		assertTrue(App.game_save.getAll().isEmpty());

		game.get().findViewById(R.id.gameoverNewGameButton).performClick();
		assertTrue(game.get().isFinishing());
	}
}
