/*
 * Forwards each lifecycle callback, the saved-state, new-intent and activity-result events, and
 * two hooks from ShareDialogActivity to an ActivityDetailController that does the screen's actual
 * work. The activity holds no state of its own besides that controller.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sylavio.cc.activity.abstracts.ShareDialogActivity;
import com.sylavio.cc.activity.ui.ActivityDetailController;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class DetailActivity extends ShareDialogActivity {
	/**
	 * The controller is built by the field initializer with a reference to this activity, so it
	 * exists before onCreate runs and before any forwarded call reaches it.
	 */
	private ActivityDetailController uiController = new ActivityDetailController(this);
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiController.onSaveInstanceState(outState);
	}
	
	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		uiController.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiController.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiController.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void checkCode() {
		// The base class's checkCode hook is answered by having the controller join.
		uiController.join();
	}


	@Override
	protected void onCircleSuccessCallback() {
		super.onCircleSuccessCallback();
		// Sharing starts only after the base class has finished its own handling of the successful
		// callback.
		uiController.share();
	}
	
}
