/*
 * Starts the Intro splash from the launcher intent and follows the delayed handover to HeliBattle
 * on the main looper's clock. It also checks that a touch followed by Home cancels that handover.
 * After the handover, the main screen is built from the same intent, and its layout and listeners
 * are checked.
 */
package q3k.app.game.helibattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import q3k.app.game.helibattle.view.GameBaseView;

/** Job 1: the launcher's splash hands over to the main screen, or closes on Home. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	private ActivityController<Intro> launch() {
		Context ct = RuntimeEnvironment.getApplication();
		Intent start = ct.getPackageManager().getLaunchIntentForPackage(ct.getPackageName());
		// Proves that the manifest's launcher entry is Intro, so the launch matches the device's.
		assertEquals(Intro.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(Intro.class, start).setup();
	}

	@Test
	public void introOpensTheMainScreenAfterTwoSeconds() {
		Intro intro = launch().get();
		ShadowActivity si = shadowOf(intro);
		assertTrue(intro.findViewById(android.R.id.content).isShown());

		// At 1900 ms nothing has started yet, and the splash is still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(si.peekNextStartedActivity());
		assertFalse(intro.isFinishing());

		// At 2000 ms the handover fires once, with CLEAR_TOP, a fade-out and a hold animation, and
		// the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = si.getNextStartedActivity();
		assertEquals(HeliBattle.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(R.anim.fade_out, si.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.hold, si.getPendingTransitionExitAnimationResourceId());
		assertTrue(intro.isFinishing());

		// The log is cleared so that only the main screen's creation is searched. The default
		// qualifiers should pick the qvga2 layout.
		ShadowLog.clear();
		HeliBattle main = Robolectric.buildActivity(HeliBattle.class, next).setup().get();
		assertTrue(ShadowLog.getLogsForTag("HeliBattle").stream().anyMatch(l -> l.msg.equals(">> load gui : qvga2")));
		assertTrue(main.findViewById(R.id.game) instanceof GameBaseView);
		int[] clicked = { R.id.btn_start, R.id.btn_option, R.id.btn_sound, R.id.btn_off, R.id.btn_p };
		// Clicks go to the activity itself as the listener, while moves and fire buttons use touch
		// listeners.
		for (int id : clicked)
			assertSame(main, shadowOf((View) main.findViewById(id)).getOnClickListener());
		int[] touched = { R.id.btn_cover, R.id.cover, R.id.btn_missle, R.id.btn_bomb,
				R.id.btn_move_left, R.id.btn_move_up, R.id.btn_move_right, R.id.btn_move_down };
		for (int id : touched)
			assertTrue(shadowOf((View) main.findViewById(id)).getOnTouchListener() != null);
	}

	@Test
	public void homeRightAfterATouchCancelsTheLaunch() {
		ActivityController<Intro> ic = launch();
		Intro intro = ic.get();
		long now = SystemClock.uptimeMillis();
		// The touch down just before userLeaving is what makes leaving count as Home.
		intro.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ic.userLeaving();
		assertTrue(intro.isFinishing());
		// Even after 3000 ms, past the 2000 ms delay, no activity has started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(intro).peekNextStartedActivity());
	}
}
