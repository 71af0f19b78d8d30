/*
 * Shows a dialog-style screen with a message and an optional progress bar, both taken from the
 * launching intent's extras. A caller can put a ServerInterface in the static pending slot before
 * starting it; onCreate takes it over and onDestroy cancels its request. While unCancelable is
 * set, the Back key is swallowed.
 */
package com.obvelia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.mftxtxs.novel.R;

public class ObveLiaDialogActivity extends GuGuBaseActivity {
	
	/**
	 * Static handoff slot read once in onCreate and then cleared, so a later launch does not pick
	 * up the same interface.
	 */
	public static ServerInterface pendingServerInterface = null;
	private ServerInterface serverInterface = null;
	private TextView messageView = null;
	private ProgressBar progressBar = null;
	private boolean unCancelable = false;
	
	public void updateMessage(String messageText, boolean showProgressbar, boolean enableCancel) {
		if(messageView != null) {
			if(messageText != null)
				messageView.setText(messageText);
		}
		
		if(progressBar != null) {
			if(showProgressbar)
				progressBar.setVisibility(View.VISIBLE);
			else
				progressBar.setVisibility(View.GONE);
		}
		
		// Once the progress bar is hidden, Back is allowed again.
		if(!showProgressbar) {
			unCancelable = false;
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.obvelia_activity_dialog);
        
        if(pendingServerInterface != null) {
        	serverInterface = pendingServerInterface;
        	pendingServerInterface = null;
        }
        
		messageView = (TextView) findViewById(R.id.resultMessageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null) {
			updateMessage(extras.getString("messageText"), extras.getBoolean("showProgress"), false);
			// Set after updateMessage, which clears the flag when progress is hidden; with
			// showProgress false and unCancel true, Back stays blocked.
			unCancelable = extras.getBoolean("unCancel");
		}
    }
	
	@Override
	public void onDestroy() {
		// Stops the pending request so it does not outlive this screen.
		if(serverInterface != null)
			serverInterface.cancelRequest();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && unCancelable) {
            // Consuming Back keeps the dialog open.
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
