/*
 * Checks that the package name, a string looked up through a generated R id, and the version name
 * from the package manager all match the build's values, so a manifest, resource table and R class
 * out of step fail here.
 */
package com.galsaza.jam;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest, aapt's resource table and the generated R class reach the running app together. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void manifestAndResourcesLoadThroughR() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.galsaza.jam", app.getPackageName());
        assertEquals("Jam", app.getString(R.string.app_name));
        // Flags 0 fetch only basic package info; versionName comes from the manifest.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertEquals("1.0.0", info.versionName);
    }
}
