/*
 * Shows the settings screen built from R.xml.setting and stores its values in the
 * HeliBattle_Setting preferences file, which HeliBattle reads and listens to. It records when the
 * user last interacted and finishes itself when a leave hint follows within 100 ms of that.
 */
package q3k.app.game.helibattle;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class GameSetting extends PreferenceActivity {

	private long ltime;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		getPreferenceManager().setSharedPreferencesName("HeliBattle_Setting");
		addPreferencesFromResource(R.xml.setting);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onUserInteraction() {
		this.ltime = System.currentTimeMillis();
		super.onUserInteraction();
	}	
	
	@Override
	public void onUserLeaveHint() {
		long ctime = System.currentTimeMillis() - ltime;
		super.onUserLeaveHint();
			if (ctime < 100) {
				finish();
			}			
	}	
}
