/*
 * Sets up app-wide services when the application process starts. It stores name, channel and id
 * through AppInfo, starts TeaAgent in the main process with those values read back from AppInfo,
 * then starts X5 environment setup in every process.
 */
package com.dalbedor.toutiao;

import android.app.Application;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.tencent.smtt.sdk.QbSdk;

public class APPAplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.setAppInfo(this, 169468, "shujianheshan02", "100");
        Log.e("========APPAplication onCreate1========", "name: " + AppInfo.getAppName(this) + ",channel:" + AppInfo.getAppChannel(this) + ",appid:" + AppInfo.getAppId(this));
        String processName = ProcessUtil.getProcessName(this);
        // Android gives the default process the package name, so TeaAgent is set up only in the
        // main process; other processes of the app skip it.
        if (this.getPackageName().equals(processName)) {
            TeaAgent.init(TeaConfigBuilder.create(this)
                    .setAppName(AppInfo.getAppName(this))
                    .setChannel(AppInfo.getAppChannel(this))
                    .setAid(AppInfo.getAppId(this))
                    .createTeaConfig());
            Log.e("========APPAplication onCreate2========", "name: " + AppInfo.getAppName(this) + ",channel:" + AppInfo.getAppChannel(this) + ",appid:" + AppInfo.getAppId(this));
        }
        // Both callbacks only feed logging; the view callback logs the flag it receives.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }
        };    //x5內核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);//x5内核初始化接口

    }

}
