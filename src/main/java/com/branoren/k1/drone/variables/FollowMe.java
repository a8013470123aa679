/*
 * Receives phone GPS fixes and, while following is switched on, sends each fix's latitude and
 * longitude to the drone's guided point as the new guided-flight target. Two flags gate this:
 * isFollow becomes true once any non-null fix arrives, and enableFollowMe only switches following
 * on after that has happened. disableFollowMe clears both flags. The class listens to drone events
 * and switches following off when the mode leaves ROTOR_GUIDED or the link disconnects.
 * OpenGpsData must be called for fixes to arrive at all, and CloseGpsData stops them.
 */
package com.branoren.k1.drone.variables;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.MAVLink.Messages.ApmModes;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.drone.DroneInterfaces.OnDroneListener;
import com.branoren.k1.helpers.utils.Coord2D;
import com.branoren.k1.pop.ToastHelperPromt;

public class FollowMe implements LocationListener, OnDroneListener {

    /**
     * Location updates are requested at most about once per second and only after the device has
     * moved about 3 meters, so a phone that stays still may deliver no new fix.
     */
    private final static long MIN_TIME_MS = 1000; //1 seconds
    private final static float MIN_DISTANCE_M = 3; //3 meters
    private Context context;
    private Drone drone;
    private LocationManager locationManager;

    private boolean followMeEnabled = false;
    private boolean ishasGps=false;
    private boolean isFollow=false;


    public FollowMe(Context context, Drone drone) {
        this.context = context;
        this.drone = drone;
        this.drone.addDroneListener(this);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    /**
     * 打开定位数据接收
     */
    public void OpenGpsData(){
        // Registers only if the GPS provider is enabled at call time. If it is off, no fix arrives
        // to set isFollow, so enableFollowMe keeps returning false.
        if (isHasGPS()){
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME_MS, MIN_DISTANCE_M, this);
        }

    }
    /**
     * 关闭定位数据接收
     */
    public void CloseGpsData(){
        // Only unregisters the listener and leaves both flags as they are, so following can stay
        // enabled while no new targets are sent.
        locationManager.removeUpdates(this);
    }

    /**
     * 开启follome模式
     */
    public boolean enableFollowMe(){
        // Succeeds only after at least one fix has arrived since construction or since the last
        // disable. Otherwise it returns false with no toast and no event.
        if (isFollow){
            ToastHelperPromt.makeText(context, "飞行器即将启动跟随", ToastHelperPromt.LENGTH_SHORT).show();
            followMeEnabled = true;
            drone.notifyDroneEvent(DroneEventsType.FOLLOW_START);
            return  true;
        }else {
            return false;
        }
    }
    /**
     * 关闭FOLLOWME模式
     */
    public void disableFollowMe(){
        ToastHelperPromt.makeText(context, "飞行器已关闭跟随", ToastHelperPromt.LENGTH_SHORT).show();
        followMeEnabled = false;
        // Clearing isFollow means a fresh fix must arrive before enableFollowMe can succeed again.
        isFollow = false;
        drone.notifyDroneEvent(DroneEventsType.FOLLOW_STOP);
    }

    /**
     * 获取FollowMe开关
     */
    public boolean isEnabled(){
        return followMeEnabled;
    }
    /**
     * 是否处于跟随模式
     */
    public boolean isFollowable(){
       return  isFollow;
    }
    /**
     * gps定位是否开启
     */
    public boolean isHasGPS(){
        // Queries the provider again on every call, so the result follows the user's current
        // setting.
        ishasGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return ishasGps;

    }
    @Override
    public void onLocationChanged(Location location) {
        if(location!=null) {
            // Any fix marks the phone position as available, even while following is off.
            isFollow=true;
            if (followMeEnabled) {
                Coord2D newLocation = new Coord2D(location.getLatitude(), location.getLongitude());
                // Each fix replaces the guided target, so the drone is steered toward the phone's
                // latest position.
                drone.getGuidedPoint().setGuidedFlight(newLocation);
            }
        }

    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * @return True if FollowMe mode is enabled on preferences
     */
    private boolean isEnabledInPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_follow_me_mode_enabled", false);
    }

    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
        switch (event){
            case MODE:
                //Disable FollowMe if we are not in GUIDED mode anymore
                if(drone.getState().getMode()!= ApmModes.ROTOR_GUIDED && followMeEnabled  && isFollow) {
                    disableFollowMe();
                }
            break;
            case DISCONNECTED:
                if(followMeEnabled) {
                    disableFollowMe();
                }
                break;
            default:
                break;
        }
    }
}
