/*
 * Base for the app's activities. onCreate logs the subclass name, adds the instance to a shared
 * static list, then calls initView and initData, and onDestroy removes it again. onResume and
 * onPause track the foreground instance, and exitApp finishes every listed activity before killing
 * the process.
 */
package com.dorremex.fanlemeapp.activity;

import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
	
	/**
	 * Set in onResume and cleared in onPause, so it is null between one instance pausing and
	 * another resuming.
	 */
	public static BaseActivity currentActivity;
	public static final List<BaseActivity> activities = new LinkedList<BaseActivity>();
	
	protected abstract void initView();

	protected abstract void initData();
	
	public void exitApp(){
		
		List<BaseActivity> currentActs;
        synchronized (activities) {
        	// The list is copied under the lock, so the loop does not walk the shared list while
        	// onDestroy removes entries from it.
        	currentActs = new LinkedList<BaseActivity>(activities);
        }
        for (BaseActivity currentActivity : currentActs) {
            currentActivity.finish();
        }
        Process.killProcess(Process.myPid());
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String className = BaseActivity.this.getClass().getSimpleName();
		Log.d("BaseActivity", className);
		
		synchronized(activities){
			activities.add(this);
		}
		
		// initView runs first because subclasses' initData uses views that initView looks up.
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (activities) {
            activities.remove(this);
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		currentActivity = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
	}

}
