/*
 * Before each test, resets the static fields of XWidgetProvider, MainActivity and FlowerAdapter to
 * fresh-install values and sends AsyncTasks to a thread pool owned by the test; after each test,
 * it stops that pool. The helpers act as the user and the widget host would, and read results back
 * through Robolectric shadows. The grid helpers work on whichever flipper page is shown and take
 * FlowerAdapter's array indexes, adding 7 for the weekday row.
 */
package com.elsanix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the app's static state reset to a fresh install, and the host's hands
 * (touches on the calendar, opening a screen from a button, placing a widget).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostSupport {

	/**
	 * Set as AsyncTask's default executor; created for each test and shut down in endDateThread.
	 */
	private ExecutorService tasks;

	@Before
	public void freshInstall() {
		// These statics outlive both an activity and a test, so each one is set back here.
		XWidgetProvider.firstday = 0;
		XWidgetProvider.progressformat = 1;
		XWidgetProvider.flowerimg = 0;
		XWidgetProvider.calendarskin = 1;
		XWidgetProvider.daysmark = 1;
		XWidgetProvider.weather = 0;
		XWidgetProvider.adboost = 0;
		XWidgetProvider.enter = false;
		XWidgetProvider.AnimServicePleaseStop = false;
		XWidgetProvider.df = null;
		XWidgetProvider.dp = null;
		XWidgetProvider.mcontext = app();
		MainActivity.viewday = null;
		MainActivity.flipper = null;
		MainActivity.gridview = null;
		MainActivity.gridview2 = null;
		FlowerAdapter.view2update = null;
		// Android runs an app that targets SDK 12 or lower with AsyncTasks in parallel
		tasks = Executors.newCachedThreadPool();
		AsyncTask.setDefaultExecutor(tasks);
	}

	@After
	public void endDateThread() throws InterruptedException {
		MainActivity.stop = true;
		// the test's AsyncTasks end within it, so none reaches into the next test's screens
		tasks.shutdownNow();
		// shutdownNow interrupts a sleeping asynctask so it returns at once. The wait of up to 5 s
		// lets it finish, and the idle then runs its onPostExecute on the main looper before the
		// next test starts.
		tasks.awaitTermination(5, TimeUnit.SECONDS);
		idle();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Advances the main looper's clock by 50 ms and runs whatever falls due, so posted work and
	 * short delays complete.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static ActivityController<MainActivity> startMain() {
		// setup takes the activity through create, start and resume; the idle then lets the
		// screen's posted work run.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return main;
	}

	/** Clicks the button and starts the screen it asks for, pausing the one below as Android does. */
	static <T extends Activity> ActivityController<T> open(ActivityController<?> from, int button, Class<T> type) {
		from.get().findViewById(button).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each open reads only
		// the intent its own click started.
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertNotNull(started);
		// Robolectric doesn't switch screens by itself, so the calling screen is paused and
		// stopped here before the new screen is set up from the captured intent.
		from.pause().stop();
		ActivityController<T> screen = Robolectric.buildActivity(type, started).setup();
		idle();
		return screen;
	}

	/** Back from the screen: it finishes, and the calendar comes to the front again. */
	static void back(ActivityController<?> screen, ActivityController<MainActivity> main) {
		screen.get().finish();
		screen.pause().stop().destroy();
		// restart, then start, then resume is the order Android uses when a stopped activity comes
		// back.
		main.restart().start().resume();
		idle();
	}

	static GridView shownGrid() {
		return MainActivity.flipper.getDisplayedChild() == 0 ? MainActivity.gridview : MainActivity.gridview2;
	}

	/** Index in FlowerAdapter's arrays of the cell for that day, daystype 0, 1 or 2; -1 if not shown. */
	static int cell(int day, int type) {
		// The first match wins; the type tells apart, for example, the 1st of the viewed month and
		// the 1st of the next.
		for (int i = 0; i < FlowerAdapter.daysnum.length; i++) {
			if (FlowerAdapter.daysnum[i] == day && FlowerAdapter.daystype[i] == type) {
				return i;
			}
		}
		return -1;
	}

	static TextView cellText(int index) {
		// The child index equals the adapter position only while the grid is unscrolled; the 7
		// skips the weekday row.
		return (TextView) shownGrid().getChildAt(index + 7).findViewById(R.id.textview1);
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Coordinates are relative to the view the event is dispatched to; recycle returns the
		// event to the pool after delivery.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger put down and lifted on the day of the viewed month. */
	static void tapDay(int day) {
		GridView grid = shownGrid();
		View c = grid.getChildAt(cell(day, 1) + 7);
		// getLeft and getTop are relative to the grid, which matches the coordinates touch
		// expects; the day must be in the viewed month.
		float x = c.getLeft() + c.getWidth() / 2f;
		float y = c.getTop() + c.getHeight() / 2f;
		touch(grid, MotionEvent.ACTION_DOWN, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** A finger drawn across the calendar: dx < 0 swipes left (next month). */
	static void swipe(float dx) {
		GridView grid = shownGrid();
		// y stays the same throughout, so only the horizontal move of dx from x = 160 counts.
		touch(grid, MotionEvent.ACTION_DOWN, 160, 100);
		touch(grid, MotionEvent.ACTION_MOVE, 160 + dx, 100);
		touch(grid, MotionEvent.ACTION_UP, 160 + dx, 100);
		idle();
	}

	/** The grid cut to that height, as on a small screen, and scrolled by dy pixels. */
	static void scroll(GridView grid, int height, int dy) {
		// The new height only takes effect after a layout pass, so the looper is idled before
		// scrolling.
		grid.getLayoutParams().height = height;
		grid.requestLayout();
		idle();
		grid.scrollListBy(dy);
		idle();
	}

	static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	static int colour(Drawable d) {
		// Works only for backgrounds that are plain ColorDrawables.
		return ((ColorDrawable) d).getColor();
	}

	static Structymd ymd(Calendar c) {
		Structymd s = new Structymd();
		s.y = c.get(Calendar.YEAR) - 1900;
		s.m = c.get(Calendar.MONTH);
		s.d = c.get(Calendar.DATE);
		return s;
	}

	static Calendar daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	/** Marks stored in the database, as the app reads them. */
	static ArrayList<Structymd> storedMarks() {
		// XWidgetProvider.ymd is kept and put back around the read, so the app's marks in memory
		// are left as they were.
		ArrayList<Structymd> keep = XWidgetProvider.ymd;
		ArrayList<Structymd> stored = new dbprov(app()).getfactall();
		XWidgetProvider.ymd = keep;
		return stored;
	}

	static ShadowAppWidgetManager host() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	static int placeWidget() {
		// createWidget inflates the layout and runs the provider's update for the new id, which it
		// returns.
		return host().createWidget(WidgetProvider.class, R.layout.widget_initial_layout);
	}

	static String widgetText(int id) {
		return ((TextView) host().getViewFor(id).findViewById(R.id.TextView01)).getText().toString();
	}

	/** What was drawn into the widget's picture, layer by layer. */
	static String widgetPicture(int id) {
		ImageView iv = (ImageView) host().getViewFor(id).findViewById(R.id.ImageView01);
		// Robolectric's bitmap description records each drawing step, including the names of the
		// drawable resources drawn in.
		return shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getDescription();
	}
}
