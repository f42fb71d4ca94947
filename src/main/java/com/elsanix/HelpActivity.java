/*
 * Shows a seven-page help screen that moves forward one page per tap, and refreshes any
 * home-screen widgets that are already placed when the screen is paused.
 */
package com.elsanix;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

public class HelpActivity extends Activity implements View.OnClickListener {

	private ViewFlipper flipper;

	/**
	 * The widgets are refreshed only when the activity is paused without finishing. A new
	 * WidgetProvider is built, and its onUpdate gets XWidgetProvider.mcontext and every widget id
	 * for that provider class.
	 */
	protected void onPause() {
		if (!this.isFinishing()) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(XWidgetProvider.mcontext);
			ComponentName thisWidget = new ComponentName(
					XWidgetProvider.mcontext, WidgetProvider.class);
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			// refresh the placed widgets
			if (allWidgetIds.length > 0) {
				WidgetProvider w = new WidgetProvider();
				w.onUpdate(XWidgetProvider.mcontext, appWidgetManager, allWidgetIds);
			}
		}
		super.onPause();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// Pages help1 to help7 are added in order; every page change plays the go_help_in and
		// go_help_out animations.
		flipper = (ViewFlipper) (this.findViewById(R.id.hflipper));
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.go_help_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.go_help_out));
		LayoutInflater inflater = LayoutInflater.from(this);
		flipper.addView(inflater.inflate(R.layout.help1, null));
		flipper.addView(inflater.inflate(R.layout.help2, null));
		flipper.addView(inflater.inflate(R.layout.help3, null));
		flipper.addView(inflater.inflate(R.layout.help4, null));
		flipper.addView(inflater.inflate(R.layout.help5, null));
		flipper.addView(inflater.inflate(R.layout.help6, null));
		flipper.addView(inflater.inflate(R.layout.help7, null));
		RelativeLayout hrl = (RelativeLayout) this.findViewById(R.id.hrl);
		hrl.setOnClickListener(this);
	}

	/**
	 * A tap anywhere on hrl moves forward one page; after the seventh, the flipper wraps back to
	 * the first.
	 */
	@Override
	public void onClick(View v) {
		flipper.showNext();
	}
}
