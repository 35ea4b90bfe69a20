package com.zendevia.alarmlocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zendevia.alarmlocation.application.GeotaskerApplication;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.database.ClassFactory;
import com.zendevia.alarmlocation.database.DatabaseFacade;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs each test on the app as GeotaskerApplication builds it, and ends it as the app's exit does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Lets the controller's layer threads and the main thread work until all are idle. */
	public static void idle() {
		// Work on one looper can post to another, so all of them are idled four times. A chain of
		// more hops than that would still be pending.
		for (int round = 0; round < 4; round++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				// The main looper is idled last in each round. A looper whose thread has died
				// can't run anything, so it is skipped.
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
					try {
						shadowOf(looper).idle();
					} catch (IllegalStateException quitMeanwhile) {
						// the looper of an exited app's layer quit after the check: it runs nothing more
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The child activity that an ActivityGroup shows now. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T child(android.app.ActivityGroup group) {
		// The cast is unchecked: a wrong T fails only where the result is assigned.
		return (T) group.getCurrentActivity();
	}

	/** Stores an event with one place and the given actions, as the editor's Enter does (STORE_EVENT). */
	public static Event storeEvent(String name, double lat, double lng, float radius, Action... actions) {
		Event event = new Event();
		event.name = name;
		Place place = new Place();
		// Same degrees-times-1E6 truncation as the service applies to a fix.
		place.latitude = (int) (lat * 1E6);
		place.longitude = (int) (lng * 1E6);
		place.accuracy = radius;
		place.event = event;
		event.places.add(place);
		for (Action action : actions) {
			// Every stored action gets at least one schedule.
			if (action.schedules.isEmpty()) {
				action.schedules.add(ClassFactory.createSchedule(0, null));
			}
			event.actions.add(action);
		}
		Controller.getInstance().sendInboxMessage(ControllerProtocol.STORE_EVENT, event);
		// Lets the store finish before callers read the event or the database.
		idle();
		return event;
	}

	/** Exits the app as its menu does and builds it again, as a new start of the process would. */
	public static void restart() {
		// Pending work finishes before the kill. onCreate is called directly, since the test
		// process keeps the same Application object.
		idle();
		GeotaskerApplication.killApplication(RuntimeEnvironment.getApplication());
		((GeotaskerApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	public static AL_MainActivityGroup launch() {
		AL_MainActivityGroup main = Robolectric.buildActivity(AL_MainActivityGroup.class).setup().get();
		idle();
		return main;
	}

	/** One touch event of a gesture that went down at downTime. */
	public static void touch(View view, long downTime, int action, float x, float y) {
		// Every event of one gesture shares downTime, and eventTime is now.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Presses and releases a key on an activity's window, where the device's keys arrive. */
	public static void pressKey(Activity activity, int keyCode) {
		View window = activity.getWindow().getDecorView();
		// Both down and up are sent, so handlers acting on either one see the key.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	public static Event stored(int id) {
		return DatabaseFacade.getInstance().findById(id);
	}

	@After
	public void exitApp() {
		// Runs after every test, so the next one starts from a freshly built app.
		idle();
		GeotaskerApplication.killApplication(RuntimeEnvironment.getApplication());
	}
}
