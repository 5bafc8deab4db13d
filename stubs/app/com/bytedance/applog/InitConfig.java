/*
 * Stand-in for the AppLog SDK's InitConfig (com.bytedance.applog, not served): takes the settings
 * the app gives; the stand-in AppLog uses none of them.
 */
package com.bytedance.applog;

public class InitConfig {

    public InitConfig(String appId, String channel) {
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
