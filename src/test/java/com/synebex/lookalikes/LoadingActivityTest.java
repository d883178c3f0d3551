/*
 * Tests the home screen's paths into a game against the level server. The cases are a New Game
 * load, a load over a database left with an older schema, a cached picture that cannot be decoded,
 * Continue after leaving a game partway through, and a saved level that the server fails to
 * provide, where Retry asks again. Each finished load is checked through App's level buffer or the
 * intent the home screen starts.
 */
package com.synebex.lookalikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	@Before
	public void setUp() throws Exception {
		Play.start();
	}

	@Test
	public void newGameReachesGameWithFiveLoadedChanges() throws Exception {
		ActivityController<LoadingActivity> home = Robolectric.buildActivity(LoadingActivity.class).setup();
		home.get().findViewById(R.id.homePlayNewGameButton).performClick();
		// The loading layout must show before the game screen opens.
		Play.idleUntil(() -> home.get().findViewById(R.id.homeLoadingLayout).getVisibility() == View.VISIBLE);

		Intent game = Play.startedBy(home.get());
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra(App.Extras.GAME_START, false));
		Level level = App.getLevelBuffer();
		assertEquals(5, level.changes.size());
		assertNotNull(level.drawable);
		for (int i = 0; i < 5; i++)
			assertNotNull(level.drawables[i]);
	}

	@Test
	public void newGameAfterAnUpdateOverAnOlderDatabase() throws Exception {
		// Creates a version-1 lookalikes.db with levels and changes tables before any game runs,
		// so the new game has to open App's database over it.
		File path = RuntimeEnvironment.getApplication().getDatabasePath("lookalikes.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("CREATE TABLE levels (level_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		old.execSQL("CREATE TABLE changes (change_id INTEGER PRIMARY KEY AUTOINCREMENT, level_id INTEGER,"
				+ " name TEXT, x INTEGER, y INTEGER, w INTEGER, h INTEGER, data BLOB)");
		old.setVersion(1);
		old.close();

		Play.newGame();
		assertEquals(5, App.getLevelBuffer().changes.size());
	}

	@Test
	public void corruptCachedPictureIsFetchedAgain() throws Exception {
		// As on a phone, a picture that can't be decoded gives no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Files named garden and harbor in app storage hold text instead of a picture, and the
		// loaded level must still end up with a bitmap.
		for (String name : new String[] { "garden", "harbor" })
			try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
				out.write("not a picture".getBytes());
			}
		Play.newGame();
		assertNotNull(App.getLevelBuffer().drawable.getBitmap());
	}

	@Test
	public void continueBringsBackTheSavedLevel() throws Exception {
		ActivityController<GameActivity> game = Play.newGame();
		Level level = App.getLevelBuffer();
		List<Long> ids = new ArrayList<>();
		for (Level.Change c : level.changes)
			ids.add(c.ID);
		View circle = game.get().findViewById(R.id.levelViewLEFT).findViewWithTag(2);
		// Touches the change with index 2, then leaves the game so that onPause saves it.
		circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Play.idleUntil(() -> level.changes.get(2).found);
		game.pause().stop().destroy();
		// One colon-terminated flag per change, with only index 2 true.
		assertEquals("false:false:true:false:false:", App.game_save.getString(App.Extras.GAME_CHANGES_FOUND, null));

		ActivityController<LoadingActivity> home = Robolectric.buildActivity(LoadingActivity.class).setup();
		View resume = home.get().findViewById(R.id.homeContinueButton);
		assertEquals(View.VISIBLE, resume.getVisibility());
		resume.performClick();
		Intent intent = Play.startedBy(home.get());
		assertTrue(intent.getBooleanExtra(App.Extras.GAME_CONTINUE, false));

		Play.showGame(intent);
		Level back = App.getLevelBuffer();
		assertEquals(level.ID, back.ID);
		for (Level.Change c : back.changes)
			assertEquals(c.name, ids.get(2) == c.ID, c.found);
		assertEquals(5, back.changes.size());
		for (Level.Change c : back.changes)
			assertTrue(ids.contains(c.ID));
	}

	@Test
	public void missingLevelShowsNoInternetAndRetryAsksAgain() throws Exception {
		// A save at level 2 whose level ID 99 and name are expected to fail on the server with the
		// internet error.
		App.game_save.edit().putInt(App.Extras.GAME_LEVEL, 2).putLong(App.Extras.GAME_LEVEL_ID, 99)
				.putString(App.Extras.GAME_LEVEL_NAME, "nowhere")
				.putString(App.Extras.GAME_CHANGE_IDS, "1:2:3:4:5:")
				.putString(App.Extras.GAME_CHANGE_NAMES, "a:b:c:d:e:")
				.putString(App.Extras.GAME_CHANGES_FOUND, "false:false:false:false:false:").commit();
		ActivityController<LoadingActivity> home = Robolectric.buildActivity(LoadingActivity.class).setup();
		View retry = home.get().findViewById(R.id.homeRetryLayout);
		home.get().findViewById(R.id.homeContinueButton).performClick();
		Play.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("Couldn't get a level. Do you have internet?",
				((TextView) home.get().findViewById(R.id.homeRetryText)).getText().toString());

		home.get().findViewById(R.id.homeRetryButton).performClick();
		// Two internet failures: one from the first Continue and one from the Retry.
		Play.idleUntil(() -> failures() == 2);
		assertEquals(View.VISIBLE, retry.getVisibility());
	}

	// App's level results that were failures to get the level from the server
	private static long failures() {
		// Counts every broadcast Robolectric recorded for the application that carries the
		// internet error code.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getIntExtra(App.Extras.LEVEL_ERROR_CODE, 0) == Level.ERROR_INTERNET).count();
	}
}
