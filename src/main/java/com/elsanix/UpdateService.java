/*
 * Service that redraws all placed widgets after a device configuration change, such as rotation or
 * locale. It finds the widget ids for WidgetProvider and reruns its onUpdate with the context
 * cached in XWidgetProvider. It runs only as a started service, launched from
 * WidgetProvider.onUpdate.
 */
package com.elsanix;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

public class UpdateService extends Service
{
	@Override
    public IBinder onBind(Intent intent)
	{
        // A null binder means clients cannot bind; the service is only started.
        return null;
    }
	
    public void onConfigurationChanged(Configuration newConfig)
    {
    	try
    	{
    		if(XWidgetProvider.mcontext!=null)
    		{
    			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(XWidgetProvider.mcontext);
    	        ComponentName thisWidget = new ComponentName(XWidgetProvider.mcontext, WidgetProvider.class);
    	        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
    	        // When no widgets are placed, nothing is redrawn.
    	        if(appWidgetIds.length>0) 
    	        { 
        			WidgetProvider updatewidprov = new WidgetProvider();
        			updatewidprov.onUpdate(XWidgetProvider.mcontext, appWidgetManager, appWidgetIds); 
    	        }
    		}
    	}
    	catch(Exception e){}
    }
}
