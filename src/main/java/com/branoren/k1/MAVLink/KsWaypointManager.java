/*
 * Uploads a list of mission items to the vehicle through a write-ack handshake: writeWaypoints
 * numbers the items, sends their count and enters WRITING_WP_COUNT, then processMessage moves
 * through WRITING_WP and WAITING_WRITE_ACK as acks of type 1 (count) and type 2 (item index)
 * arrive, sending the next item each time. The inner TimeOut re-arms a one-shot Timer after each
 * send. On each expiry processTimeOut resends the pending packet, and once the retry limit is
 * reached it returns to IDLE and posts a failure to the Handler. state is volatile because timer
 * callbacks change it from the Timer's own thread.
 */
package com.branoren.k1.MAVLink;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.ardupilotmega.kslink_mission_write_ack;
import com.MAVLink.Messages.ardupilotmega.kslink_protocol_change;
import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_item;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KsWaypointManager extends DroneVariable implements DroneInterfaces.OnTimeout {
    private List<msg_kslink_mission_item> mission = new ArrayList<msg_kslink_mission_item>();
    volatile WaypointStates state = WaypointStates.IDLE;
    /**
     * Index of the item last sent while in WRITING_WP; the next type-2 ack must carry exactly this
     * index.
     */
    private int writeIndex;
    private TimeOut timeOut = new TimeOut(this);
    public KsWaypointManager(Drone myDrone){
        super(myDrone);
    }
    /**
     * Runs only when IDLE, so a call during an upload is dropped. The caller's items get their seq
     * rewritten in place before being copied into mission.
     */
    public void writeWaypoints(List<msg_kslink_mission_item> waypoints) {
        if (state == WaypointStates.IDLE && mission!=null) {
            myDrone.getMission().setWriteState(false);
            updateMsgIndexes(waypoints);
            mission.clear();
            mission.addAll(waypoints);
            writeIndex = 0;
            // 1500 ms per attempt with 8 retries gives about 12 seconds of silence before the
            // upload fails.
            timeOut.setTimeOutValue(1500);
            timeOut.setTimeOutRetry(8);
            state = WaypointStates.WRITING_WP_COUNT;
            // The timer is armed before the count is sent so a lost count is resent.
            timeOut.setTimeOut();
            MavLinkWaypoint.sendWaypointCount(myDrone, mission.size());
            myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.MISSION_WP_START);
            Toast.makeText(myDrone.getContext(), Integer.toString(mission.size()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Numbers the items 0, 1, 2 and so on in list order, which is the index the device echoes in
     * its type-2 acks.
     */
    private void updateMsgIndexes(List<msg_kslink_mission_item> waypoints) {
        byte index = 0;
        for (msg_kslink_mission_item msg : waypoints) {
            msg.seq = index++;
        }
    }

    /**
     * Returns true only for the ack expected in the current state; other messages and acks with
     * the wrong type or index are ignored and leave the timer running, so the pending packet is
     * resent on expiry.
     */
    public boolean processMessage(MAVLinkMessage msg) {
        boolean messageUsed = false;
        switch (state) {
            case WRITING_WP_COUNT:
                if (msg.msgid == kslink_mission_write_ack.KSLINK_MSG_ID_MISSION_WRITE_ACK) {
                    kslink_mission_write_ack msg_wpa = (kslink_mission_write_ack) msg;
                    // The count ack must echo the item count, e.g. index 5 for a five-item
                    // mission.
                    if (msg_wpa.type == 1 && msg_wpa.index == mission.size()) {
                        messageUsed = true;
                        // An empty mission is written once its count is acked.
                        if (mission.isEmpty()) {
                            timeOut.resetTimeOut();
                            myDrone.getMission().onWriteWaypointsComplete();
                            state = WaypointStates.IDLE;
                            break;
                        }
                        // Send first waypoint
                        timeOut.setTimeOut();
                        // writeIndex is still 0 from writeWaypoints, so the first type-2 ack
                        // expected is for item 0.
                        myDrone.getMavClient().sendMavPacket(mission.get(0).pack());
                        // A one-item mission waits for the ack of its last item at once.
                        state = mission.size() > 1 ? WaypointStates.WRITING_WP : WaypointStates.WAITING_WRITE_ACK;
                    }
                }
                break;
            case WRITING_WP:
                if (msg.msgid == kslink_mission_write_ack.KSLINK_MSG_ID_MISSION_WRITE_ACK) {
                    kslink_mission_write_ack msg_wpa = (kslink_mission_write_ack) msg;
                    if (msg_wpa.type == 2 && msg_wpa.index == writeIndex) {
                        messageUsed = true;
                        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.MISSION_WP_WRITING);
                        myDrone.getMission().onWriteWaypoints(msg_wpa);
                        // Re-arming here also clears the retry count, so each item gets its own
                        // full set of retries.
                        timeOut.setTimeOut();
                        processWaypointToSend(msg_wpa);
                    }
                }
                break;
            case WAITING_WRITE_ACK:
                if (msg.msgid == kslink_mission_write_ack.KSLINK_MSG_ID_MISSION_WRITE_ACK) {
                    kslink_mission_write_ack msg_wpa = (kslink_mission_write_ack) msg;
                    // Only the ack for the last item, index size-1, finishes the upload.
                    if (msg_wpa.type == 2 && msg_wpa.index == mission.size() - 1) {
                        messageUsed = true;
                        timeOut.resetTimeOut();
                        myDrone.getMission().onWriteWaypointsComplete();
                        state = WaypointStates.IDLE;
                    }
                }
                break;
            case IDLE:
                break;
        }
        return messageUsed;
    }
    /**
     * Sends the item after the acked one and switches to waiting once that item is the last. E.g.
     * with 3 items, the ack of 0 sends item 1 and stays in WRITING_WP because 1+1 < 3; the ack of
     * 1 sends item 2 and, as 2+1 >= 3, moves to WAITING_WRITE_ACK.
     */
    private void processWaypointToSend(kslink_mission_write_ack msg_wpa) {
        writeIndex = msg_wpa.index + 1;
        myDrone.getMavClient().sendMavPacket(mission.get(writeIndex).pack());
        if (writeIndex + 1 >= mission.size()) {
            state = WaypointStates.WAITING_WRITE_ACK;
        }
    }


    /**
     * Sends a protocol change with flag 10 now and, via message 1 one second later, sends it once
     * more.
     */
    private void DataResume(){
        // 重新发送协议切换，稍后再次打开数据
        kslink_protocol_change protocol_change = new kslink_protocol_change();
        protocol_change.protocol_flag = 10;
        myDrone.getMavClient().sendMavPacket(protocol_change.pack()) ;
        handler.sendEmptyMessageDelayed(1,1000) ;
    }

    /**
     * Bound to the Looper of the thread that builds this object, which must have one. The timer
     * thread posts here so the Toasts and events run on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 写入失败
                    Toast.makeText(myDrone.getContext(),"任务写入失败",Toast.LENGTH_SHORT).show();
                    // Clears the write state set false at the start, leaving the mission marked as
                    // not written.
                    myDrone.getMission().setWriteState(false);
                    myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.MISSION_WP_FAIL);
                    DataResume();
                    break;
                case 1: // 再次打开数据
                    Toast.makeText(myDrone.getContext(),"打开数据",Toast.LENGTH_SHORT).show();
                    kslink_protocol_change protocol_change = new kslink_protocol_change();
                    protocol_change.protocol_flag = 10;
                    myDrone.getMavClient().sendMavPacket(protocol_change.pack()) ;
                    break;
            }
        }
    };

    @Override
    public void notifyTimeOut(int timeOutCount) {
        processTimeOut(timeOutCount);
    }
    /**
     * mTimeOutCount is the number of expiries since the last counted reset. With a limit of 8,
     * expiries 1 to 7 each resend the pending packet and the 8th gives up.
     */
    public boolean processTimeOut(int mTimeOutCount) {
        boolean handleTimeout = false;
        if (mTimeOutCount >= timeOut.getTimeOutRetry()) {
            // Timed out !!!
            state = WaypointStates.IDLE;
            // state becomes IDLE before the failure is posted, so a new writeWaypoints is accepted
            // at once. The timer is not re-armed here, because the firing task already cleared it.
            handler.sendEmptyMessage(0) ;
        } else {
            // Passing false keeps the expiry count, so retries add up toward the limit.
            timeOut.setTimeOut(false);
            switch (state) {
                case WRITING_WP_COUNT:
                    MavLinkWaypoint.sendWaypointCount(myDrone, mission.size());
                    break;
                case WRITING_WP:
                    if (writeIndex < mission.size())
                        myDrone.getMavClient().sendMavPacket(mission.get(writeIndex).pack());
                    break;
                case WAITING_WRITE_ACK:
                    // In WAITING_WRITE_ACK the last item is the one awaiting an ack, so that item
                    // is resent.
                    myDrone.getMavClient().sendMavPacket(mission.get(mission.size() - 1).pack());
                    break;
                case IDLE:
                    break;
            }
            handleTimeout = true;
        }
        return handleTimeout;
    }
    enum WaypointStates {
        IDLE, WRITING_WP_COUNT,
        WRITING_WP,
        WAITING_WRITE_ACK
    }

    /**
     * One-shot timeout: each setTimeOut cancels any pending Timer and schedules a fresh one. An
     * expiry increments timeOutCount and calls the listener.
     */
    private class TimeOut{
        private long timeOut;
        private int timeOutRetry;
        private DroneInterfaces.OnTimeout listener;
        private Timer timeOutTimer;
        private int timeOutCount;
        public TimeOut(DroneInterfaces.OnTimeout listener) {
            this.listener  =listener;
        }
        public void setTimeOutValue(long timeOut) {
            this.timeOut = timeOut;
        }
        public void setTimeOutRetry(int timeOutRetry) {
            this.timeOutRetry = timeOutRetry;
        }
        public int getTimeOutRetry(){
            // A limit that was never set or is not positive falls back to 3 attempts.
            if (timeOutRetry <= 0) {
                return 3;
            }
            return timeOutRetry;
        }
        public synchronized void resetTimeOut() {
            if (timeOutTimer != null) {
                timeOutTimer.cancel();
                timeOutTimer = null;
            }
        }
        public void setTimeOut() {
            setTimeOut(timeOut, true);
        }
        public void setTimeOut(boolean resetTimeOutCount) {
            setTimeOut(timeOut, resetTimeOutCount);
        }
        public synchronized void setTimeOut(long delay, boolean resetTimeOutCount) {
            resetTimeOut();
            if (resetTimeOutCount) {
                timeOutCount = 0;
            }
            // This is always null after resetTimeOut, so a new Timer and thread are created for
            // every arming.
            if (timeOutTimer == null) {
                final Timer timer = timeOutTimer = new Timer();
                timeOutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (TimeOut.this) {
                            // Skips the callback if its timer was cancelled or replaced in the
                            // meantime.
                            if (timeOutTimer == timer) {
                                // Cancelling from inside its own task ends this Timer's thread,
                                // and clearing the field lets the next setTimeOut start cleanly.
                                resetTimeOut();
                                timeOutCount++;
                                // The listener runs while this lock is held. processTimeOut calls
                                // setTimeOut again, which works because Java locks are reentrant.
                                listener.notifyTimeOut(timeOutCount);
                            }
                        }
                    }
                }, delay);
            }
        }
    }
}
