/*
 * For targets below 21 an implicit service intent passes silently here, where Android logs a
 * warning for it.
 */
package com.obderia.stubs;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the host (the Android system under Robolectric): Robolectric refuses every implicit
 * service intent, while Android refuses them only for apps that target 21 or later. This shadow
 * does as Android does for the app's target, so its bindService(new Intent(action)) to the VoIP app
 * reaches the SmvApp stand-in. Registered in src/test/resources/robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class TargetSdkContextImpl extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
