/*
 * Passes each broadcast it receives to the tools screen, which reads the intent's message extra
 * and appends it to the log view.
 */
package com.pririvia.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogReceiver extends BroadcastReceiver {
	final ToolsScreen screen;
	
	LogReceiver(ToolsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		screen.appendLog(intent);
	}
}
