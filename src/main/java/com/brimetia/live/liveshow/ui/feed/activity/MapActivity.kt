/*
 * Shows one place on a 2D AMap map with a single marker. starter puts the place name, coordinates
 * and an abroad flag into intent extras. onCreate sets the title, hands savedInstanceState to
 * mapView, gets the map, then places the marker and moves the camera. Each lifecycle callback is
 * forwarded to mapView after the super call.
 */
package com.brimetia.live.liveshow.ui.feed.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_gaode_map.*

class MapActivity : BaseActivity() {
    companion object {
        private const val LOCATION_NAME = "locationName"
        private const val LATITUDE = "latitude"
        private const val LONGITUDE = "longitude"
        private const val VENUE_ABROAD = "venueAbroad"

        /**
         * A null context skips startActivity, yet the transition call is still made with it.
         */
        fun starter(context: Context?, locationName: String?, latitude: Double?, longitude: Double?, venueAbroad: Boolean?) {
            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra(LOCATION_NAME, locationName)
            intent.putExtra(LATITUDE, latitude)
            intent.putExtra(LONGITUDE, longitude)
            intent.putExtra(VENUE_ABROAD, venueAbroad)
            context?.startActivity(intent)
            BaseActivity.overridePendingTransition(context)
        }
    }

    private var aMap: AMap? = null
    private lateinit var latLonPoint: LatLng

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gaode_map)
        // The literal key matches LOCATION_NAME.
        mapTitleBarLayout.setTitle(intent.getStringExtra("locationName"))
        mapTitleBarLayout.setLeftOptionEvent {
            finish()
        }
        // Must run before init reads mapView.map.
        mapView.onCreate(savedInstanceState)// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        init()
        initLocation()
    }

    private fun init() {
        // The map is fetched only once and kept.
        if (aMap == null) {
            aMap = mapView.map
        }
    }

    private fun initLocation() {
        // Missing extras default to 0.0 for both coordinates.
        val latitude = intent.getDoubleExtra(LATITUDE, 0.0)
        val longitude = intent.getDoubleExtra(LONGITUDE, 0.0)
        val venueAbroad = intent.getBooleanExtra(VENUE_ABROAD, false)
        latLonPoint = LatLng(latitude, longitude)

        // defaultMarker takes a hue in degrees, 0 to 360; the marker is null if aMap is null.
        val marker = aMap?.addMarker(MarkerOptions()
                .position(latLonPoint)
                .icon(BitmapDescriptorFactory
                        .defaultMarker(210f))
                .draggable(true))
        // Zoom 9 for venues abroad and 15 otherwise; the higher number shows a closer view.
        if (venueAbroad) {
            aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLonPoint, 9f))
        } else {
            aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLonPoint, 15f))
        }
        // The info window opens at once, with no tap needed.
        marker?.showInfoWindow()
    }

    /**
     * 方法必须重写
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    /**
     * 方法必须重写
     */
    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * 方法必须重写
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * 方法必须重写
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }
}
