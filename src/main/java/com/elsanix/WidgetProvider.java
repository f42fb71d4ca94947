/*
 * Home-screen widget provider that rebuilds the widget and reloads shared state on each update.
 * onUpdate stops AnimService and shows the initial layout, with a tap opening MainActivity. It
 * then caches its arguments in XWidgetProvider, loads facts and settings through a new dbprov,
 * hides three images, and pushes the layout again. AnimService is restarted only when weather is
 * 3, and UpdateService is started so configuration changes redraw the widget. onDeleted tells
 * AnimService to drop the removed ids.
 */
package com.elsanix;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The base class dispatches widget broadcasts to onUpdate and onDeleted.
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// stop animation service
		Intent stopIntent = new Intent(context.getApplicationContext(), AnimService.class);
		context.stopService(stopIntent);
    	RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_initial_layout);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        rv.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
        // This first push shows the initial layout before any database loading runs.
        appWidgetManager.updateAppWidget(appWidgetIds, rv);
		
		// Cached for other classes, for example UpdateService and SettingsAdapter, which read
		// mcontext.
		XWidgetProvider.rv = rv;
		XWidgetProvider.mcontext = context;
		XWidgetProvider.awm = appWidgetManager;
		XWidgetProvider.awi = appWidgetIds;
		// A new dbprov replaces any earlier one on every update. It must exist before the
		// getfactall, getsettall and buildprob calls that follow.
		XWidgetProvider.dbp = new dbprov(context);
		XWidgetProvider.ymd  = XWidgetProvider.dbp.getfactall();
		XWidgetProvider.dbp.getsettall();
		XWidgetProvider.dbp.buildprob();
		dbprov.upd2();
		System.gc();
		// These visibility changes only reach the screen with the second updateAppWidget below.
		XWidgetProvider.rv.setViewVisibility(R.id.ImageView001,View.INVISIBLE);
		XWidgetProvider.rv.setViewVisibility(R.id.ImageView002,View.INVISIBLE);
		XWidgetProvider.rv.setViewVisibility(R.id.ImageView003,View.INVISIBLE);
		
        // The flag is cleared before the service starts; any other weather value leaves it set to
        // true.
        if(XWidgetProvider.weather==3)
        {
        	XWidgetProvider.AnimServicePleaseStop = false;
        	Intent addIntent = new Intent(XWidgetProvider.mcontext, AnimService.class);
       		// All current ids are sent with SERVICE_ADD, matching the keys declared in
       		// XWidgetProvider.
       		addIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, XWidgetProvider.awi);
       		addIntent.putExtra(XWidgetProvider.SERVICE_PARAM, XWidgetProvider.SERVICE_ADD);
       		XWidgetProvider.mcontext.startService(addIntent);
        }
        else XWidgetProvider.AnimServicePleaseStop = true;

        XWidgetProvider.rv.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
        // Second push of the same RemoteViews object, now carrying the hidden images.
        appWidgetManager.updateAppWidget(appWidgetIds, XWidgetProvider.rv);  
        
    	Intent UpdateIntent = new Intent(XWidgetProvider.mcontext, UpdateService.class);
    	XWidgetProvider.mcontext.startService(UpdateIntent);  
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// tell animation service to drop the deleted widgets
		Intent delIntent = new Intent(context.getApplicationContext(), AnimService.class);
   		// Only the deleted ids are sent, tagged with SERVICE_DEL, before the base class handles
   		// the deletion.
   		delIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
   		delIntent.putExtra(XWidgetProvider.SERVICE_PARAM, XWidgetProvider.SERVICE_DEL);
   		context.startService(delIntent);
		super.onDeleted(context, appWidgetIds);
	}
}
