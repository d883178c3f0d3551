package com.synebex.lookalikes;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/*
 * Test support: runs the stand-in level server (stubs/server on 127.0.0.1:80, which
 * stubs/hosts names levels.example and assets.example), sets Robolectric's clock to
 * the real date, waits for the game's background work and starts games as the
 * home screen does.
 */
final class Play {
	private static Process server;

	static synchronized void start() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		if (server != null || serving())
			return;
		server = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", "127.0.0.1",
				"--directory", "stubs/server").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !serving(); i++)
			Thread.sleep(100);
	}

	private static boolean serving() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// Runs the main looper until the condition holds, for at most 20 s
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				shadowOf(getMainLooper()).idle();
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	// New Game on the home screen, then the game screen it opens, once its level shows
	static ActivityController<GameActivity> newGame() throws InterruptedException {
		ActivityController<LoadingActivity> home = Robolectric.buildActivity(LoadingActivity.class).setup();
		home.get().findViewById(R.id.homePlayNewGameButton).performClick();
		return showGame(startedBy(home.get()));
	}

	static Intent startedBy(LoadingActivity home) throws InterruptedException {
		ShadowActivity shadow = shadowOf(home);
		idleUntil(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	static ActivityController<GameActivity> showGame(Intent intent) throws InterruptedException {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
		waitShown(game.get());
		return game;
	}

	// Waits until both views show App's level, and then for the views' last messages
	static void waitShown(GameActivity game) throws InterruptedException {
		idleUntil(() -> shows(game, R.id.levelViewLEFT) && shows(game, R.id.levelViewRIGHT));
	}

	private static boolean shows(GameActivity game, int view) {
		LevelView side = (LevelView) game.findViewById(view);
		Level level = App.getLevelBuffer();
		return level != null && level.drawable != null
				&& ((ImageView) side.getChildAt(0)).getDrawable() == level.drawable;
	}
}
