package q3k.app.game.helibattle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import q3k.app.game.helibattle.com.GameConfig;
import q3k.app.game.helibattle.object.EnemyHelicopter;
import q3k.app.game.helibattle.view.GameBaseView;

/**
 * Opens HeliBattle on Robolectric and plays it as a person would: buttons, the main looper's
 * clock, and a frame drawn every 100 ms as the device's display would draw the view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/** Every track lasts this long; the host plays nothing, it only keeps time. */
	static final int TRACK_MS = 3000;

	ActivityController<HeliBattle> controller;
	HeliBattle main;
	GameBaseView game;
	/** The texts the last frame showed. */
	final List<String> shown = new ArrayList<>();
	private final Bitmap screen = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);

	@Before
	public void openMainScreen() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		GameConfig.GO_SETTING = false;
		controller = Robolectric.buildActivity(HeliBattle.class).setup();
		main = controller.get();
		game = main.findViewById(R.id.game);
		GameConfig.GAME_MODE = 1;
		GameConfig.ACTIVE_VIBRATOR = true;
		GameConfig.BACKGROUND_TYPE = 0;
	}

	void click(int id) {
		main.findViewById(id).performClick();
	}

	void touch(int id) {
		View v = main.findViewById(id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
	}

	/** Lets ms pass, drawing a frame every 100 ms. */
	void run(int ms) {
		for (int t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			frame();
		}
	}

	void frame() {
		shown.clear();
		game.draw(new Canvas(screen) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				shown.add(text);
			}
		});
	}

	/** Starts a game and waits through the start and change_stage tracks until play begins. */
	void play() {
		click(R.id.btn_start);
		run(2 * TRACK_MS + 100);
	}

	/** Stops the enemy spawners, so that only the enemies a test places are in play. */
	void calm() {
		game.ehhandler.removeCallbacksAndMessages(null);
		game.ethandler.removeCallbacksAndMessages(null);
	}

	/** An enemy helicopter at a cell, added as EnemyHeliCreateRunnable adds one, but not moving. */
	EnemyHelicopter enemyAt(int cx, int cy) {
		EnemyHelicopter e = new EnemyHelicopter(game, main, this.<Integer>field("density"), game.game_stage, game.game_level, cx, cy, 3000);
		e.setOnGameControlListener(game);
		game.ehcab.add(e);
		return e;
	}

	/**
	 * A frame marks the hits; the game scores them once a shot is 300 ms old on the wall clock,
	 * and the next frame shows the score.
	 */
	void scoreHits() throws InterruptedException {
		frame();
		Thread.sleep(310);
		frame();
		frame();
	}

	@SuppressWarnings("unchecked")
	<T> T field(String name) {
		try {
			Field f = GameBaseView.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
