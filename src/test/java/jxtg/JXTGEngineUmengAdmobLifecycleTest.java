/*
 * Checks that JXTGEngineUmengAdmob.create keeps one helper per Activity and that the first create
 * reads the online parameters. The file is written before any Activity exists, and MobclickAgent
 * is then asked for divide with no explicit update call.
 */
package jxtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alone in its JVM (surefire's reuseForks=false), so its create is the first in the process. */
@RunWith(RobolectricTestRunner.class)
public class JXTGEngineUmengAdmobLifecycleTest {
    @Test
    public void keepsOneHelperPerActivityAndLoadsOnlineConfigOnFirstCreate() throws Exception {
        JXTGEngineUmengAdmobTest.setOnlineConfig("divide=3");
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();

        JXTGEngineUmengAdmob helper = JXTGEngineUmengAdmob.create(first);
        // This returns "3" only if create loaded the file, since MobclickAgent answers an empty
        // string for keys it has not loaded.
        assertEquals("3", MobclickAgent.getConfigParams(first, "divide"));
        assertSame(helper, JXTGEngineUmengAdmob.create(first));
        assertNotSame(helper, JXTGEngineUmengAdmob.create(second));

        JXTGEngineUmengAdmob.destory(first);
        assertNotSame(helper, JXTGEngineUmengAdmob.create(first));
    }
}
