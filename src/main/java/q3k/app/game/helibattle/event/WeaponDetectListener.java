package q3k.app.game.helibattle.event;

import q3k.app.game.helibattle.object.WeaponItem;

/**
 * Renaming a method here, including the "Missle" spelling, breaks every implementor.
 */
public interface WeaponDetectListener {
	void enemyBombToGround(String type, WeaponItem obj); // Remove Ground objects 
	void playerBombToGround(String type, int countx, int county, int movex, int movey); // Remove PlayerBomb
	void detectMissleMove(); // Detect Missle
	void detectBombMove(); // Detect Bomb
}
