/*
 * Models the player's helicopter, which moves on a grid of four columns and four rows of screen
 * positions. The sprite frame always follows the column while flying. A Handler-driven
 * PlayerRunnable carries the damage fall: after playerDamage it drops one row every 500 ms,
 * notifies the GameControlListener on each step, and ends in a ground pose. The flags active_stop
 * and ground_down, and the fields countx, county and frame, are shared between the runnable and
 * the caller's methods.
 */
package q3k.app.game.helibattle.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import q3k.app.game.helibattle.com.ConvertUnit;
import q3k.app.game.helibattle.com.LoadBitmap;
import q3k.app.game.helibattle.event.GameControlListener;

public class PlayerHelicopter extends GameBase {
	private static final String LOG_ID = "HeliBattle";

	/**
	 * Target pixel size of the sprite sheet, chosen by the density index given to the constructor.
	 */
	private static final int[] HELI_SIZE = { 400, 266, 300, 451, 200, 213, 266 };

	private static final int[] HELI_POSX = { 4, 110, 215, 318 };

	/**
	 * Indexed as [row][column], so the y value of a row can differ per column.
	 */
	private static final int[][] HELI_POSY = {
		{ 23, 30, 30, 23 },
		{ 64, 71, 71, 64 },
		{ 105, 112, 112, 106 },
		{ 147, 154, 154, 147 } };
	
	/**
	 * One ground {x, y} pair per column, used once the fall passes the last row.
	 */
	private static final int[][] HELI_DOWN_POSXY = {
			{ 40, 219 },
			{ 156, 219 },
			{ 252, 219 },
			{ 356, 219 } };

	private static final int HELI_WEAPON_DELAY = 100;

	private Bitmap pheli, pheli_down;

	public int memx, memy, id, countx = 0, county = 0, life = 3;

	public long mdelay, bdelay;

	public boolean ground_down = false, active_stop = false;

	public final Handler handler = new Handler();

	/**
	 * Starts in column 0, row 0, and saves that cell in memx and memy.
	 */
	public PlayerHelicopter(Context ct, int density) {
		px = 0;
		py = 0;
		Bitmap temp_pheli = LoadBitmap.load(ct, "heli_player", "drawable");
		pheli = ConvertUnit.convertPixelBitmap(ct, temp_pheli, HELI_SIZE[density]);
		
		frame = countx;
		px = HELI_POSX[countx];
		py = HELI_POSY[county][countx];
		memx = countx;
		memy = county;
		
		prb = new PlayerRunnable();
	}

	/**
	 * Moves by the given steps and clamps each axis to the grid. For example, countx 3 with dirx 1
	 * becomes 4 and is clamped back to 3.
	 */
	public void setPosition(int dirx, int diry) {
		if (dirx != 0) {
			countx += dirx;
			if (countx > HELI_POSX.length - 1)
				countx = HELI_POSX.length - 1;
			if (countx < 0)
				countx = 0;
		}
		if (diry != 0) {
			county += diry;
			if (county > HELI_POSY.length - 1)
				county = HELI_POSY.length - 1;
			if (county < 0)
				county = 0;
		}
		
		frame = countx;
		px = HELI_POSX[countx];
		py = HELI_POSY[county][countx];
	}

	/**
	 * The id selects the branch in PlayerRunnable.run. Only id 0 is handled there.
	 */
	public void delayTime(int id, int time) {
		this.id = id;
		handler.postDelayed(prb, time);
	}

	public Bitmap getPlayerHelicopter() {
		bmp = null;
		bmp = ConvertUnit.createBitmap(pheli, frame, 5);
		return bmp;
	}
	
	public void destroyObject() {
		if (pheli != null) {
			pheli.recycle();
			pheli = null;
		}
		if (pheli_down != null) {
			pheli_down.recycle();
			pheli_down = null;
		}
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		removeEvent();
		active_stop = true;
	}
	
	public int getMaxCountx() {
		return HELI_POSY.length;
	}
	
	/**
	 * Starts the fall. The first step runs 500 ms later.
	 */
	public void playerDamage() {
		delayTime(0, 500);
	}

	/**
	 * Clears every pending callback on this handler, including reposted fall steps.
	 */
	public void removeEvent() {
		handler.removeCallbacks(prb);
		handler.removeCallbacksAndMessages(null);
		active_stop = true;
	}

	/**
	 * Puts the helicopter back in the start cell and rebuilds the frame image, so it can fly again
	 * after a ground down.
	 */
	public void resetDefaultPosition() {
		active_stop = false;
		frame = 0;
		countx = 0;
		county = 0;
		bmp = null;
		bmp = ConvertUnit.createBitmap(pheli, frame, 5);
		px = HELI_POSX[countx];
		py = HELI_POSY[county][countx];
	}
	
	public int getFireDelayTime() {
		return HELI_WEAPON_DELAY;
	}
	
	public GameControlListener glistener = null;
	
	public void setOnGameControlListener(GameControlListener listener) {
		glistener = listener;
	}

	public PlayerRunnable prb;

	public class PlayerRunnable implements Runnable {

		@Override
		public void run() {
			switch (id) {
			case 0: // 비행하고 있는 헬기의 경우
				// Each tick moves one row down. From row 3, the next tick reaches 4, which is past
				// the last row and lands the helicopter.
				county++;
				if (county > HELI_POSY.length - 1) {
					// Frame 4 is the ground image. Flying frames are 0 to 3.
					frame = 4;
					if (glistener != null)
						glistener.playerGroundDown();
					removeEvent();
					active_stop = true;
					px = HELI_DOWN_POSXY[countx][0];
					py = HELI_DOWN_POSXY[countx][1];
				} else {
					py = HELI_POSY[county][countx];
					// Reposts the next step before notifying the listener.
					delayTime(0, 500);
					if (glistener != null)
						glistener.playerDetectDown();
				}
				break;
			}
			// Cancels the step just posted if the helicopter was stopped, for example by
			// destroyObject or removeEvent while a step was pending.
			if (active_stop)
				removeEvent();
		}
	}
}
