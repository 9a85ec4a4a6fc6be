/*
 * Watches the accelerometer and fires the callback once when the change in acceleration per
 * millisecond exceeds a threshold. start registers for game-rate events, onSensorChanged samples
 * at most one reading per 100 ms and compares it with the previous one, and a detected shake calls
 * stop before onShake, so start must run again to detect another. The running flag is static and
 * shared by all instances.
 */
package com.dordenia.android.vplfree.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 晃动监听
 * 
 */
public final class ShakeDetector implements SensorEventListener {
  private SensorManager sensorManager = null;
  private Sensor accelerometer = null;
  private long lastTime = -1;
  /**
   * Static, so isRunning reports the last start or stop of any instance.
   */
  private static boolean running = false;
  private int threshold = 2800;
  private float valueX = 0, valueY = 0, valueZ = 0;
  private float prevX = 0, prevY = 0, prevZ = 0;

  private ShakeCallback listener;

  public ShakeDetector(Context context) {
    lastTime = -1;
    running = false;
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
  }

  public static boolean isRunning() {
    return running;
  }

  /**
   * Must be set before start, since onSensorChanged calls onShake without a null check.
   */
  public final void setListener(ShakeCallback shakeCallback) {
    listener = shakeCallback;
  }

  public final void start() {
    // running takes whatever registerListener returns, so it stays false when registration fails.
    running = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
  }

  public final void stop() {
    sensorManager.unregisterListener(this);
    valueX = 0;
    valueY = 0;
    valueZ = 0;
    prevX = 0;
    prevY = 0;
    prevZ = 0;
    lastTime = -1;
    running = false;
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) { }

  @Override
  public final void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      final long currentTime = System.currentTimeMillis();
      final long diff = currentTime - lastTime;
      // Drops events within 100 ms of the last accepted one; the first event passes because
      // lastTime is -1.
      if (diff < 100) {
        return;
      }
      lastTime = currentTime;

      valueX = event.values[0];
      valueY = event.values[1];
      valueZ = event.values[2];

      final float dx = valueX - prevX;
      final float dy = valueY - prevY;
      final float dz = valueZ - prevZ;

      prevX = valueX;
      prevY = valueY;
      prevZ = valueZ;

      // Speed is the change's magnitude over elapsed ms times 10000, so with diff 100 a change
      // above 28 exceeds 2800; the first event's huge diff keeps it from firing even though the
      // previous values are zero.
      if (((float) Math.sqrt(dx * dx + dy * dy + dz * dz) / diff) * 10000 > threshold) {
    	//请求停止晃动监听
        stop();
        //回调callback
        listener.onShake();
      }
    }
  }
}
