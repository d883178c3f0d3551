/*
 * Tests the bonus screen as GameActivity opens it after level 3, with two hints and 90 s left. The
 * screen follows App's level broadcasts: it shows loading until a preload succeeds and then shows
 * Play, while a failure shows Retry with a message chosen by error code. The preload helper asks
 * App for a continued level, either with no saved level or with a named level that the server
 * fails to provide.
 */
package com.synebex.lookalikes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LevelBonusActivityTest {
	private LevelBonusActivity bonus;

	@Before
	public void setUp() throws Exception {
		Play.start();
		// As GameActivity starts it after level 3, with 2 hints and 90 s left
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelBonusActivity.class);
		intent.setAction(App.ACTION_LEVEL);
		intent.putExtra(App.Extras.LEVEL_BONUS, true);
		intent.putExtra(App.Extras.GAME_LEVEL, 3);
		intent.putExtra(App.Extras.GAME_HINTS, 2);
		intent.putExtra(App.Extras.GAME_TIME, 90000L);
		bonus = Robolectric.buildActivity(LevelBonusActivity.class, intent).setup().get();
	}

	private String text(int id) {
		return ((TextView) bonus.findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return bonus.findViewById(id).getVisibility();
	}

	private static void preload(String savedLevel) {
		Intent next = new Intent(App.ACTION_GAME);
		next.putExtra(App.Extras.GAME_CONTINUE, true);
		if (savedLevel != null) {
			next.putExtra(App.Extras.GAME_LEVEL_NAME, savedLevel);
			next.putExtra(App.Extras.GAME_CHANGE_IDS, "1:2:3:4:5:");
			next.putExtra(App.Extras.GAME_CHANGE_NAMES, "a:b:c:d:e:");
			next.putExtra(App.Extras.GAME_CHANGES_FOUND, "false:false:false:false:false:");
		}
		App.PreLoadLevel(next);
	}

	@Test
	public void showsTheLevelAndItsBonuses() {
		assertEquals("3", text(R.id.levelBonusText));
		// 2,600 and 3,250 are the hint bonus and the time bonus for these inputs.
		assertEquals("2,600", text(R.id.levelBonusHints));
		assertEquals("3,250", text(R.id.levelBonusTime));
		assertEquals(View.VISIBLE, shown(R.id.levelLayoutLoading));
		assertEquals(View.GONE, shown(R.id.levelButtonPlay));
		assertEquals(View.GONE, shown(R.id.levelLayoutRetry));
	}

	@Test
	public void continueReturnsTheBonusOnceTheNextLevelLoaded() throws Exception {
		preload(null);
		Play.idleUntil(() -> shown(R.id.levelButtonPlay) == View.VISIBLE);
		bonus.findViewById(R.id.levelButtonPlay).performClick();
		ShadowActivity shadow = shadowOf(bonus);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The result carries the two bonuses summed: 2,600 + 3,250 = 5,850.
		assertEquals(5850, shadow.getResultIntent().getIntExtra(App.Extras.LEVEL_BONUS, 0));
	}

	@Test
	public void failedLoadShowsItsMessageAndRetryLoadsAgain() throws Exception {
		preload("nowhere");
		Play.idleUntil(() -> shown(R.id.levelLayoutRetry) == View.VISIBLE);
		assertEquals("Couldn't get a level. Do you have internet?", text(R.id.levelRetryText));

		// Results broadcast directly, in the form App sends them, first pick the memory message
		// and then, with no error code, the generic one.
		Intent failed = new Intent(App.ACTION_LEVEL).putExtra(App.Extras.LEVEL_READY, Level.ERROR);
		bonus.sendBroadcast(new Intent(failed).putExtra(App.Extras.LEVEL_ERROR_CODE, Level.ERROR_MEMORY));
		Play.idleUntil(() -> text(R.id.levelRetryText).contains("memory"));
		bonus.sendBroadcast(failed);
		Play.idleUntil(() -> text(R.id.levelRetryText).contains("some reason"));

		// After Retry loads again, Play appears and the retry layout goes.
		bonus.findViewById(R.id.levelButtonRetry).performClick();
		Play.idleUntil(() -> shown(R.id.levelButtonPlay) == View.VISIBLE);
		assertEquals(View.GONE, shown(R.id.levelLayoutRetry));
	}
}
