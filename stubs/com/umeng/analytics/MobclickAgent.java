// Replacement for Umeng's MobclickAgent online parameters: the properties file that the system
// property umeng.onlineconfig names stands in for Umeng's server.
package com.umeng.analytics;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MobclickAgent {
    private static Properties sParams = new Properties();

    /**
     * Loads synchronously, unlike Umeng's background network fetch.
     */
    public static void updateOnlineConfig(Context context) {
        Properties params = new Properties();
        String path = System.getProperty("umeng.onlineconfig");
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                params.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sParams = params;
    }

    public static String getConfigParams(Context context, String key) {
        return sParams.getProperty(key, "");
    }
}
