/*
 * Base for the SDK chat fragments: it watches connectivity while the fragment is resumed and
 * passes each change to the two abstract callbacks, and it offers shared helpers for a reused
 * toast, a network check and click reporting. onCreate keeps the host activity in mainFragment
 * when it is a MainFragment, and onResume and onPause register and unregister the receiver through
 * that reference, so they depend on onCreate having set it.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.protocol.TBoClick;
import com.jd.mobiledd.sdk.utils.Logger;

public abstract class BaseFragment extends Fragment {
	protected Toast toast;
	public MainFragment mainFragment;
	private static String TAG = "BaseFragment";
	/**
	 * A single receiver instance, so the object unregistered in onPause is the same one registered
	 * in onResume.
	 */
	private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if(getActivity() == null){
    		Logger.d(TAG+"-------->onCreate ", "  getActivity() is null");
    	}
		if(getActivity() instanceof MainFragment){
			mainFragment = (MainFragment) getActivity();
		}
    }

    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onResume() {
    	try{
	        IntentFilter connectivityFilter = new IntentFilter();
	        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        // Registration goes through mainFragment; any exception here is ignored, so if it
	        // fails no connectivity callbacks arrive.
	        mainFragment.registerReceiver(connectivityReceiver, connectivityFilter);
    	}catch(Exception e){
    	}
		
    	super.onResume();
    }
    
    @Override
    public void onPause() {
        try {
        	mainFragment.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        super.onPause();
    }
    
    // 网络状态变化时通知子类
    public class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = conn.getActiveNetworkInfo();
			// A null active network counts as disconnected, as does one that exists but is not
			// connected.
			if(netinfo != null && netinfo.isConnected()) {
				onNetworkConnected();
			} else {
				onNetworkDisconnected();
			}
		}
    }

    protected final void showToast(String message) {
		try {
			// The toast is created once and reused, so quick successive messages replace its text
			// instead of stacking toasts; after an exception it is reset to null so the next call
			// builds a new one.
			if (toast == null) {
				toast = Toast.makeText(getActivity(), null, Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		} catch (Exception e) {
			toast = null;
		}
	}
    
    @Override
    public void onDestroy() {
        if(toast != null) {
            toast.cancel();
        }
        super.onDestroy();
    }

	public abstract void onNetworkConnected();
	public abstract void onNetworkDisconnected();
	
	public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager != null) {
            NetworkInfo[] nis = manager.getAllNetworkInfo();
            if (nis != null) {
                // Returns true as soon as any network reports CONNECTED; a null manager, a null
                // array or an empty array gives false.
                for (int i = 0; i < nis.length; i++) {
                    if (nis[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
	}
	
    private TBoClick clickRequest;
	protected final void reportClick(String url){
		// One request object is reused, so each call overwrites its uid, aid and URL before
		// executing it; failures are ignored.
		if(clickRequest == null) clickRequest = new TBoClick();
		try {
			clickRequest.uid = ForegroundAppSetting.getInstance().userPin;
			clickRequest.aid = ForegroundAppSetting.getInstance().userAid;
			clickRequest.clickUrl = url;
			clickRequest.execute();
		} catch (Exception e) {
		}
		
	}
}
