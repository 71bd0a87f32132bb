/*
 * Unit tests for JXTGEngineUmengAdmob under Robolectric, each with a fresh Activity and helper
 * that tearDown destroys. Online parameters come from a temp properties file that MobclickAgent
 * reloads. Ad activity is read back from log lines under the tag InterstitialAd, and started
 * activities and dialogs come from Robolectric shadows. The static helpers are shared with the
 * rate-dialog test.
 */
package jxtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JXTGEngineUmengAdmobTest {
    static final String FRESH = "market://details?id=com.example.fresh";
    private Activity activity;
    private JXTGEngineUmengAdmob helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = JXTGEngineUmengAdmob.create(activity);
    }

    @After
    public void tearDown() {
        // Releases the helper that create keeps for this Activity; until destory is called, create
        // hands back the same instance.
        JXTGEngineUmengAdmob.destory(activity);
    }

    /** Points umeng.onlineconfig at a new file that holds these parameters. */
    static void setOnlineConfig(String params) throws IOException {
        File config = File.createTempFile("onlineconfig", ".properties");
        config.deleteOnExit();
        Files.write(config.toPath(), params.getBytes());
        // MobclickAgent.updateOnlineConfig reads its parameters from the path in this property,
        // and an unreadable or empty file leaves no parameters at all.
        System.setProperty("umeng.onlineconfig", config.getPath());
    }

    private void online(String params) throws IOException {
        setOnlineConfig(params);
        // The helper already exists from setUp, so the new parameters are loaded explicitly
        // instead of relying on create.
        MobclickAgent.updateOnlineConfig(activity);
    }

    static void assertOpened(Activity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private void assertOpened(String url) {
        assertOpened(activity, url);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Running the main looper lets the button's posted handling and dismissal finish before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One letter a call: A when the interstitial shows, R when "Rate Me" shows, - when nothing does. */
    private String showRateOrAdCalls(int calls) {
        helper.setupIntersitialId("unit");
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < calls; i++) {
            // This is the baseline count, because both loads and shows add log lines under this
            // tag, so any growth during the call counts as an ad.
            int ads = ShadowLog.getLogsForTag("InterstitialAd").size();
            AlertDialog before = latestDialog();
            helper.showRateOrAd();
            // The identity check sees a dialog created during the call, and it still works when
            // before is null.
            shown.append(latestDialog() != before ? 'R'
                    : ShadowLog.getLogsForTag("InterstitialAd").size() > ads ? 'A' : '-');
        }
        return shown.toString();
    }

    @Test
    public void handleIntentOpensTheMarketPageOfThePackageNameExtra() {
        helper.handleIntent(activity, new Intent().putExtra("packageName", "com.example.game"));
        assertOpened("market://details?id=com.example.game");
        helper.handleIntent(activity, new Intent().putExtra("packageName", ""));
        helper.handleIntent(activity, null);
        // getNextStartedActivity removes what it returns, and assertOpened already took the first
        // intent, so null here means the empty extra and the null intent opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitDialogShowsOnceAtATimeAndRatesOrRecommends() throws IOException {
        online("");
        helper.showExitDialog(activity);
        AlertDialog dialog = latestDialog();
        assertEquals("Are you sure to exit?", shadowOf(dialog).getTitle().toString());
        helper.showExitDialog(activity);
        assertSame(dialog, latestDialog());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertOpened("market://details?id=pelveto.copters");

        helper.showExitDialog(activity);
        click(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        // online("") left recommendAppList unset, so both the neutral button and the first list
        // item fall back to DEFAULT_RECOMMEND_APP.
        assertOpened(JXTGEngineUmengAdmob.DEFAULT_RECOMMEND_APP);
        helper.showExitDialog(activity);
        shadowOf(latestDialog()).clickOnItem(0);
        assertOpened(JXTGEngineUmengAdmob.DEFAULT_RECOMMEND_APP);

        helper.showExitDialog(activity);
        dialog = latestDialog();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        helper.showExitDialog(activity);
        assertNotSame(dialog, latestDialog());
        // From here the shadow application refuses intents that no installed activity resolves, so
        // the market page cannot start and the failure toast is expected.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Couldn't launch the market !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showRateOrAdShowsTheAdEveryDivideCallsAndRateMeOnTheThird() throws IOException {
        online("divide=3");
        // Traced: with divide=3 the ad shows on calls 1, 4 and 7, Rate Me shows on call 3, and
        // calls 2, 5 and 6 show nothing.
        assertEquals("A-RA--A", showRateOrAdCalls(7));
        assertEquals("Rate Me", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void showRateOrAdTakesTwoWhenDivideIsNotANumber() throws IOException {
        online("divide=three");
        // The same trace with a period of two: ads show on calls 1 and 5, Rate Me on call 3, and
        // nothing on calls 2 and 4.
        assertEquals("A-R-A", showRateOrAdCalls(5));
    }

    @Test
    public void interstitialLoadsUnderItsUnitIdAndReloadsAfterClosing() {
        helper.setupIntersitialId("unit-5");
        helper.showRateOrAd();
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            log.append(item.msg).append(';');
        }
        // setupIntersitialId loads once and showRateOrAd shows the ad. The close callback that
        // show fires then leads to the second load.
        assertEquals("loaded unit-5;shown unit-5;loaded unit-5;", log.toString());
    }

    @Test
    public void showRecommendOpensTheFirstAppNotInstalled() throws IOException {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        online("recommendAppList=[{\"url\":\"market://details?id=com.example.installed\"},"
                + "{\"url\":\"https://example.com/game\"},{\"url\":\"" + FRESH + "\"}]");
        JXTGEngineUmengAdmob.showRecommend(activity);
        assertOpened("https://example.com/game");

        online("recommendAppList=[{\"url\":\"" + FRESH + "\"},5]");
        JXTGEngineUmengAdmob.showRecommend(activity);
        assertOpened(FRESH);

        online("recommendAppList=[]");
        JXTGEngineUmengAdmob.showRecommend(activity);
        assertOpened(JXTGEngineUmengAdmob.DEFAULT_RECOMMEND_APP);
    }
}
