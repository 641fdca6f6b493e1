/*
 * Shared game-wide settings kept as mutable statics. GAME_MODE is used directly as an index into
 * ground-object life values, so it must stay 0 or 1.
 */
package q3k.app.game.helibattle.com;

public class GameConfig {
	
	public static final String PREF_PATH    = "/data/data/q3k.app.game.helibattle/shared_prefs/";
	public static final String PREF_HELIBATTLE_SETTING = "HeliBattle_Setting";
	public static final String PREF_HELIBATTLE_INFO = "HeliBattle_Info";
	
	public static boolean GO_SETTING = false;
	public static boolean ACTIVE_VIBRATOR = true;
	public static int GAME_MODE = 1;
	public static float GAME_VOLUME = 0;
	public static int BACKGROUND_TYPE = 0;
}
