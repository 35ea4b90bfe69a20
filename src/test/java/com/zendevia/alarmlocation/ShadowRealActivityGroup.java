package com.zendevia.alarmlocation;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric: its own ActivityGroup shadow answers getCurrentActivity from a field
 * that nothing sets. This one leaves the real ActivityGroup code (the LocalActivityManager) to
 * answer. Registered in robolectric.properties.
 */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowChildActivity {
}
