package com.sollario.android.reader.framework.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's activity manager for the tests and the start command: builds the activity of each
 * started intent, runs the main looper until background work is done (advancing the clock for delayed
 * posts), hands results back to the activity that asked for them, and clicks dialog buttons.
 */
public class Phone {

	private static final long WAIT_MS = 30000;
	private static final long MAX_DELAY_MS = 15000;

	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents for activities outside the app (mail, browser, ...), in the order they were sent. */
	public final List<Intent> outside = new ArrayList<Intent>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app as the launcher does and runs it until the tab host is up. */
	public static Phone boot() {
		Phone phone = new Phone();
		phone.launch();
		phone.idleUntil(() -> phone.find(PS_TabHostActivity.class) != null);
		return phone;
	}

	/** Starts the launcher activity and runs until the app is quiet, whatever it shows. */
	public Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		if (intent == null)
			throw new IllegalStateException("no launcher activity in the manifest");
		return start(intent);
	}

	public <T extends Activity> T start(Intent intent) {
		T activity = build(intent);
		idle();
		return activity;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T build(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(c, intent);
			controllers.add(controller);
			controller.setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public PS_TabHostActivity tabHost() {
		return find(PS_TabHostActivity.class);
	}

	/** The newest live activity started by the phone. */
	public Activity top() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed())
				return a;
		}
		return null;
	}

	/** The newest live activity of a class, the tab host's children included. */
	public <T extends Activity> T find(Class<T> c) {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			if (a.isFinishing() || a.isDestroyed())
				continue;
			if (c.isInstance(a))
				return c.cast(a);
			if (a instanceof android.app.ActivityGroup) {
				android.app.LocalActivityManager lam = ((android.app.ActivityGroup) a).getLocalActivityManager();
				Activity current = lam.getCurrentActivity();
				if (c.isInstance(current) && !current.isFinishing())
					return c.cast(current);
				for (String tag : new String[] { "home_tab", "titles_tab", "archive_tab", "reader_tab", "downloads_tab", "subs_tab", "settings_tab", "more_tab" }) {
					Activity child = lam.getActivity(tag);
					if (c.isInstance(child) && !child.isFinishing())
						return c.cast(child);
				}
			}
		}
		return null;
	}

	/** Runs until the app is quiet: main looper idle, started activities built, background work done. */
	public void idle() {
		idleUntil(null);
	}

	/** Runs like idle() until the condition holds (or the app is quiet and it still doesn't). */
	public boolean idleUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + WAIT_MS;
		int quiet = 0;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition != null && condition.getAsBoolean())
				return true;
			boolean busy = launchStarted() | reapFinished() | backgroundBusy();
			if (busy) {
				quiet = 0;
				sleep(20);
				continue;
			}
			Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
			long delay = next.toMillis() - SystemClock.uptimeMillis();
			if (next.toMillis() > 0 && delay <= MAX_DELAY_MS) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(delay, 0)));
				quiet = 0;
				continue;
			}
			if (++quiet >= 5)
				return condition == null;
			sleep(20);
		}
		return condition != null && condition.getAsBoolean();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Background threads still running the app's own code (AsyncTasks, download threads). */
	private static boolean backgroundBusy() {
		if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0)
			return true;
		Thread self = Thread.currentThread();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == self || !e.getKey().isAlive())
				continue;
			for (StackTraceElement frame : e.getValue()) {
				String c = frame.getClassName();
				if (c.startsWith("com.sollario.") || c.startsWith("pdftron.") || c.startsWith("com.amazon.")
						|| c.startsWith("com.twitter.") || c.startsWith("com.facebook.") || c.startsWith("com.android.vending."))
					return true;
			}
		}
		return false;
	}

	/** Builds the activity of each intent the app started; keeps intents for other apps in outside. */
	private boolean launchStarted() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			any = true;
			ComponentName component = intent.resolveActivity(app().getPackageManager());
			if (component == null || !component.getPackageName().equals(app().getPackageName())) {
				outside.add(intent);
				continue;
			}
			if (intent.getComponent() == null)
				intent.setComponent(component);
			Object[] caller;
			synchronized (HostShadows.CALLERS) {
				caller = HostShadows.CALLERS.remove(intent);
			}
			Activity started = build(intent);
			if (caller != null)
				RESULT_TO.put(started, caller);
		}
		return any;
	}

	private final Map<Activity, Object[]> RESULT_TO = new java.util.HashMap<Activity, Object[]>();

	/** Takes finished activities down and hands their results to the activity that asked for them. */
	private boolean reapFinished() {
		boolean any = false;
		for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(controllers)) {
			Activity a = controller.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				any = true;
				controller.pause().stop().destroy();
				Object[] caller = RESULT_TO.remove(a);
				if (caller != null) {
					Activity target = (Activity) caller[0];
					shadowOf(target).callOnActivityResult((Integer) caller[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
			}
		}
		return any;
	}

	/** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the newest shown dialog. */
	public void clickDialog(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(which).performClick();
		idle();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The texts that the activity shows, in view order. */
	public static List<String> screenText(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
