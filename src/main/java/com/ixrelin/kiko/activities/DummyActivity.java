/*
 * Shows a full-screen portrait loading screen and waits for a "startMainActivityIntent" broadcast,
 * then switches to MainActivity with no animation and closes itself. The receiver is registered
 * only between onResume and onPause. Tools.dummyActivityVisible and the Tools theme calls follow
 * the same lifecycle, so other code can tell whether this screen is showing.
 */
package com.ixrelin.kiko.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.tools.Tools;

public class DummyActivity extends Activity{
	
	/**
	 * Points at the last instance created; onDestroy leaves it unchanged.
	 */
	private static DummyActivity gInstance = null;
	
	public static DummyActivity getInstance(){
		return gInstance;
	}
	
	private IntentFilter mIntentFilter = new IntentFilter();
	  
	  BroadcastReceiver mStatusListener = new BroadcastReceiver()
	  {
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {	
	      // The filter holds only this action, so this check just guards against any other intent
	      // reaching the receiver.
	      if (intent.getAction().equals("startMainActivityIntent")){
	    	  Intent myIntent = new Intent(getWindow().getContext(), MainActivity.class);
	    	  myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	  // Turning off window animations together with FLAG_ACTIVITY_NO_ANIMATION makes the
	    	  // switch to MainActivity look instant.
	    	  getWindow().setWindowAnimations(0);//disable anim
	    	  startActivity(myIntent);
	    	  DummyActivity.this.finish();
	      }
	    }
	  };
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Tools.dummyActivityVisible=true;
		
		// resumeTheme runs on both sides of super.onCreate and again in onResume; it is balanced
		// by pauseTheme in onPause.
		Tools.resumeTheme();
		super.onCreate(savedInstanceState);	
		Tools.resumeTheme();
		
		gInstance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.loading);
    
        // The filter is filled here so that onResume can register with it; the receiver only
        // listens while the activity is resumed.
        mIntentFilter.addAction("startMainActivityIntent");
	}
	
	@Override
	 protected void onPause()
	  {
	    super.onPause();
	    // Balances the registerReceiver in onResume, so each pause and resume pair registers
	    // exactly once.
	    unregisterReceiver(mStatusListener);
	    Tools.dummyActivityVisible=false;
	    Tools.pauseTheme();
	  } 
	
	@Override
	  protected void onDestroy()
	  {
	    super.onDestroy();
	  } 
	
	@Override
	  protected void onRestart()
	  {
	    super.onRestart();
	  } 
	@Override
	  protected void onResume()
	  {
	    super.onResume();
	    registerReceiver(mStatusListener, mIntentFilter);	    
	    Tools.dummyActivityVisible=true;
	    Tools.resumeTheme(); 
	  } 
	@Override
	  protected void onStop()
	  {
	    super.onStop();
	  } 
	@Override
	  protected void onStart()
	  {
	    super.onStart();
	  } 

}
