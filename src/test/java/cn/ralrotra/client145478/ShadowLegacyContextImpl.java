/*
 * Robolectric shadow of ContextImpl that skips the service-intent check when the app targets an
 * SDK below LOLLIPOP.
 */
package cn.ralrotra.client145478;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Host-side: Robolectric refuses implicit service intents, Android only from target 21 on. */
@Implements(className = "android.app.ContextImpl")
public class ShadowLegacyContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// LOLLIPOP is API 21, so a target of 20 or lower returns without any check and implicit
		// service intents go through.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
				>= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
