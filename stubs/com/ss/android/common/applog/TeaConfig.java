// Stand-in for ByteDance's analytics SDK, which no registry serves: the settings that
// TeaConfigBuilder makes for TeaAgent.init. It sends nothing.
package com.ss.android.common.applog;

public class TeaConfig {

    final String appName;
    final String channel;
    final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
