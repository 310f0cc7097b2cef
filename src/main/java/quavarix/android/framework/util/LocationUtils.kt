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
 * Keeps the device's last known coordinate; it stays at 0,0 until a location is known.
 */
object LocationUtils {

    data class Coordinate(val latitude: Double, val longitude: Double)

    val coordinate: Coordinate
        @JvmName("coordinateValue") get() = getCoordinate()

    private var lastCoordinate = Coordinate(0.0, 0.0)

    fun getCoordinate(): Coordinate = lastCoordinate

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
        val providers = manager.getProviders(true)
        providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let { update(it) }
        providers.forEach {
            manager.requestSingleUpdate(it, listener, Looper.getMainLooper())
        }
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
