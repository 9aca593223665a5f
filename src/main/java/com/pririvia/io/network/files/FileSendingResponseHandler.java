/*
 * Reads two extras from broadcast intents: the reply text under "bkrj" and the file-type code
 * under "bkft", which is -1 when absent. FileUploadManager.broadcastStatus puts these same extras
 * on its local broadcasts.
 */
package com.pririvia.io.network.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileSendingResponseHandler extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {	
    	if (intent != null) {
	        String body = intent.getStringExtra("bkrj");
	        int fileType = intent.getIntExtra("bkft", -1);            
        }
    }
}
