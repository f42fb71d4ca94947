/*
 * Starts MainActivity, prints the first page's header and its grid seven cells to a line (the
 * first line being the weekday names), then places a WidgetProvider widget and prints its text. It
 * asserts nothing and doesn't extend HostSupport, so no static state is reset first.
 */
package com.elsanix;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part only: starts the app as the home screen's launcher would, places one widget,
 * and prints what the screen shows. Run it by name: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Unlike HostSupport.idle, this runs only the tasks already due and doesn't advance the
		// clock.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(((TextView) activity.findViewById(R.id.textview11)).getText());
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.textview1);
			row.append(String.format("%6s", cell.getText()));
			// Ends a printed row after every seventh cell.
			if (i % 7 == 6) {
				System.out.println(row);
				row.setLength(0);
			}
		}
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = host.createWidget(WidgetProvider.class, R.layout.widget_initial_layout);
		TextView text = (TextView) host.getViewFor(id).findViewById(R.id.TextView01);
		System.out.println("Widget: " + text.getText());
	}
}
