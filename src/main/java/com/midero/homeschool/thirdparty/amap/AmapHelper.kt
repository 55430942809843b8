/*
 * Resolves the device's place name without requesting a fresh fix. It takes the newest last-known
 * position from the enabled providers, names it with Geocoder on a background thread, and posts
 * the result to the main thread. The checks made before the thread starts answer null
 * synchronously on the caller's thread, while the geocoded answer arrives later.
 */
package com.midero.homeschool.thirdparty.amap

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * Finds the city and district the device is in, from its last known position. The result is null
 * without location permission, without a position, or when the place can't be named.
 */
class AmapHelper private constructor(private val app: Application) {

    class Location(val city: String, val district: String, val longitude: Double = 0.0, val latitude: Double = 0.0)

    @SuppressLint("MissingPermission")
    fun startLocation(activity: Activity, callback: (Location?) -> Unit) {
        /**
         * Either coarse or fine permission is enough.
         */
        val granted = ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (!granted || manager == null) {
            callback(null)
            return
        }
        /**
         * Newest by fix time: a network fix from a minute ago wins over a GPS fix from an hour
         * ago.
         */
        val position = manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        if (position == null) {
            callback(null)
            return
        }
        val main = Handler(Looper.getMainLooper())
        /**
         * Geocoder lookups can block on the network, so they run off the main thread.
         */
        Thread {
            val result = try {
                @Suppress("DEPRECATION")
                Geocoder(app).getFromLocation(position.latitude, position.longitude, 1)
                        ?.firstOrNull()
                        ?.let { Location(it.locality ?: it.adminArea ?: "", it.subLocality ?: "", position.longitude, position.latitude) }
            } catch (e: Exception) {
                null
            }
            main.post {
                // A finishing activity gets no callback at all, not even null.
                if (!activity.isFinishing) callback(result)
            }
        }.start()
    }

    companion object {
        @Volatile
        private var instance: AmapHelper? = null

        fun getInstance(app: Application): AmapHelper =
                instance ?: synchronized(this) { instance ?: AmapHelper(app).also { instance = it } }
    }
}
