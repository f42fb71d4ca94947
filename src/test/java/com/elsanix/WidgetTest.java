/*
 * Exercises the home-screen widget under Robolectric: widgets are placed through HostSupport
 * helpers, then their text, drawn bitmap and the services and activities they start are checked.
 * Several tests set XWidgetProvider's static fields directly and call dbprov.upd or upd2, so
 * results depend on that shared static state rather than on stored data alone. The service tests
 * build AnimService and UpdateService by hand from the intents the widget queued, because
 * Robolectric only records started services and does not run them.
 */
package com.elsanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;

public class WidgetTest extends HostSupport {

	/**
	 * Settings are loaded first so the other fields hold their saved values; only weather and
	 * progressformat are then replaced before putsett writes them all back.
	 */
	private static void store(int weather, int progressformat) {
		dbprov d = new dbprov(app());
		d.getsettall();
		XWidgetProvider.weather = weather;
		XWidgetProvider.progressformat = progressformat;
		d.putsett();
	}

	/**
	 * Every intent taken off Robolectric's started-service queue is consumed, including the
	 * skipped ones for other services, so a later call cannot see them; null means the queue ran
	 * out without a match.
	 */
	private static Intent nextStarted(Class<?> service) {
		Intent i;
		do {
			i = shadowOf(app()).getNextStartedService();
		} while (i != null && !i.getComponent().getClassName().equals(service.getName()));
		return i;
	}

	private static Intent deleted(int id) {
		// The deletion broadcast goes straight to a new WidgetProvider instead of through the
		// widget host.
		new WidgetProvider().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		return nextStarted(AnimService.class);
	}

	private static int framesShown(int id) throws InterruptedException {
		// The animation runs in real time, so the test waits before sampling; 1 means exactly one
		// of the three frames is showing, and 0 means the animation is hidden.
		Thread.sleep(700);
		int shown = 0;
		for (int frame : new int[] {R.id.ImageView001, R.id.ImageView002, R.id.ImageView003}) {
			shown += host().getViewFor(id).findViewById(frame).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void aPlacedWidgetDrawsTheCycleAndOpensTheCalendar() {
		dbprov d = new dbprov(app());
		// Marking the days from two days ago through today makes today the third day, hence "3rd".
		for (int i = -2; i <= 0; i++) {
			Structymd day = ymd(daysFromNow(i));
			d.putfact(day.y, day.m, day.d);
		}
		int id = placeWidget();
		assertEquals("3rd", widgetText(id));
		String picture = widgetPicture(id);
		assertTrue(picture.startsWith("Bitmap (205 x 410)"));
		for (String layer : new String[] {"gorshok", "flower", "kapla", "oblaka"}) {
			assertTrue(layer, picture.contains("drawable/" + layer + " "));
		}
		// A tap anywhere on the widget should start MainActivity.
		host().getViewFor(id).findViewById(R.id.widget_root).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWidgetIsRefreshedWhenTheCalendarOrAPausedHelpIsLeft() {
		int id = placeWidget();
		assertEquals("1st", widgetText(id));
		ActivityController<MainActivity> main = startMain();
		swipe(100);
		tapDay(28);
		// Pausing MainActivity is what pushes the new text to the widget.
		main.pause();
		String marked = widgetText(id);
		assertNotEquals("1st", marked);
		assertEquals(XWidgetProvider.wtext, marked);

		main.resume();
		swipe(100);
		tapDay(28);
		// The second tap on day 28 undoes the mark, but the widget keeps the old text until
		// HelpActivity is paused.
		ActivityController<HelpActivity> help = open(main, R.id.b1, HelpActivity.class);
		assertEquals(marked, widgetText(id));
		help.pause();
		assertEquals("1st", widgetText(id));
	}

	@Test
	public void weatherThreeAnimatesUntilTheCalendarOpensAndDeletingSaysDel() throws InterruptedException {
		// Weather 3 and progressformat 1, which shows the day number as an ordinal.
		store(3, 1);
		int id = placeWidget();
		Intent add = nextStarted(AnimService.class);
		assertEquals("add", add.getStringExtra("parameters"));
		assertArrayEquals(new int[] {id}, add.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		// The service is started by hand from the "add" intent with start id 1.
		AnimService anim = Robolectric.buildService(AnimService.class, add).create().startCommand(0, 1).get();
		assertEquals(1, framesShown(id));
		// A second sample 700 ms later still shows one frame, so the animation keeps running
		// rather than stopping after a pass.
		assertEquals(1, framesShown(id));
		assertFalse(shadowOf(anim).isStoppedBySelf());

		// Opening the calendar hides every frame and makes the service stop itself.
		startMain();
		assertEquals(0, framesShown(id));
		assertTrue(shadowOf(anim).isStoppedBySelf());

		Intent del = deleted(id);
		assertEquals("del", del.getStringExtra("parameters"));
		assertArrayEquals(new int[] {id}, del.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
	}

	@Test
	public void deletingTheAnimatedWidgetStopsTheAnimationAndANewWidgetAnimatesAgain() throws InterruptedException {
		store(3, 1);
		int id = placeWidget();
		AnimService anim = Robolectric.buildService(AnimService.class, nextStarted(AnimService.class)).create().startCommand(0, 1).get();
		assertEquals(1, framesShown(id));
		// Feeding the "del" intent to the running service with start id 2 stops it.
		anim.onStart(deleted(id), 2);
		assertTrue(shadowOf(anim).isStoppedBySelf());

		// A widget placed after the stop queues a fresh "add" intent and animates again.
		int again = placeWidget();
		anim = Robolectric.buildService(AnimService.class, nextStarted(AnimService.class)).create().startCommand(0, 1).get();
		assertEquals(1, framesShown(again));
		anim.onStart(deleted(again), 2);
		assertTrue(shadowOf(anim).isStoppedBySelf());
	}

	@Test
	public void aConfigurationChangeRedrawsThePlacedWidgets() {
		int id = placeWidget();
		UpdateService service = Robolectric.buildService(UpdateService.class, nextStarted(UpdateService.class)).create().get();
		// Format 0 is stored after the widget was drawn, so "100%" proves the configuration change
		// redrew it with the new format.
		store(0, 0);
		service.onConfigurationChanged(new Configuration());
		assertEquals("100%", widgetText(id));
	}

	// ---- the rules the widget rests on ----

	@Test
	public void theTextFollowsTheProgressFormat() {
		// The first day 14 days ago and the due day 14 days ahead put now halfway, hence "50%";
		// format 2 counts the 14 days left, and a single day drops the plural.
		XWidgetProvider.df = daysFromNow(-14).getTime();
		XWidgetProvider.dp = daysFromNow(14).getTime();
		XWidgetProvider.progressformat = 0;
		dbprov.upd();
		assertEquals("50%", XWidgetProvider.wtext);
		XWidgetProvider.progressformat = 2;
		dbprov.upd();
		assertEquals("14 days", XWidgetProvider.wtext);
		XWidgetProvider.dp = daysFromNow(1).getTime();
		dbprov.upd();
		assertEquals("1 day", XWidgetProvider.wtext);
		XWidgetProvider.progressformat = 1;
		String[] texts = {"11th", "12th", "21st", "22nd", "23rd", "31st"};
		int[] days = {11, 12, 21, 22, 23, 31};
		for (int i = 0; i < days.length; i++) {
			// A first day of 1 - N days from now makes today day N, e.g. N = 11 puts it 10 days
			// back; the list covers 11th to 13th-style exceptions against 21st, 22nd, 23rd and
			// 31st.
			XWidgetProvider.df = daysFromNow(1 - days[i]).getTime();
			dbprov.upd();
			assertEquals(texts[i], XWidgetProvider.wtext);
		}
		// with no marked days, the first day and now are the same day, whatever their milliseconds
		XWidgetProvider.df = new Date(new Date().getTime() / 1000 * 1000 + 999);
		dbprov.upd();
		assertEquals("1st", XWidgetProvider.wtext);
	}

	private static String draw(double per, int weather, boolean todayMarked) {
		// A fresh RemoteViews is needed because upd2 draws into XWidgetProvider.rv; it is then
		// applied to a real view so Robolectric's bitmap description lists each drawable and its
		// Matrix.
		XWidgetProvider.rv = new RemoteViews(app().getPackageName(), R.layout.widget_initial_layout);
		XWidgetProvider.ymd = new ArrayList<Structymd>();
		if (todayMarked) {
			XWidgetProvider.ymd.add(ymd(daysFromNow(0)));
		}
		XWidgetProvider.dn = new Date();
		XWidgetProvider.per = per;
		XWidgetProvider.weather = weather;
		dbprov.upd2();
		ImageView picture = (ImageView) XWidgetProvider.rv.apply(app(), null).findViewById(R.id.ImageView01);
		return shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getDescription();
	}

	@Test
	public void theFlowerGrowsWithinItsPotAndDropsFallOnlyWhenDueOrMarked() {
		// Above 1 the flower is drawn at full size at the origin, below 0 at scale 0; drops and
		// clouds show at 1.5 and at 0.8 with weather 0, but not at 0.5 unless today is marked,
		// where weather 1 and 2 pick kapla2 and kapla3.
		String over = draw(1.5, 0, false);
		assertTrue(over.contains("flower transformed by Matrix[pre=[translate 0.0 0.0, scale 1.0 1.0]"));
		assertTrue(over.contains("kapla ") && over.contains("oblaka"));
		String under = draw(-0.5, 0, false);
		assertTrue(under.contains("scale 0.0 0.0"));
		assertFalse(under.contains("kapla") || under.contains("oblaka"));
		String half = draw(0.5, 0, false);
		assertTrue(half.contains("flower transformed by Matrix[pre=[translate 102.5 381.0, scale 0.5 0.5]"));
		assertFalse(half.contains("kapla") || half.contains("oblaka"));
		assertFalse(draw(0.8, 1, false).contains("kapla"));
		assertTrue(draw(0.8, 0, false).contains("oblaka"));
		String marked = draw(0.5, 1, true);
		assertTrue(marked.contains("kapla2 ") && marked.contains("oblaka"));
		assertTrue(draw(0.5, 2, true).contains("kapla3"));
		assertFalse(draw(1, 3, false).contains("kapla"));
	}

	@Test
	public void onlyWeatherThreeStartsTheAnimation() {
		// With default settings placing a widget queues no AnimService and raises the stop flag
		// instead.
		placeWidget();
		assertEquals(null, nextStarted(AnimService.class));
		assertTrue(XWidgetProvider.AnimServicePleaseStop);
	}
}
