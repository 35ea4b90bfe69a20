/*
 * Sets up the app-wide singletons when the process starts and tears them down, along with the
 * background service, when the app is shut down.
 */
package com.zendevia.alarmlocation.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.database.DatabaseFacade;
import com.zendevia.alarmlocation.service.GeotaskerService;

public class GeotaskerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseFacade.initInstance(this);
		UserConfig.initInstance(this);
		Controller.initInstance(this);
	}
	
	
	public static final void killApplication(Context c){
		final Intent serviceIntent = new Intent(c, GeotaskerService.class);
		c.stopService(serviceIntent);
		DatabaseFacade.kill();
		UserConfig.kill();
		// The controller is disposed through getInstance before kill clears it, so these two calls
		// must stay in this order.
		Controller.getInstance().dispose();
		Controller.kill();
		// Only an activity context is finished; any other context just has the service stopped and
		// the singletons cleared.
		if (c instanceof Activity){
			((Activity)c).finish();
		}
	}

}
