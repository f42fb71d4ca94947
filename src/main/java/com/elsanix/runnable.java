/*
 * Background loop that sets MainActivity.today to the current date every ten minutes until
 * MainActivity.stop is true.
 */
package com.elsanix;

import android.content.Context;

import java.util.Date;

class runnable implements Runnable
{
    public Context context;
    
    public runnable(Context basecontext)
	{
    	context = basecontext;
	}
            
    public void run()  
    {
        // while not in stop state
        while(!MainActivity.stop)
        {
        	MainActivity.today = new Date();
       		try
       		{
       			// stop is checked only between sleeps, so the loop can end up to ten minutes late;
       			// an interrupt just ends the current sleep.
       			Thread.sleep(600000);//ms  
       		} 
       		catch (InterruptedException e) 
       		{
   				e.printStackTrace();
		    }
        }
    }
}
