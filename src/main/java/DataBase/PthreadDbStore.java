/*
 * Records live drone telemetry once per second into a DbStore table on a background thread. The
 * constructor needs a context that is a KSDroidPlanner, from which it takes the Drone, and dbInit
 * must run before start so the recording table exists. Each pass reads position, attitude, mode,
 * satellites, battery, speed and flight time and hands them to insert_num. Closing through
 * setClose or closeThread also writes the recording's duration to the List table.
 */
package DataBase;

import android.content.Context;

import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.helpers.utils.Coord2D;

public class PthreadDbStore extends Thread {
	private boolean isPause = false;
	private boolean isClose = false;
	private Drone mdrone;
	private DbData dda;
	private Context context;
	private DbStore dbs;
	private KSDroidPlanner mapp;
	private double ngpsx=112.876704;
	private double ngpsy=28.233659;
	private double nalt=5.432;
	/**
	 * Stays 0 until the first sample is written.
	 */
	int lastFixState = 0;
	public PthreadDbStore(Context c) {
		this.context = c;
		// A context of any other type throws ClassCastException here.
		mapp=(KSDroidPlanner)c;
		this.mdrone = this.mapp.getDrone();
		dbs = new DbStore(c);	
	}
	public void dbInit()
	{
		dbs.create_num();
	}
	// 暂停线程
	public synchronized void onThreadPause() {
		isPause = true;
	}

	public synchronized void onThreadResume() {
		isPause = false;
		notify();
	}

	public synchronized void closeThread() {
		try {
			// notify wakes a paused thread so it can see isClose and leave run; it needs this
			// monitor, which the synchronized method holds.
			notify();
			setClose(true);
			this.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isClose() {
		return isClose;
	}

	public boolean isPause() {
		return isPause;
	}

	// 设置线程close状态
	public void setClose(boolean isClose) {
		this.isClose = isClose;
		// This runs on every call, including setClose(false), so each call rewrites the duration
		// in the List row.
		Close_Thread();
	}
	//insert Listtable end
	public void Close_Thread()
	{
		dbs.insertListEnd();
	}
	// 线程等待
	private void onThreadWait() {
		try {
			synchronized (this) {
				this.wait();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int getLastFixState()
	{
		return lastFixState;
	}
	@Override
	public void run() {
		super.run();
		while(true)
		{
			if(isClose == false && !isInterrupted())
			{
				if(isPause==true)
				{
					onThreadWait();
				}else
				{
					Coord2D coord2d =mdrone.getGps().getPosition();
					// With no GPS fix, latitude and longitude are stored as 0. lastFixState records which
					// branch ran: 1 means no fix, 2 means a fix.
					if(coord2d==null)
					{
						lastFixState =1;
					dbs.insert_num(0.0,0.0,
								   mdrone.getAltitude().getAltitude(),
								   mdrone.getOrientation().getPitch(),
								   mdrone.getOrientation().getRoll(),
								   mdrone.getOrientation().getYaw(),
								   mdrone.getState().getMode().getName(),
								   mdrone.getGps().getSatCount(),
								   mdrone.getBattery().getBattVolt(),
								   mdrone.getAltitude().getAltitude(),
								   mdrone.getSpeed().getGroundSpeed().valueInMetersPerSecond(),
								   mdrone.getState().getFlightTime());
					}else
					{
						lastFixState =2;
					mdrone.getState().getMode().getName();
					
					// Altitude fills both the GPSz and the altitude columns.
					dbs.insert_num(coord2d.getLat(),coord2d.getLng(), 
							       mdrone.getAltitude().getAltitude(),
							       mdrone.getOrientation().getPitch(),
							       mdrone.getOrientation().getRoll(), 
							       mdrone.getOrientation().getYaw(),
							       mdrone.getState().getMode().getName(),
							       mdrone.getGps().getSatCount(),
							       mdrone.getBattery().getBattVolt(),
							       mdrone.getAltitude().getAltitude(),
							       mdrone.getSpeed().getGroundSpeed().valueInMetersPerSecond(),
							       mdrone.getState().getFlightTime());
                    } 
                    try {
						// The one-second sleep sets the sampling rate; an interrupt from
						// closeThread ends it early, and the loop then exits on isClose.
						sleep(1000);
						ngpsx+=0.001;
						ngpsy+=0.001;
						nalt +=1.002;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}	
			}else
			{
				break;
			}
		}
	}
	 
}
