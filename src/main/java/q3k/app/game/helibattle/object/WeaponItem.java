/*
 * Models one missile or bomb that moves one grid cell per Handler tick. A missile moves along
 * three columns and a bomb along four rows. The constructor picks the start pixel and the step
 * delay ftime from the type and direction, then posts the first WeaponRunnable tick. Each tick
 * calls setPosition and reposts itself. Leaving the grid sets remove and active_stop, which end
 * the chain. A falling bomb also reports the ground hit through the WeaponDetectListener. That
 * listener is static, so every item shares it.
 */
package q3k.app.game.helibattle.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import q3k.app.game.helibattle.com.ConvertUnit;
import q3k.app.game.helibattle.com.LoadBitmap;
import q3k.app.game.helibattle.event.WeaponDetectListener;

public class WeaponItem extends GameBase {

	private static final String LOG_ID = "HeliBattle";

	private static final int[] MISSLE_SIZE = { 11, 7, 8, 12, 6, 6, 7 };

	private static final int[] MISSLE_POSX = { 100, 205, 310 };

	private static final int[][] MISSLE_POSY = {
			{ 62, 62, 59 },
			{ 101, 101, 98 },
			{ 143, 143, 140 },
			{ 186, 185, 182 } };

	private static final int[] BOMB_POSX = { 35, 140, 246, 352 };

	private static final int[][] BOMB_POSY = {
			{ 68, 73, 72, 67 },
			{ 110, 114, 113, 108 },
			{ 151, 155, 154, 149 },
			{ 194, 199, 200, 195 } };

	/**
	 * Per-step delays in milliseconds, indexed by gmode.
	 */
	private static final int[] MISSLE_TIME = { 400, 350, 300 };

	private static final int[] BOMB_TIME = { 700, 650, 600 };

	/**
	 * Static field, so setOnWeaponDetectListener on any item replaces the listener for all items.
	 */
	public static WeaponDetectListener wlistener = null;

	public GameBase base = null;

	public int id, countx, county, detectx, detecty, memx, memy, ftime, mdirx, mdiry, gmode,
			wtype, gtime = 0;

	public long delay;

	public boolean blocked = false, active_stop = false, remove = false, hited = false;

	public final Handler handler = new Handler();

	public String type;

	public WeaponItem(Context ct, GameBase base, int density, String type, int dx, int dy,
			int movex, int movey, int gtime, int wtype, int stage) {
		this.type = type;
		this.gtime = gtime;

		this.base = base;
		this.wtype = wtype;
		countx = dx;
		county = dy;
		detectx = countx;
		detecty = county;

		mdirx = movex;
		mdiry = movey;

		Log.d(LOG_ID, ">> WeaponItem : " + gmode);

		Bitmap temp_bmp = LoadBitmap.load(ct, type, "drawable");

		int size = 0;
		if (type == "missle") {
			size = MISSLE_SIZE[density];
			px = MISSLE_POSX[countx];
			py = MISSLE_POSY[county][countx];

			if (movex == 1)
				ftime = MISSLE_TIME[gmode];
			if (movex == -1)
				ftime = MISSLE_TIME[gmode] * 3 - stage * 40;
			
			if (wlistener != null) wlistener.detectMissleMove();
		}

		if (type == "bomb") {
			size = MISSLE_SIZE[density];
			px = BOMB_POSX[countx];
			py = BOMB_POSY[county][countx];

			if (movey == 1)
				if (wtype == 0)
					ftime = BOMB_TIME[gmode];
				else
					ftime = BOMB_TIME[gmode] * 3 - stage * 40;

			if (movey == -1) {
				// With gmode 0 this gives 700 * 1.7 = 1190 ms after truncation to int.
				ftime = (int) (BOMB_TIME[gmode] * 1.7);
				memx = dx;
				memy = 3;
			}
			if (wlistener != null) wlistener.detectBombMove();
		}

		bmp = ConvertUnit.convertPixelBitmap(ct, temp_bmp, size);
		rb = new WeaponRunnable();
		// Schedules the first move one ftime from now. delay records the creation time.
		delayTime(0, ftime);
		delay = System.currentTimeMillis();
	}

	private void setPosition() {
		if (type == "missle") {
			countx += mdirx;
			// detectx and detecty change by the same steps as countx and county, starting from the
			// same cell.
			detectx += mdirx;

			if (mdirx == 1) {
				// Past the last column the missile is marked for removal, and px keeps its last
				// value.
				if (countx >= MISSLE_POSX.length) {
					removeEvent();
					active_stop = true;
					remove = true;
				} else
					px = MISSLE_POSX[countx];
			}
			if (mdirx == -1) {
				if (countx < 0) {
					removeEvent();
					active_stop = true;
					remove = true;
				} else
					px = MISSLE_POSX[countx];
			}
			if (wlistener != null) wlistener.detectMissleMove();
		}
		if (type == "bomb") {
			county += mdiry;
			detecty += mdiry;

			if (mdiry == 1) {
				// A bomb that falls below row 3 has hit the ground. It is removed and then
				// reported.
				if (county >= BOMB_POSY.length) {
					removeEvent();
					active_stop = true;
					remove = true;

					sendBombHitGround();
				} else
					py = BOMB_POSY[county][countx];
			}
			if (mdiry == -1) {
				if (county < 0) {
					removeEvent();
					active_stop = true;
					remove = true;
				} else
					py = BOMB_POSY[county][countx];
			}
			if (wlistener != null) wlistener.detectBombMove();
		}
	}

	private void sendBombHitGround() {
		if (wlistener != null) {
			// wtype 0 reports the cell and direction. wtype 1 passes this item itself.
			switch (wtype) {
			case 0: // 플레이어 무기 일 때
				wlistener.playerBombToGround(type, countx, county, mdirx, mdiry);
				break;
			case 1:
				wlistener.enemyBombToGround(type, this);
				break;
			}
		}
	}

	public Bitmap getWeaponImage() {
		return bmp;
	}

	public void delayTime(int id, int time) {
		this.id = id;
		handler.postDelayed(rb, time);
	}

	public void destroyObject() {
		// Acts only while bmp is set, so a second call does nothing.
		if (bmp != null) {
			bmp = null;
			base = null;
			removeEvent();
		}
	}

	public void removeEvent() {
		handler.removeCallbacks(rb);
		handler.removeCallbacksAndMessages(null);
		active_stop = true;
	}

	public int getBombMaxCountY() {
		return MISSLE_POSY.length;
	}
	
	public void setOnWeaponDetectListener(WeaponDetectListener listener) {
		wlistener = listener;
	}

	public WeaponRunnable rb;

	public class WeaponRunnable implements Runnable {

		@Override
		public void run() {
			switch (id) {
			case 0:
				setPosition();
				// Reposts before the end check below. That check cancels the repost once
				// setPosition has stopped the item. memx and memy then hold the cell after this
				// step.
				delayTime(0, ftime);
				memx = countx;
				memy = county;
				break;
			}

			if (active_stop)
				removeEvent();
		}
	}
}
