/*
 * Sets up process-wide state when the application process starts. It keeps the application
 * context, the main thread, its thread id and a main-thread Handler in static fields for other
 * classes to read, then runs AppInitializer. It starts RongIM only in the app's own process or the
 * push process named in the string. The static getters return null or zero until onCreate has run.
 */
package com.dorremex.fanlemeapp.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.dorremex.fanlemeapp.util.AppInitializer;

import java.util.List;

import io.rong.imkit.RongIM;

public class BaseApplication extends Application{
    private static Context appContext;
    private static Thread mainThread;
    private static long mainTid;
    private static Handler handler;
    private static Looper mainLooper;
    public static Context getAppContext() {
        return appContext;
    }
    /**
     * 获取当前进程名
     */
    public static String getProcessName(Context context) {
        // Matches this process's pid against the processes the ActivityManager reports. Returns
        // null when none matches, and the equals checks in onCreate then treat that as a mismatch.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningApps) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static long getMainTid() {
        return mainTid;
    }

    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext=getApplicationContext();
        mainThread=Thread.currentThread();
        mainTid = Process.myTid();
        mainLooper = getMainLooper();
        // onCreate runs on the main thread, so this no-argument Handler binds to the main looper
        // and anything posted to it runs there.
        handler=new Handler();
        AppInitializer.getInstance().init(BaseApplication.appContext);
        // onCreate runs once in every process of the app. This check keeps RongIM.init to the
        // process whose name equals the package name and to the push process.
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext())) || "io.rong.push".equals(getProcessName(getApplicationContext()))) {
            /**
             * IMKit SDK调用第一步 初始化
             */

            RongIM.init(this);
        }

    }
}
