package org.cocos2dx.down;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app's activities one after the other as Android would: each intent an activity starts. */
public final class AppRun {

	/**
	 * Starts the activity that the intent names, through its whole start-up, with Robolectric's
	 * clock, which the app's instrumented packages read and which starts near 0, set forward to the
	 * machine's wall clock, as a phone's clock is: the clock that files' times are in.
	 */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		// setup() runs the activity through create, start, resume and becoming visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the app at LogoActivity and follows it until it opens the given screen. */
	public static Activity launchUntil(Class<? extends Activity> screen) throws Exception {
		Activity at = start(new Intent(RuntimeEnvironment.getApplication(), LogoActivity.class));
		// Fails once a screen starts nothing within 60 s, so a stuck start-up does not loop
		// forever.
		while (!screen.isInstance(at)) {
			Intent started = next(at, 60000, null);
			if (started == null) {
				throw new AssertionError(at.getClass().getName() + " started nothing");
			}
			at = start(started);
		}
		return at;
	}

	/**
	 * Lets ActivityGroup children (the payment screens inside PaymentEntry) start: they start
	 * through ActivityThread, whose SDK-sandbox check asks the package manager for what Robolectric
	 * does not answer, so that check is switched off.
	 */
	public static void allowGroupScreens() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The fake replaces the object that Flags reads, for every later caller.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/**
	 * The screen an ActivityGroup shows, or null; its parent is set to the group, as Robolectric
	 * answers getParent() from its shadow.
	 */
	public static Activity screen(ActivityGroup group) {
		Activity at = group.getLocalActivityManager().getCurrentActivity();
		if (at != null) {
			shadowOf(at).setParent(group);
		}
		return at;
	}

	/**
	 * Lets the main thread run until the activity starts another one, calling watcher after each
	 * pass; null when it started none within the time, or the watcher says to stop.
	 */
	public static Intent next(Activity activity, long millis, BooleanSupplier watcher)
			throws Exception {
		// The time limit uses the wall clock, not Robolectric's clock, so background threads get
		// real time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The watcher is checked first: when it says stop, an intent started in the same pass
			// stays queued for the caller.
			if (watcher != null && watcher.getAsBoolean()) {
				return null;
			}
			// Taking the intent removes it from the activity's queue.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			// The sleep lets the app's background threads progress between passes.
			Thread.sleep(20);
		}
		return null;
	}
}
