/*
 * Single callback that receives a boolean reporting whether a stop completed.
 */
package cn.torsalio.im.mqtt.manager;

public interface IMStopServiceListener {

    public void onCompletedStop(boolean isCompleted);
}
