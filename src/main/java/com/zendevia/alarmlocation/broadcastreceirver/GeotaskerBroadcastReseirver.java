/*
 * Reads the APP_IS_RUNNING flag from UserConfig on each broadcast this receiver gets, and starts
 * GeotaskerService only when that flag is true.
 */
package com.zendevia.alarmlocation.broadcastreceirver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.service.GeotaskerService;

/**
 * Starts the service again if the application was running.
 */
public class GeotaskerBroadcastReseirver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context _context, final Intent _bootintent) {
        final boolean appIsRunning = UserConfig.getInstance().getBoolean(UserConfig.APP_IS_RUNNING);

        if(appIsRunning){
            final Intent intentService = new Intent(_context,
                    GeotaskerService.class);

            // If the service is already running, startService delivers another start request to it
            // instead of creating a second instance.
            _context.startService(intentService);
        }


    }
}
