/*
 * Publishes the Application instance to GlobleUtils.main when the process starts.
 */
package com.e2e;

import android.app.Application;

public class Main extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		GlobleUtils.main = this;
	}
	
}
