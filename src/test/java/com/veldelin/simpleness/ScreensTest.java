package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every screen the manifest declares opens with its resources: no missing resource, no layout that fails to inflate, no view of another type than the code expects. */
public class ScreensTest extends AppTest {

	@Test
	public void everyScreenOpensWithItsResources() throws Exception {
		List<String> faults = new ArrayList<>();
		for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			try {
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
			} catch (Throwable t) {
				for (Throwable c = t; c != null; c = c.getCause()) {
					if (c instanceof Resources.NotFoundException || c instanceof InflateException || c instanceof ClassCastException) {
						faults.add(info.name + ": " + c);
						break;
					}
				}
				System.out.println("SCREEN " + info.name + " -> " + t);
			}
		}
		assertEquals(new ArrayList<String>(), faults);
	}
}
