/*
 * Detects a shake by watching the accelerometer and calling startShake when any single axis
 * reading passes a fixed magnitude. registerShakeListener must run before readings arrive, and
 * unregisterShakeListener stops them. The callback fires once for each qualifying reading, so one
 * shake can call it several times.
 */
package com.brimetia.live.liveshow.ui.liveshow.listener

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class ShakeListener(context: Context) : SensorEventListener {

    companion object{
        /**
         * Each axis is compared by absolute value, so x = -18 gives 18 > 17 and triggers, while
         * exactly 17 does not.
         */
        private const val SHAKE_DISTANCE_MIN = 17
    }

   var startShake: (() -> Unit)? = null
    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    fun registerShakeListener(){
        sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI)
    }

    fun unregisterShakeListener(){
        sensorManager.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            if(it.sensor.type == Sensor.TYPE_ACCELEROMETER){
                // A null values array reads as 0f on every axis, which can never pass the
                // threshold.
                val x = it.values?.get(0)?:0f
                val y = it.values?.get(1)?:0f
                val z = it.values?.get(2)?:0f
                if(    ( Math.abs(x) > SHAKE_DISTANCE_MIN
                        ||     Math.abs(y) > SHAKE_DISTANCE_MIN
                        ||    Math.abs(z)>SHAKE_DISTANCE_MIN)
                        &&startShake!=null
                ) {
                  startShake?.invoke()
                }
            }
        }
    }

}
