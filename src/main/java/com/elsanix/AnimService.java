/*
 * Animates home-screen widgets by cycling three image views through the frames of a
 * two-times-a-second loop. onStart receives add or delete requests carrying arrays of widget ids
 * and keeps them in widgets; a single static Timer, created on the first add, runs UpdateTimeTask,
 * which calls updateWidget on the timer thread. updateWidget reads the static state of
 * XWidgetProvider to decide whether to animate or hide the images, and pushes the same RemoteViews
 * to every stored id. The service stops itself when the last id array is deleted or when
 * XWidgetProvider.AnimServicePleaseStop is set.
 */
package com.elsanix;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnimService extends Service {

	/**
	 * Static, so one timer is shared by every instance of the service; null means no animation
	 * loop is running.
	 */
	private static Timer timer = null;
	
	final int FPS_MAX = 2;
	
	final int FRAME_MAX = 2;
	
	AppWidgetManager appWidgetManager;
	int [] appWidgetIds;
	/**
	 * Written by onStart on the main thread and read by the timer thread, hence a copy-on-write
	 * list; an add appends even an array already present.
	 */
	List<int[]>widgets = new CopyOnWriteArrayList<int[]>();
	
	int current_frame = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onStart(Intent intent, int startId){
		if (intent != null)
		{
			appWidgetManager = AppWidgetManager.getInstance(AnimService.this.getApplicationContext());
			appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			String operation = intent.getStringExtra(XWidgetProvider.SERVICE_PARAM);
			
			if ((operation.equals(XWidgetProvider.SERVICE_ADD))){
				widgets.add(appWidgetIds);
				if (widgets.size()> 0)
				{
					if (null == timer) {
	                    timer = new Timer();
	            		// First tick fires at once, then every 500 ms.
	            		timer.schedule(new UpdateTimeTask(), 0, 500);
	                }
					// Returning here keeps an add request from falling into the delete branch
					// below.
					super.onStart(intent, startId);
				    return;
				} 
			}
			
			if ((operation.equals(XWidgetProvider.SERVICE_DEL))){
				{
					// Exceptions during removal or shutdown are swallowed, leaving the timer
					// running.
					try{
						// Removal matches the list entries whose ids equal the array from this intent.
						for (int k = widgets.size() - 1; k >= 0; k--)
							if (Arrays.equals(widgets.get(k), appWidgetIds)) widgets.remove(k);
						if (widgets.size() == 0){
							if (timer != null) timer.cancel();
							timer = null;
							stopSelf();
							return;
						}
					}catch(Exception e){}
				}
			}
			
			
		}
	}
	
    /**
     * Catching everything matters because an exception escaping a TimerTask ends the Timer's
     * thread and every later tick.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
        	try{
        		updateWidget();
        	}catch(Exception e){}
        }
    }

    void updateWidget(){
        // Frame advances before drawing and wraps after 2, so ticks show frames 1, 2, 0, 1, and so
        // on.
        current_frame ++;
        if (current_frame > FRAME_MAX) { current_frame = 0;}

	    
        // One RemoteViews is built per tick and sent to all ids, so every widget shows the same
        // frame.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_initial_layout);
	    
	    for (int j=0;j<widgets.size();j++){
		    for (int i : widgets.get(j)) {
		    	
		    	// Animate only while no stop is requested, weather is 3, and todaymarked is set or per
		    	// has reached 0.999.
		    	if (!XWidgetProvider.AnimServicePleaseStop && XWidgetProvider.weather ==3 && (XWidgetProvider.todaymarked || XWidgetProvider.per >= 0.999)){
					switch (current_frame) {
					case 0: remoteViews.setViewVisibility(R.id.ImageView001, View.VISIBLE);
					        remoteViews.setViewVisibility(R.id.ImageView002, View.INVISIBLE);
					        remoteViews.setViewVisibility(R.id.ImageView003, View.INVISIBLE);
					        break;
					case 1: remoteViews.setViewVisibility(R.id.ImageView001, View.INVISIBLE);
            		        remoteViews.setViewVisibility(R.id.ImageView002, View.VISIBLE);
            		        remoteViews.setViewVisibility(R.id.ImageView003, View.INVISIBLE);
	                        break; 
					case 2: remoteViews.setViewVisibility(R.id.ImageView001, View.INVISIBLE);
            		        remoteViews.setViewVisibility(R.id.ImageView002, View.INVISIBLE);
            		        remoteViews.setViewVisibility(R.id.ImageView003, View.VISIBLE);
	                        break; 	                        
					}
		    	}
		    	else
		    	{
			        remoteViews.setViewVisibility(R.id.ImageView001, View.INVISIBLE);
			        remoteViews.setViewVisibility(R.id.ImageView002, View.INVISIBLE);
			        remoteViews.setViewVisibility(R.id.ImageView003, View.INVISIBLE);
		    	}
			 
		    	  Intent intent = new Intent(XWidgetProvider.mcontext, com.elsanix.MainActivity .class);
		        PendingIntent pendingIntent = PendingIntent.getActivity( XWidgetProvider.mcontext, 0,	
		                        intent, 0);
		        remoteViews.setOnClickPendingIntent(R.id.widget_root, pendingIntent);

		        // Each id inside each stored array receives the update, including ids repeated
		        // across arrays.
		        appWidgetManager.updateAppWidget(i, remoteViews);
		    }
         }
        
        // Checked after the loop, so the final tick already sent the all-hidden state before the
        // timer is cancelled and the flag cleared.
        if (XWidgetProvider.AnimServicePleaseStop){
        	XWidgetProvider.AnimServicePleaseStop = false;
        	timer.cancel();
			timer = null;
			stopSelf();
        }
	    
    }
    
}
