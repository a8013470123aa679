/*
 * Runs a remote-controller calibration wizard and a camera pairing button in one fragment.
 * Calibration clicks step through three panels, sending 1, 2, 3 and then 0 to the drone's
 * calibration object before the start view is restored. For pairing, a connectivity receiver keeps
 * a shortened Wi-Fi SSID in ssid. The pairing button starts a one-second poller that passes this
 * value to StartMatch, and arms a three-second timeout. The MATE drone event or the timeout then
 * updates the button, and mate_state decides whether the next press starts pairing or resets the
 * button.
 */
package com.branoren.k1.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.branoren.k0.R;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class FragmentRemoteCali extends Fragment implements View.OnClickListener, DroneInterfaces.OnDroneListener {
	private Drone drone;
	private KSDroidPlanner app;
	private ImageView img_cali0;
	private Button begin_remote_cali;
	private FrameLayout frame_step_one;
	private FrameLayout frame_step_two;
	private FrameLayout frame_step_three;
	private Button sure_step_one;
	private Button sure_step_two;
	private Button sure_step_three;
	private Button begin_com_frequence;
	
	private WifiInfo wifiInfo;
	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	private String ssid=null;
	/**
	 * These values are both mate_state values and message codes for handler; as a message,
	 * MATE_INIT means the timeout ran out without success.
	 */
	private final static int MATE_INIT = 0;
	private final static int MATE_SUCCEED = 1;
	private final static int MATE_FAIL = 2;
	
	/**
	 * Only MATE_INIT lets a press start pairing; after MATE_SUCCEED or MATE_FAIL the next press
	 * just resets the button's look and returns to MATE_INIT.
	 */
	private int mate_state = MATE_INIT;
	
	/**
	 * Wi-Fi state is re-read on every connectivity broadcast, and ssid becomes null whenever Wi-Fi
	 * is not connected, so the poller then skips StartMatch.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // check the info of wifi
        	connectivityManager = (ConnectivityManager) getActivity().
					      getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiManager = (WifiManager) getActivity().
					      getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
            NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();           
            if(wifi == NetworkInfo.State.CONNECTED)
            {
            	ssid = wifiInfo.getSSID();
            	if(ssid.length()>=7){
            		// The last character is dropped (the closing quote when the SSID comes back
            		// quoted) along with everything before the six characters preceding it:
            		// "\"ABCDEFGH\"" has length 10, so substring(3, 9) gives "CDEFGH". Shorter
            		// values are kept whole.
            		ssid = ssid.substring(ssid.length()-7, ssid.length()-1).trim();
            	}
            }
            else
            	ssid = null;
        }
    };
    
    
    /**
     * A new executor is created for each pairing attempt; the timeout, a MATE event and onDestroy
     * each shut it down and null it.
     */
    private ScheduledExecutorService MateExecutor;
    private final Runnable MateRunnable = new Runnable() {

		@Override
		public void run() {

			// Runs on the executor thread. Sending through handler moves the toast onto the UI
			// thread, and StartMatch repeats on every tick while ssid is set.
			if(ssid!=null){
				handler.sendEmptyMessage(MATE_SUCCEED);
				drone.getCamera().StartMatch(ssid);
			}
				
		}
	};
	
	private Handler handler_mate = new Handler();
    /**
     * Runs on the UI thread three seconds after a press and always stops the poller. Failure is
     * shown only if the camera still reports no success; otherwise onMateResult has already
     * updated the button.
     */
    private Runnable mateTimeout = new Runnable(){
    	@Override  
         public void run() {  
    		if(MateExecutor!=null){
    			MateExecutor.shutdownNow();
    			MateExecutor = null;
    		}
	    	if(!drone.getCamera().isMateSucceed()){
	    	mate_state = MATE_FAIL;  
			handler.sendEmptyMessage(MATE_INIT);
	    	}

       
    }  
   };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, and its views are found through the activity in
		// onActivityCreated.
		View view = inflater.inflate(R.layout.fragment_remote_control, null);
		// This registration is undone in onDestroy.
		registeWifiBST();
        return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// drone is set here, before onStart uses it.
		app = (KSDroidPlanner) getActivity().getApplication();
		drone = app.getDrone();

		img_cali0 = (ImageView) getActivity().findViewById(R.id.img_cali0);

		begin_remote_cali = (Button) getActivity().findViewById(
				R.id.begin_remote_cali);

		frame_step_one = (FrameLayout) getActivity().findViewById(
				R.id.frame_step_one);
		frame_step_two = (FrameLayout) getActivity().findViewById(
				R.id.frame_step_two);
		frame_step_three = (FrameLayout) getActivity().findViewById(
				R.id.frame_step_three);

		sure_step_one = (Button) getActivity().findViewById(R.id.sure_step_one);
		sure_step_two = (Button) getActivity().findViewById(R.id.sure_step_two);
		sure_step_three = (Button) getActivity().findViewById(
				R.id.sure_step_three);
		begin_com_frequence = (Button) getActivity().findViewById(R.id.btn_begin_com_frequence);
		begin_remote_cali.setOnClickListener(this);
		sure_step_one.setOnClickListener(this);
		sure_step_two.setOnClickListener(this);
		sure_step_three.setOnClickListener(this);
		begin_com_frequence.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.begin_remote_cali:
			// Each wizard step sends its own number: 1 here, then 2 and 3 on the confirm buttons,
			// and 0 to finish.
			drone.getCalibration().setTelemetryCali(1);
			begin_remote_cali.setVisibility(View.GONE);
			frame_step_one.setVisibility(View.VISIBLE);
			img_cali0.setImageResource(R.drawable.icon_remote_cali1);
			break;

		case R.id.sure_step_one:
			drone.getCalibration().setTelemetryCali(2);
			frame_step_one.setVisibility(View.GONE);
			frame_step_two.setVisibility(View.VISIBLE);
			img_cali0.setImageResource(R.drawable.icon_remote_cali2);
			break;

		case R.id.sure_step_two:
			drone.getCalibration().setTelemetryCali(3);
			frame_step_two.setVisibility(View.GONE);
			frame_step_three.setVisibility(View.VISIBLE);
			img_cali0.setImageResource(R.drawable.icon_remote_cali3);
			break;

		case R.id.sure_step_three:
			// Sending 0 ends calibration, and recover hides the last panel and shows the start
			// button and image again.
			drone.getCalibration().setTelemetryCali(0);
			recover();
			break;

		case R.id.btn_begin_com_frequence:
		    if(mate_state == MATE_INIT){
		       // A CONNECTED event re-enables the button while pairing runs; the earlier poller
		       // stops before the new one starts.
		       if(MateExecutor!=null){
		           MateExecutor.shutdownNow();
		       }
		       MateExecutor = Executors.newSingleThreadScheduledExecutor();
			   // With an initial delay of 0, the first attempt runs at once; later ones follow
			   // 1000 ms after the previous run ends.
			   MateExecutor.scheduleWithFixedDelay(MateRunnable, 0, 1000, TimeUnit.MILLISECONDS);
			   //若3秒未对频成功，提示对频失败
			   handler_mate.removeCallbacks(mateTimeout);
			   handler_mate.postDelayed(mateTimeout, 3000);
		       begin_com_frequence.setBackgroundResource(R.drawable.bg_rectangle_emline_fill);
		       begin_com_frequence.setTextColor(getActivity().getResources().getColor(R.color.blues));
		       begin_com_frequence.setText(R.string.button_frequence_coming);
		       // The button stays disabled until the timeout or a successful MATE event enables it
		       // again.
		       begin_com_frequence.setEnabled(false);
			   break;
		    }
		   // Reached after a success or a failure: the default look comes back and mate_state
		   // returns to MATE_INIT, so the next press starts pairing.
		   begin_com_frequence.setBackgroundResource(R.drawable.bg_rectangle_emline);
	       begin_com_frequence.setTextColor(getActivity().getResources().getColor(R.color.white));
	       begin_com_frequence.setText(R.string.button_begin_frequence);
	       mate_state = MATE_INIT;
	       break;
	       
		default:
			break;
		}
	}

	private void recover() {
		frame_step_three.setVisibility(View.GONE);
		begin_remote_cali.setVisibility(View.VISIBLE);
		img_cali0.setImageResource(R.drawable.icon_remote_cali0);

	}
	
    private void registeWifiBST() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(wifiReceiver, intentFilter);
    }

    private void unRegisteWifiBST() {
        if(wifiReceiver != null) {
        	getActivity().unregisterReceiver(wifiReceiver);
            // Nulling the receiver makes any later call skip unregistering.
            wifiReceiver = null;
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		drone.addDroneListener(this);
		// The connection state is queried on every start, alongside the CONNECTED and DISCONNECTED
		// handling that sets the buttons' enabled state.
		drone.getMavClient().queryConnectionState();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paired with onStart, so drone events are handled only while the fragment is started.
		drone.removeDroneListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisteWifiBST();
		// Pairing left running would report to a detached fragment.
		handler_mate.removeCallbacks(mateTimeout);
		if(MateExecutor!=null){
			MateExecutor.shutdownNow();
			MateExecutor = null;
		}
		// Clears pending messages, including success toasts queued by the poller.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		case DISCONNECTED:
			// Both action buttons stay disabled while the drone is disconnected.
			begin_remote_cali.setEnabled(false);
			begin_com_frequence.setEnabled(false);
			break;
		case CONNECTED:
			begin_remote_cali.setEnabled(true);
			begin_com_frequence.setEnabled(true);

			break;
		case MATE:
			onMateResult(drone);
			break;
		default:
			break;

		}
	}	
	
	/**
	 * Any MATE event stops the poller. Only success updates the button, and a failed result is
	 * left for the pending timeout to report.
	 */
	private void onMateResult(Drone mdrone){
		if(MateExecutor!=null){
    			MateExecutor.shutdownNow();
    			MateExecutor = null;
    		}
		if(mdrone.getCamera().isMateSucceed()){
			begin_com_frequence.setText(R.string.button_frequence_succeed);
			begin_com_frequence.setTextColor(getActivity().getResources().getColor(R.color.sk_green));
			begin_com_frequence.setEnabled(true);
			mate_state = MATE_SUCCEED;
		}
	}
	
	/**
	 * Created without a looper argument, this handler is bound to the thread that builds the
	 * fragment, so messages sent from the poller thread are handled there.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {           
            switch (msg.what) {
            case MATE_INIT:
            	// pairing timed out without success
            	begin_com_frequence.setText(R.string.button_frequence_fail);
			    begin_com_frequence.setTextColor(getActivity().getResources().getColor(R.color.red));
			    begin_com_frequence.setEnabled(true);
            	break;
            case MATE_SUCCEED:
            	// A toast appears on every poller tick that has an SSID.
            	Toast.makeText(getActivity(), ssid, Toast.LENGTH_SHORT).show();
            	break;
            default:
            	break;
            }
        };
     };

}
