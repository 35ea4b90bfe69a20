package com.zendevia.alarmlocation;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host fix for Robolectric: each context gets its own LocationManager whose shadow keeps its own
 * providers and fixes, so the ActivityGroup children, the service and the app would each see a
 * different device. Here every context answers with the application's LocationManager, as they all
 * reach the one location service of a device. Registered in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowSharedLocationContextImpl extends ShadowContextImpl {
	@RealObject
	private Context mContext;

	@Implementation
	@Override
	protected Object getSystemService(String name) {
		Application application = RuntimeEnvironment.getApplication();
		// The application's base context must take the normal path, because passing its own
		// request on would come back here without end. Before the application exists, every
		// context keeps its own manager.
		if (Context.LOCATION_SERVICE.equals(name) && application != null
				&& application.getBaseContext() != mContext) {
			return application.getSystemService(name);
		}
		return super.getSystemService(name);
	}
}
