package quavarix.android.framework.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * Keeps the device's last known coordinate; it stays at 0,0 until a location is known. With the
 * application given (init) and the location permission, the device's last known location is read.
 */
object LocationUtils {

    data class Coordinate(val latitude: Double, val longitude: Double)

    val coordinate: Coordinate
        @JvmName("coordinateValue") get() = getCoordinate()

    private var lastCoordinate = Coordinate(0.0, 0.0)
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getCoordinate(): Coordinate = lastKnownLocation(context)?.let { Coordinate(it.latitude, it.longitude) } ?: lastCoordinate

    fun hasLocationPermission(context: Context?): Boolean = context != null &&
            (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)

    fun isPermissionDenied(context: Context?): Boolean = !hasLocationPermission(context)

    fun isLocationEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Takes the last known location at once and asks each enabled provider for one fresh update.
     * Without the location permission nothing changes.
     */
    @SuppressLint("MissingPermission")
    fun requestLocation(context: Context?) {
        if (!hasLocationPermission(context)) return
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        lastKnownLocation(context)?.let { update(it) }
        manager.getProviders(true).forEach {
            manager.requestSingleUpdate(it, listener, Looper.getMainLooper())
        }
    }

    /** The newest last known location of the enabled providers; null without the permission. */
    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(context: Context?): Location? {
        if (!hasLocationPermission(context)) return null
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    private fun update(location: Location) {
        lastCoordinate = Coordinate(location.latitude, location.longitude)
    }

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) = update(location)
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }
}
