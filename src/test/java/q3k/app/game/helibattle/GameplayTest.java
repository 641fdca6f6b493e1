/*
 * Plays whole games through GameTestBase's helpers and checks the rules they show. Most tests call
 * play, then calm, so that only the enemies and shots they place by hand are on the field. Time
 * moves in 100 ms frames of the main looper. Results are read from the game's fields, some by
 * reflection, and from the texts of the last drawn frame. The tests cover the opening timeline,
 * movement on a 4 by 4 grid, one missile or bomb at a time, lost lives and game over, saved high
 * scores, clearing levels and stages, the five-digit score, and the stage wrap.
 */
package q3k.app.game.helibattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import q3k.app.game.helibattle.com.GameConfig;
import q3k.app.game.helibattle.object.EnemyHelicopter;
import q3k.app.game.helibattle.object.GroundObject;
import q3k.app.game.helibattle.object.WeaponItem;

/** Jobs 3 to 8: a game played through its buttons, and the rules they rest on. */
public class GameplayTest extends GameTestBase {

	/**
	 * The shadow's state only records that start was called and that no pause or stop followed; no
	 * sound is checked.
	 */
	private void assertPlaying(MediaPlayer mp) {
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
	}

	@Test
	public void startShowsTheBannersThenEnemiesAppearMoveAndFire() {
		click(R.id.btn_start);
		// A single frame after Start, the banner shows the word LEVEL and the stage-level text
		// 1-1.
		run(100);
		assertTrue(shown.contains("LEVEL"));
		assertTrue(shown.contains("1-1"));
		MediaPlayer jingle = field("mplayer");
		assertPlaying(jingle);
		// At 2100 ms the banner also shows POINTS and the score padded to five digits.
		run(2000);
		assertTrue(shown.contains("POINTS"));
		assertTrue(shown.contains("00000"));
		// At 3100 ms the first track has ended, and mplayer now holds a new player for the next
		// track. assertNotSame proves that it is a new instance and not a restarted one.
		run(1000);
		assertTrue(shown.contains("1-1"));
		MediaPlayer change = field("mplayer");
		assertNotSame(jingle, change);
		assertPlaying(change);
		assertTrue(game.game_scene);
		// At 6100 ms, the same span play() waits, the scene is over and play has begun.
		run(3000);
		assertFalse(game.game_scene);
		assertTrue(shown.contains("00000"));

		EnemyHelicopter first = null;
		// Polls for up to 100 frames, which is 10 s, for the first spawned enemy.
		for (int t = 0; t < 100 && first == null; t++) {
			run(100);
			if (!game.ehcab.isEmpty())
				first = game.ehcab.get(0);
		}
		assertNotNull(first);
		int x = first.countx, y = first.county;
		// Either a move or a removal proves that the enemy acted during these 3.1 s.
		run(3100);
		assertTrue(first.remove || first.countx != x || first.county != y);

		boolean fired = false;
		// Waits up to 600 frames, which is 60 s, for any enemy missile or bomb to be in flight.
		for (int t = 0; t < 600 && !fired; t++) {
			run(100);
			fired = !this.<List<WeaponItem>>field("ehmcab").isEmpty() || !this.<List<WeaponItem>>field("ehbcab").isEmpty();
		}
		assertTrue(fired);
	}

	@Test
	public void movesOneCellHeldAtTheEdgesAndVibrates() {
		// Before Start there is no player helicopter, so a move does nothing and pheli stays null.
		touch(R.id.btn_move_down);
		assertNull(game.pheli);
		play();
		calm();
		Vibrator vib = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		touch(R.id.btn_move_down);
		assertEquals(1, game.pheli.county);
		// One touch moves one cell and vibrates for 17 ms.
		assertEquals(17, shadowOf(vib).getMilliseconds());
		touch(R.id.btn_move_right);
		assertEquals(1, game.pheli.countx);
		// From cell 1,1, two ups and two lefts reach 0,0. The second press in each direction is
		// held at the edge.
		touch(R.id.btn_move_up);
		touch(R.id.btn_move_up);
		touch(R.id.btn_move_left);
		touch(R.id.btn_move_left);
		assertEquals(0, game.pheli.countx);
		assertEquals(0, game.pheli.county);
		// Five steps each way from 0,0 stop at 3,3, so the grid runs from 0 to 3 on both axes.
		for (int i = 0; i < 5; i++) {
			touch(R.id.btn_move_right);
			touch(R.id.btn_move_down);
		}
		assertEquals(3, game.pheli.countx);
		assertEquals(3, game.pheli.county);

		// The 100 ms pass lets the 17 ms vibration end, so isVibrating below reports only the new
		// move.
		run(100);
		GameConfig.ACTIVE_VIBRATOR = false;
		touch(R.id.btn_move_left);
		assertEquals(2, game.pheli.countx);
		assertFalse(shadowOf(vib).isVibrating());
	}

	@Test
	public void oneMissileFliesRightAndAHitScoresTen() throws InterruptedException {
		play();
		calm();
		// A new missile starts in the player's column, which is 0.
		touch(R.id.btn_missle);
		WeaponItem missile = field("pmissle");
		assertEquals(0, missile.countx);
		// A second press while a missile flies keeps the same object, so only one missile is out
		// at a time.
		touch(R.id.btn_missle);
		assertSame(missile, field("pmissle"));
		// 400 ms moves the missile one column, from 0 to 1.
		run(400);
		assertEquals(1, missile.countx);

		// The enemy sits one column ahead of the missile, in the same row.
		EnemyHelicopter enemy = enemyAt(2, 0);
		scoreHits();
		assertTrue(enemy.remove);
		// One kill is worth 10 points, and hited_count counts kills.
		assertEquals(10, game.game_score);
		assertEquals(1, (int) this.<Integer>field("hited_count"));
		assertNull(field("pmissle"));

		// Three steps right put the player in column 3, the last one, where Missile fires nothing.
		touch(R.id.btn_move_right);
		touch(R.id.btn_move_right);
		touch(R.id.btn_move_right);
		touch(R.id.btn_missle);
		assertNull("none from the last column", field("pmissle"));
	}

	@Test
	public void aMissileMeetingAnEnemyMissileRemovesBoth() {
		play();
		calm();
		EnemyHelicopter enemy = enemyAt(2, 0);
		// The enemy missile is placed in ehmcab as its first entry, so it can be followed.
		game.enemyHeliFire(enemy, "missle", 1, 0, -1, 0);
		WeaponItem theirs = this.<List<WeaponItem>>field("ehmcab").get(0);
		// Marked by hand as firing; the game must clear the mark once its missile is gone.
		enemy.do_mfire = true;
		touch(R.id.btn_missle);
		WeaponItem mine = field("pmissle");
		run(400);
		assertTrue(mine.remove);
		assertTrue(theirs.remove);
		assertFalse(enemy.do_mfire);
		assertNull(field("pmissle"));
		assertTrue(this.<List<WeaponItem>>field("ehmcab").isEmpty());
		// The collision left the player's three lives untouched.
		assertEquals(3, game.pheli.life);
	}

	@Test
	public void oneBombFallsAndHitsTheHelicopterBelow() throws InterruptedException {
		play();
		calm();
		touch(R.id.btn_bomb);
		WeaponItem bomb = field("pbomb");
		// As with missiles, a second press keeps the bomb already falling.
		touch(R.id.btn_bomb);
		assertSame(bomb, field("pbomb"));
		// 700 ms lets the bomb fall one row, from 0 to 1.
		run(700);
		assertEquals(1, bomb.county);

		// The enemy is one row below the bomb, in the same column.
		EnemyHelicopter enemy = enemyAt(0, 2);
		scoreHits();
		assertTrue(enemy.remove);
		assertEquals(10, game.game_score);
		assertNull(field("pbomb"));
	}

	/** A hit, the fall, the crash track, then a life lost; with none left the game is over. */
	private void crashAndLand() {
		// Expects a hit to have set ground_down already. 2000 ms of falling should end on frame 4,
		// then a crash track of TRACK_MS follows.
		assertTrue(game.pheli.ground_down);
		run(2000);
		assertEquals(4, game.pheli.frame);
		run(TRACK_MS);
	}

	@Test
	public void aHitCostsALifeAndTheLastOneEndsTheGame() {
		play();
		calm();
		// The player moves to column 1 so that the enemy missile reaches it within 2400 ms.
		touch(R.id.btn_move_right);
		game.enemyHeliFire(enemyAt(3, 0), "missle", 2, 0, -1, 0);
		run(2400);
		crashAndLand();
		// One of three lives is lost. The scene has ended, the player is back in column 0 and
		// every enemy is gone.
		assertEquals(2, game.pheli.life);
		assertFalse(game.game_scene);
		assertEquals(0, game.pheli.countx);
		assertTrue(game.ehcab.isEmpty());

		// One life and a known score of 120 let the crash below end the game and show what is
		// saved.
		game.pheli.life = 1;
		game.game_score = 120;
		enemyAt(1, 0);
		// Moving right runs into the enemy placed at cell 1,0.
		touch(R.id.btn_move_right);
		crashAndLand();
		assertTrue(game.vtxt_gover);
		assertTrue(shown.contains("GAME") && shown.contains("OVER"));
		SharedPreferences info = main.getSharedPreferences(GameConfig.PREF_HELIBATTLE_INFO, 0);
		// Scores are stored as strings under keys ending in the mode, which is 1 here.
		assertEquals("120", info.getString("GAME_SCORE_1", null));
		assertEquals("1-1", info.getString("GAME_LEVEL_1", null));
		// The game keeps running through the game-over track and stops one TRACK_MS later.
		assertTrue(game.isRunning());
		run(TRACK_MS);
		assertFalse(game.isRunning());
	}

	@Test
	public void enemyBombsAndGroundShotsHitThePlayer() {
		play();
		calm();
		game.enemyHeliFire(enemyAt(0, 0), "bomb", 0, 0, 0, 1);
		// Moving down into the falling bomb's cell makes the hit at once.
		touch(R.id.btn_move_down);
		assertTrue(game.pheli.ground_down);
		crashAndLand();
		assertEquals(2, game.pheli.life);

		game.game_level = 1;
		game.enemyGroundFire(new GroundObject(main, this.<Integer>field("density"), 1, 0, 0, 3000), 0);
		// The ground shot needs up to 4800 ms to reach the player.
		run(4800);
		assertTrue(game.pheli.ground_down);
	}

	@Test
	public void onlyAHigherScoreIsSavedForItsMode() {
		SharedPreferences info = main.getSharedPreferences(GameConfig.PREF_HELIBATTLE_INFO, 0);
		info.edit().putString("GAME_SCORE_1", "500").putString("GAME_LEVEL_1", "2-1").commit();
		play();
		game.game_score = 120;
		// 120 is below the stored 500, so the record stays.
		game.saveHighScore(false);
		assertEquals("500", info.getString("GAME_SCORE_1", null));
		game.game_score = 510;
		// 510 beats 500, so both the score and the level, now the current 1-1, are replaced.
		game.saveHighScore(false);
		assertEquals("510", info.getString("GAME_SCORE_1", null));
		assertEquals("1-1", info.getString("GAME_LEVEL_1", null));
		// Only the key of the current mode, 1, is written.
		assertFalse(info.contains("GAME_SCORE_0"));
	}

	/** Lines up n enemies on the cell right of a player in column 2 and shoots them all. */
	private void shootDown(int n) throws InterruptedException {
		// Moves the player right until it reaches column 2, so that column 3 is directly ahead.
		for (int x = game.pheli.countx; x < 2; x++)
			touch(R.id.btn_move_right);
		// Every enemy stands on the same cell, so one missile kills them all. After shootDown(10),
		// the score of 100 shows that all ten counted.
		for (int i = 0; i < n; i++)
			enemyAt(3, game.pheli.county);
		touch(R.id.btn_missle);
		scoreHits();
	}

	/** Lets the scene between levels run until play begins again, before any enemy spawns. */
	private void nextLevel() {
		// Waits up to 100 frames, which is 10 s, for the scene to end. It stops as soon as play
		// begins, before the spawners can add anything.
		for (int t = 0; t < 100 && game.game_scene; t++)
			run(100);
		assertFalse(game.game_scene);
	}

	@Test
	public void killsClearTheFirstLevelsAndGroundObjectsTheThird() throws InterruptedException {
		// Mode 0 ends a level after ten kills. theKillLimitFollowsTheMode shows that mode 1 needs
		// twenty.
		GameConfig.GAME_MODE = 0;
		play();
		calm();
		shootDown(10);
		assertEquals(100, game.game_score);
		// The four surviving ground objects add 400: 100 + 4 × 100 = 500.
		run(800);
		assertEquals("100 per ground object left", 500, game.game_score);
		run(TRACK_MS);
		assertTrue(shown.contains("1-2"));
		run(TRACK_MS);
		// The banner showed 1-2, and game_level counts from 0, so the second level is 1.
		assertEquals(1, game.game_level);
		assertFalse(game.game_scene);

		calm();
		shootDown(10);
		nextLevel();
		calm();
		assertEquals(2, game.game_level);
		// 500 + 10 kills × 10 = 600, and no ground bonus is added this time.
		assertEquals(600, game.game_score);

		game.pheli.life = 2;
		List<GroundObject> ground = field("gcab");
		// Two bombs on each of the four columns. Each touch launches a bomb, and the direct call
		// lands it on the ground row.
		for (int col = 0; col < 4; col++) {
			for (int hit = 0; hit < 2; hit++) {
				touch(R.id.btn_bomb);
				game.playerBombToGround("bomb", col, 4, 0, 1);
			}
		}
		// Four ground objects at 50 each: 600 + 200 = 800.
		assertEquals(800, game.game_score);
		run(1500);
		assertEquals(1, game.game_stage);
		run(2000);
		// Two lives at 50 each raise 800 to 900, and the lives are filled back to 3.
		assertEquals("50 per life", 900, game.game_score);
		assertEquals(3, game.pheli.life);
		// Only 1000 ms of the track are left before the 2-1 banner, and the four ground objects
		// are back.
		run(TRACK_MS - 2000);
		assertTrue(shown.contains("2-1"));
		assertEquals(4, ground.size());
	}

	@Test
	public void theKillLimitFollowsTheMode() throws InterruptedException {
		play();
		calm();
		shootDown(10);
		// In mode 1, ten kills leave the level running. Twenty start the scene.
		run(1000);
		assertEquals(0, game.game_level);
		assertFalse(game.game_scene);
		shootDown(10);
		run(1000);
		assertTrue(game.game_scene);
		run(TRACK_MS);
		assertEquals(1, game.game_level);
	}

	@Test
	public void aTankOnLevelTwoAndGroundObjectsOnLevelThreeScore() throws InterruptedException {
		GameConfig.GAME_MODE = 0;
		play();
		calm();
		shootDown(10);
		nextLevel();
		// Only the helicopter spawner stops, so the other spawner can bring in a tank.
		game.ehhandler.removeCallbacksAndMessages(null);
		List<GroundObject> ground = field("gcab");
		run(4500);
		assertEquals("a tank rolls in", 1, ground.size());
		GroundObject tank = ground.get(0);
		// A second ground object in the tank's column checks that one bomb hits only one of them.
		GroundObject second = new GroundObject(main, this.<Integer>field("density"), 1, tank.countx, -1, 3000);
		ground.add(second);
		int score = game.game_score;
		touch(R.id.btn_bomb);
		game.playerBombToGround("bomb", tank.countx, 4, 0, 1);
		assertEquals(score + 10, game.game_score);
		assertEquals(4, tank.frame);
		assertEquals("one bomb, one tank", 1, second.frame);
		assertEquals(1, (int) this.<Integer>field("hited_count"));

		calm();
		// Nine more kills plus the tank make the ten that end this level.
		shootDown(9);
		nextLevel();
		assertEquals(2, game.game_level);
		score = game.game_score;
		touch(R.id.btn_bomb);
		// On the third level, the first bomb leaves life in the object and scores nothing. The
		// second scores 50 and sets frame 5.
		game.playerBombToGround("bomb", 1, 4, 0, 1);
		assertEquals("life left, no score", score, game.game_score);
		touch(R.id.btn_bomb);
		game.playerBombToGround("bomb", 1, 4, 0, 1);
		assertEquals(score + 50, game.game_score);
		assertEquals(5, ground.get(1).frame);
	}

	@Test
	public void losingAllFourGroundObjectsOnTheFirstLevelEndsTheGame() {
		play();
		calm();
		EnemyHelicopter enemy = enemyAt(3, 0);
		for (int col = 0; col < 4; col++)
			game.enemyHeliFire(enemy, "bomb", col, 3, 0, 1);
		run(2100);
		List<GroundObject> ground = field("gcab");
		for (GroundObject g : ground)
			assertTrue(g.frame >= 3);
		// Once all four are hit, the scene starts, and GAME OVER shows 1500 ms later.
		assertTrue(game.game_scene);
		assertFalse(game.vtxt_gover);
		run(1500);
		assertTrue(game.vtxt_gover);
	}

	@Test
	public void theScoreShowsFiveDigitsAndWrapsPast99999() throws InterruptedException {
		play();
		calm();
		shootDown(1);
		assertTrue(shown.contains("00010"));
		// 99995 plus a 10-point kill passes 99999, and the score becomes 0, not 5.
		game.game_score = 99995;
		shootDown(1);
		assertEquals(0, game.game_score);
		assertTrue(shown.contains("00000"));
	}

	@Test
	public void pastStageTenPlayWrapsToStageSix() {
		play();
		calm();
		// Stage and level count from 0, so this is level 3 of stage 10.
		game.game_stage = 9;
		game.game_level = 2;
		for (int col = 0; col < 4; col++) {
			touch(R.id.btn_bomb);
			game.playerBombToGround("bomb", col, 4, 0, 1);
		}
		run(1500 + TRACK_MS);
		// After the stage is cleared, the banner names stage 6, whose index is 5.
		assertTrue(shown.contains("6-1"));
		assertEquals(5, game.game_stage);
		// Waits through the track and 3000 ms more so that the spawner has added an enemy.
		run(TRACK_MS + 3000);
		assertFalse(game.ehcab.isEmpty());
		assertEquals("enemies fly at the stage they spawn on", 5, game.ehcab.get(0).stage);
	}
}
