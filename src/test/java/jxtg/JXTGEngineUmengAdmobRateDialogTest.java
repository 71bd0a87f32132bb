/*
 * Drives the rate dialog twice on one helper. The negative button should open the market page with
 * id pelveto.copters. The neutral button should open the first recommended app from the online
 * parameters, which the first create reads from the file prepared beforehand.
 */
package jxtg;

import static jxtg.JXTGEngineUmengAdmobTest.FRESH;
import static jxtg.JXTGEngineUmengAdmobTest.assertOpened;
import static jxtg.JXTGEngineUmengAdmobTest.click;
import static jxtg.JXTGEngineUmengAdmobTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Alone in its JVM (surefire's reuseForks=false): the rate dialog's "More" opens through the
 * process's first Activity, so this Activity has to be that one.
 */
@RunWith(RobolectricTestRunner.class)
public class JXTGEngineUmengAdmobRateDialogTest {
    @Test
    public void rateDialogOpensTheAppsMarketPageOrTheRecommendedApp() throws Exception {
        // The file is written before the Activity and helper exist, because in this test the only
        // load of these parameters is the one done by the first create.
        JXTGEngineUmengAdmobTest.setOnlineConfig("recommendAppList=[{\"url\":\"" + FRESH + "\"}]");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JXTGEngineUmengAdmob helper = JXTGEngineUmengAdmob.create(activity);

        helper.showRateDialog();
        assertEquals("Rate Me", shadowOf(latestDialog()).getTitle().toString());
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertOpened(activity, "market://details?id=pelveto.copters");
        helper.showRateDialog();
        click(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertOpened(activity, FRESH);
    }
}
