package com.zendevia.alarmlocation;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix for Robolectric: its Activity shadow answers getParent from a field that only a test
 * sets, so the children of an ActivityGroup would have none. This one answers the parent that
 * LocalActivityManager gave the activity. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		// A parent that a test set still wins; otherwise this returns the one the real Activity
		// holds in mParent.
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
