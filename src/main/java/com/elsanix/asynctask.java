/*
 * Sleeps three seconds off the UI thread, then onPostExecute sets the static MainActivity.adText
 * to GONE; an interrupted sleep prints its trace and the hint hides sooner.
 */
package com.elsanix;

import android.os.AsyncTask;
import android.view.View;

/**
 * Hides the ad hint MainActivity.adText again a few seconds after onAdLoaded showed it.
 */
class asynctask extends AsyncTask<Void, Void, Void>
{
    protected Void doInBackground(Void... params)
    {
        try
        {
            Thread.sleep(3000);//ms
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(Void result)
    {
        MainActivity.adText.setVisibility(View.GONE);
    }
}
