package com.rennetix.supercon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/** The launcher screen: shows the logo for a moment, then opens Login. */
public class splashScreen extends Activity {

	static final int SPLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(splashScreen.this, Login.class));
				finish();
			}
		}, SPLASH_TIME);
	}
}
