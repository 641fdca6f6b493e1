/*
 * Drives the main screen's buttons from GameTestBase: the cover, the layout chosen for each
 * screen, sound, Off and reset. It also follows the settings round trip and what pausing, Home and
 * destroying do to a game. Both GameConfig statics and SharedPreferences are checked, since they
 * carry the choices between activities.
 */
package q3k.app.game.helibattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import q3k.app.game.helibattle.com.GameConfig;

/** Jobs 2 and 9 to 13: the main screen's buttons, the settings and leaving. */
public class MainScreenTest extends GameTestBase {

	@Test
	public void tappingTheCoverOrItsButtonRemovesBoth() {
		ViewGroup middle = main.findViewById(R.id.middle_group);
		touch(R.id.btn_cover);
		assertNull(main.findViewById(R.id.cover));
		assertNull(main.findViewById(R.id.btn_cover));
		// Removing both views leaves one child in the middle group.
		assertEquals(1, middle.getChildCount());

		HeliBattle other = Robolectric.buildActivity(HeliBattle.class).setup().get();
		// A second screen shows that a raw DOWN on the cover itself, not just its button, removes
		// both.
		other.findViewById(R.id.cover).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNull(other.findViewById(R.id.cover));
		assertNull(other.findViewById(R.id.btn_cover));
	}

	@Test
	public void theLayoutIsPickedByTheScreen() {
		// Each pair is a set of screen qualifiers and the layout name the log should report for
		// it.
		String[][] screens = { { "w640dp-h360dp-xhdpi", "320" }, { "w400dp-h700dp-xxhdpi", "443" },
				{ "w1100dp-h700dp-mdpi", "s7" }, { "w240dp-h320dp-ldpi", "qvga" } };
		for (String[] screen : screens) {
			// The qualifiers must be set before the build so that resources resolve for that
			// screen.
			RuntimeEnvironment.setQualifiers(screen[0]);
			ShadowLog.clear();
			HeliBattle shown = Robolectric.buildActivity(HeliBattle.class).setup().get();
			assertTrue(screen[1], ShadowLog.getLogsForTag("HeliBattle").stream()
					.anyMatch(l -> l.msg.equals(">> load gui : " + screen[1])));
			assertNotNull(shown.findViewById(R.id.btn_move_down));
		}
	}

	@Test
	public void soundMutesAndRestores() {
		click(R.id.btn_start);
		MediaPlayer jingle = field("mplayer");
		float volume = game.mvol;
		// The volume is above zero because the base set the music stream to 10.
		assertTrue(volume > 0);
		// Muting sets both the shared volume and the player to 0. A second press restores the
		// earlier value.
		click(R.id.btn_sound);
		assertEquals(0f, GameConfig.GAME_VOLUME, 0f);
		assertEquals(0f, shadowOf(jingle).getLeftVolume(), 0f);
		click(R.id.btn_sound);
		assertEquals(volume, GameConfig.GAME_VOLUME, 0f);
		assertEquals(volume, shadowOf(jingle).getLeftVolume(), 0f);
	}

	@Test
	public void offEndsTheGameAndClearsTheDisplay() {
		play();
		click(R.id.btn_off);
		assertFalse(game.game_on);
		assertFalse(game.isRunning());
		assertNull(game.pheli);
		// Ten seconds later nothing is drawn and no enemy has spawned, so the spawners stopped
		// too.
		run(10000);
		assertTrue(shown.isEmpty());
		assertTrue(game.ehcab.isEmpty());
	}

	@Test
	public void resetClearsTheScoresOfEveryModeAndStartsAGame() {
		SharedPreferences info = main.getSharedPreferences(GameConfig.PREF_HELIBATTLE_INFO, 0);
		SharedPreferences.Editor editor = info.edit();
		// Seeds scores and levels for modes 0, 1 and 2.
		for (int mode = 0; mode < 3; mode++)
			editor.putString("GAME_SCORE_" + mode, "90" + mode).putString("GAME_LEVEL_" + mode, "3-2");
		editor.commit();
		click(R.id.btn_p);
		for (int mode = 0; mode < 3; mode++) {
			assertEquals("0", info.getString("GAME_SCORE_" + mode, null));
			assertEquals("1-1", info.getString("GAME_LEVEL_" + mode, null));
		}
		assertTrue(game.isRunning());
		// After reset a game starts, and play begins after the same two tracks as play().
		run(2 * TRACK_MS + 100);
		assertFalse(game.game_scene);
	}

	@Test
	public void settingsReachTheGameAndTheBackgroundOnReturn() {
		click(R.id.btn_option);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(GameSetting.class.getName(), open.getComponent().getClassName());
		// The main screen pauses, as it would under the settings screen.
		controller.pause();

		GameSetting setting = Robolectric.buildActivity(GameSetting.class, open).setup().get();
		((ListPreference) setting.findPreference("key_mode")).setValue("0");
		((ListPreference) setting.findPreference("key_bg")).setValue("1");
		((CheckBoxPreference) setting.findPreference("key_vibrator")).setChecked(false);
		// Each preference change reaches GameConfig at once.
		assertEquals(0, GameConfig.GAME_MODE);
		assertEquals(1, GameConfig.BACKGROUND_TYPE);
		assertFalse(GameConfig.ACTIVE_VIBRATOR);
		setting.finish();

		// onResume finds the game kept, so it can set the background.
		controller.resume();
		// Background type 1 maps to game_bg_1, and the return clears GO_SETTING.
		assertEquals(R.drawable.game_bg_1, shadowOf(game.getBackground()).getCreatedFromResId());
		assertFalse(GameConfig.GO_SETTING);

		// A new start keeps the saved choices and plays by them.
		GameConfig.GAME_MODE = 1;
		Robolectric.buildActivity(HeliBattle.class).setup();
		assertEquals(0, GameConfig.GAME_MODE);
	}

	@Test
	public void settingsDoNotOpenWhileAGameRuns() {
		click(R.id.btn_start);
		click(R.id.btn_option);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(GameConfig.GO_SETTING);
	}

	@Test
	public void pausingTearsTheGameDown() {
		play();
		controller.pause();
		assertNull(game.pheli);
		assertTrue(game.ehcab.isEmpty());

		// Back from an ordinary pause, the controls reach the game again.
		controller.resume();
		// The missile touch with no game running must not break the controls, and Start then
		// builds a new player.
		touch(R.id.btn_missle);
		click(R.id.btn_start);
		assertNotNull(game.pheli);
	}

	@Test
	public void homeRightAfterATouchClosesTheGame() {
		play();
		touch(R.id.btn_move_down);
		// Home right after a touch finishes the activity and removes the player.
		controller.userLeaving();
		assertTrue(main.isFinishing());
		assertNull(game.pheli);
	}

	@Test
	public void closingRecyclesTheWindowsViews() {
		ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
		// Destroying empties the decor view and drops the game's background, as recursiveRecycle
		// does to a view tree.
		controller.pause().stop().destroy();
		assertEquals(0, decor.getChildCount());
		assertNull(game.getBackground());
	}
}
