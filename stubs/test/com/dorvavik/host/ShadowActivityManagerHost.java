/*
 * Every proxy from getDefault shares the one static configuration, so a locale set through
 * updateConfiguration stays for later calls and later tests in the same run.
 */
package com.dorvavik.host;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/**
 * Host stand-in for the system's activity manager, test sources only: Robolectric's own
 * ActivityManagerNative.getDefault() serves no configuration, so SysUtil.langm_setlanguage could
 * never change the locale. Here getConfiguration gives a copy of the configuration held and
 * updateConfiguration keeps the new one and makes its locale the default, as the system does on a
 * configuration change; every other call gives null, 0 or false. Registered for every run with
 * shadows= in src/test/resources/robolectric.properties.
 */
@Implements(ActivityManagerNative.class)
public class ShadowActivityManagerHost {

	private static Configuration config = new Configuration();

	public static class Manager {
		public Configuration getConfiguration() {
			return new Configuration(config);
		}

		public boolean updateConfiguration(Configuration values) {
			config = new Configuration(values);
			Locale.setDefault(values.locale);
			return true;
		}
	}

	@Implementation
	protected static IActivityManager getDefault() {
		return ReflectionHelpers.createDelegatingProxy(IActivityManager.class, new Manager());
	}
}
