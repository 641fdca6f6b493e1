package q3k.app.game.helibattle.event;

import q3k.app.game.helibattle.object.EnemyHelicopter;
import q3k.app.game.helibattle.object.GroundObject;

public interface GameControlListener {
	void enemyHeliMove(); // EnemyAirShip Move
	/**
	 * cx, cy are the start cell and mx, my the step per move: missiles (-1, 0), bombs (0, 1).
	 */
	void enemyHeliFire(EnemyHelicopter obj, String weapon, int cx, int cy, int mx, int my); // EnemyAirShip Fire Weapons
	/**
	 * cx is the ground column the shot starts from.
	 */
	void enemyGroundFire(GroundObject obj, int cx); // EnemyGroundShip Fire Weapons
	void playerGroundDown(); // PlayerShip Down
	void playerDetectDown(); // PlayerShip Down - Detection
}
