/*
 * Static helpers built on the application-wide Context that BaseApplication exposes: resources,
 * colours, view inflation, screen and status-bar sizes, package info, dp/px conversion,
 * main-thread dispatch, keyboard hiding and date-string parsing. Most helpers reach that Context
 * through getContext, and runOnUiThread reads the main thread id and Handler from BaseApplication,
 * so BaseApplication must be set up before any of them is called. No state is kept here; every
 * call re-reads metrics and services.
 */
package com.dorremex.fanlemeapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dorremex.fanlemeapp.application.BaseApplication;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppContext {

    /**
     * 获取全局Context对象
     */
    public static Context getContext() {
        // Delegates to BaseApplication; every helper below that needs resources or system services
        // goes through this call.
        return BaseApplication.getAppContext();
    }

    public static Resources getResources2() {
        return getContext().getResources();
    }

    public static int getColor(int id) {
        return getResources2().getColor(id);
    }

    public static View inflate(int resId) {
        return View.inflate(getContext(), resId, null);
    }

    /**
     * 保证runnable的run方法一定会被运行在ui线程中
     */
    public static void runOnUiThread(Runnable runnable) {
        // 判断当前线程是否是主线程
        if (android.os.Process.myTid() == BaseApplication.getMainTid()) {
            // 直接运行
            runnable.run();
        } else {
            // 借助handler让其运行在主线程
            BaseApplication.getHandler().post(runnable);
        }
    }

    public static int dip2px(int dp) {
        float density = getResources2().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * density + 0.5f);// 四舍五入
    }

    public static int px2dp(int px) {
        float density = getResources2().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 15 px at density 2.0 gives 7.5 + 0.5 = 8.0, so
        // 8.
        return (int) (px / density + 0.5f);// 四舍五入
    }

    // 通过反射读取系统内部的状态栏高度
    public static int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        try {
            // The internal dimension class and its field are looked up by name; if either is
            // absent or any step throws, the exception is caught and 0 is returned.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The static field holds a resource id, read here as text and parsed back to an int.
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getContext().getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    /**
     * Turns a height from a 720 px wide design into pixels, in proportion to the screen width.
     */
    public static int scaleHeight(int designPx) {
        // Multiplying before dividing keeps precision: 100 on a 1080 px wide screen is 108000 /
        // 720 = 150, whereas dividing first would give 1080 / 720 = 1 and then 100.
        return designPx * getScreenWidth() / 720;
    }

    public static PackageInfo getPackageInfo() {
        PackageInfo packInfo = null;
        try {
            // Returns null if the lookup throws, so callers must handle a null PackageInfo.
            packInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packInfo;
    }

    public static void hideKeyboard(Activity act){
        InputMethodManager m = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing unless the input method is active and the activity has a focused view
        // attached to a window, since the token is taken from that view.
        if(m.isActive()){
            if(act.getCurrentFocus() != null && act.getCurrentFocus().getWindowToken() != null){
                m.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 字符串时间转时间戳
     */
    public static String formatTime(String date,int type){
        SimpleDateFormat format;
        // Type 1 parses date and time; any other value parses the date alone, which yields the
        // start of that day.
        if(type == 1){
            format = new SimpleDateFormat("yyyy-MM-dd HH:m:ss", Locale.CHINA);
        }else{
            format = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        }
        try {
            //返回毫秒时间戳
            return String.valueOf(format.parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not fit the pattern gives null rather than an exception, so callers
            // must check for null.
            return null;
        }
    }
}
