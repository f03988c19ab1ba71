/*
 * Checks which way JumpUtils.jump sends a link, using Robolectric's fake package manager to decide
 * what is installed or able to handle it. Each test fills the package manager, then calls jump. It
 * asserts that the result succeeded and has the expected step type, then reads back the activity
 * intent that was started. The cases are an installed app launched by package name, store links
 * sent to a store, a custom scheme opened by the activity that claims it, and other links opened
 * as a plain view intent.
 */
package com.dravavo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.dravavo.util.JumpStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class JumpUtilsTest {
    private Application app;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow is kept in a field so that each test can register packages and activities
        // before it calls jump.
        packages = shadowOf(app.getPackageManager());
    }

    /** Jumps, checks the step type, and returns the activity intent that was started. */
    private Intent jump(String url, String packageName, int type) {
        JumpStatus status = JumpUtils.jump(app, url, packageName);
        assertTrue(status.isSuccess);
        assertEquals(type, status.type);
        // getNextStartedActivity takes the intent off the queue, so a second jump in the same test
        // reads its own intent rather than the earlier one.
        return shadowOf(app).getNextStartedActivity();
    }

    private void addActivity(ComponentName activity, IntentFilter filter) throws Exception {
        // The activity must exist in the package manager before a filter can be attached to it.
        // The IfNotPresent form lets the same component be registered again without adding a
        // duplicate.
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void installedAppIsLaunched() throws Exception {
        ComponentName main = new ComponentName("com.example.game", "com.example.game.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only a MAIN/LAUNCHER filter is registered, so the started intent can only name this
        // component if jump resolved a launch intent from the package name rather than from the
        // URL.
        addActivity(main, launcher);
        assertEquals(main, jump("https://example.com/game", "com.example.game", JumpStatus.TYPE_APP_INSTALLED_OPEN).getComponent());
    }

    @Test
    public void storeLinksOpenTheStore() {
        PackageInfo samsungStore = new PackageInfo();
        samsungStore.packageName = "com.sec.android.app.samsungapps";
        packages.installPackage(samsungStore);
        String samsung = "http://apps.samsung.com/appquery/appDetail.as?appId=com.example.game";
        Intent intent = jump(samsung, null, JumpStatus.TYPE_APP_MARKET);
        assertEquals(Uri.parse(samsung), intent.getData());
        assertEquals("com.sec.android.app.samsungapps", intent.getPackage());
        String play = "https://play.google.com/store/apps/details?id=com.example.game";
        assertEquals(Uri.parse(play), jump(play, null, JumpStatus.TYPE_APP_MARKET).getData());
        String market = "market://details?id=com.example.game";
        // The package passed here is not installed, so the market link is still opened as a store
        // jump and not as an app launch.
        assertEquals(Uri.parse(market), jump(market, "com.not.installed", JumpStatus.TYPE_APP_MARKET).getData());
    }

    @Test
    public void webAndDeepLinks() throws Exception {
        String web = "https://example.com/landing";
        // No activity is registered for https, yet the result is TYPE_BROWSER with the URL as
        // data.
        assertEquals(Uri.parse(web), jump(web, null, JumpStatus.TYPE_BROWSER).getData());

        IntentFilter shopLinks = new IntentFilter(Intent.ACTION_VIEW);
        shopLinks.addCategory(Intent.CATEGORY_DEFAULT);
        shopLinks.addCategory(Intent.CATEGORY_BROWSABLE);
        shopLinks.addDataScheme("exampleshop");
        addActivity(new ComponentName("com.example.shop", "com.example.shop.ItemActivity"), shopLinks);
        // The exampleshop scheme matches the filter added above, which makes this a deep link. The
        // intent keeps the BROWSABLE category that the filter requires.
        Intent deepLink = jump("exampleshop://item/42", null, JumpStatus.TYPE_DEEPLINK);
        assertEquals(Uri.parse("exampleshop://item/42"), deepLink.getData());
        assertTrue(deepLink.hasCategory(Intent.CATEGORY_BROWSABLE));

        // Nothing claims unknownapp, so jump falls back to TYPE_BROWSER. The intent has no
        // component and still carries the unresolvable URI.
        Intent fallback = jump("unknownapp://item/42", null, JumpStatus.TYPE_BROWSER);
        assertEquals(Uri.parse("unknownapp://item/42"), fallback.getData());
        assertNull(fallback.getComponent());
    }
}
