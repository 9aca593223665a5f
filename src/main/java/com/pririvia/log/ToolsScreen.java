/*
 * Shows a log view that gathers timestamped messages from local broadcasts with action worker_log,
 * alongside a command spinner and a run button. setupCommands registers the receiver during
 * onCreate and onDestroy unregisters it, so messages arrive only while the activity exists. The
 * spinner is bound to a commands list that starts empty, and picking an entry stores it in
 * selectedCommand.
 */
package com.pririvia.log;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pririvia.ResourceIds.LayoutIds;
import com.pririvia.ResourceIds.ViewIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ToolsScreen extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private TextView logView;
	private Spinner commandsSpinner;
	private ArrayList<String> commands;
	/**
	 * Created with the field, so onDestroy unregisters the same instance that setupCommands
	 * registered.
	 */
	private BroadcastReceiver logReceiver = new LogReceiver(this);
	private Button runButton;
	private String selectedCommand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.tools);
		commandsSpinner = (Spinner)findViewById(ViewIds.commands_list);
		
		runButton = (Button)findViewById(ViewIds.run_btn);
		runButton.setOnClickListener(this);
		logView = (TextView)findViewById(ViewIds.logs_tools);
		setupCommands();
	}
	
	private void setupCommands() {
		commands = new ArrayList<String>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, commands);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		commandsSpinner.setAdapter(adapter);
		commandsSpinner.setOnItemSelectedListener(this);
		// LocalBroadcastManager delivers only broadcasts sent inside this app, and it does so on
		// the main thread, so appendLog can update views directly.
		LocalBroadcastManager.getInstance(this).registerReceiver(logReceiver, new IntentFilter("worker_log"));
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver);
		super.onDestroy();
	}
	
	final void appendLog(Intent intent) {
		String message = intent.getStringExtra("message");
		if (message != null) {
			// Rebuilds the whole text each time, so the cost grows with log length. Each entry is
			// stamped hours:minutes:seconds:milliseconds. Because every entry both starts and ends
			// with a newline, an empty line separates consecutive entries.
			StringBuilder entry = new StringBuilder(logView.getText().toString())
			.append("\n")
			.append(new SimpleDateFormat("HH:mm:ss:SSS")
			.format(new Date())).append(" - ")
			.append(message).append("\n");
			logView.setText(entry.toString()); 
			// Scroll as needed 
			int scrollamount = logView.getLayout().getLineTop(logView.getLineCount()) - logView.getHeight();
			if (scrollamount > 0) {
				logView.scrollTo(0, scrollamount); 
			}
			else {
				logView.scrollTo(0, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same list the adapter shows, so the two stay in step.
		selectedCommand = commands.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
