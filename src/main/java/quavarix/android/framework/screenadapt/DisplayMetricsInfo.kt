/*
 * Holds a computed density, densityDpi and scaledDensity, which ScreenAdaptHelper caches per
 * adaptation key, and makes that triple Parcelable.
 */
package quavarix.android.framework.screenadapt

import android.os.Parcel
import android.os.Parcelable

data class DisplayMetricsInfo(
  val density: Float,
  val densityDpi: Int,
  val scaledDensity: Float
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeFloat(density)
    parcel.writeInt(densityDpi)
    parcel.writeFloat(scaledDensity)
  }

  class Creator : Parcelable.Creator<DisplayMetricsInfo> {
    /**
     * Reads in the same order writeToParcel writes (float, int, float); changing one order without
     * the other would swap the values.
     */
    override fun createFromParcel(source: Parcel): DisplayMetricsInfo {
      val density = source.readFloat()
      val densityDpi = source.readInt()
      val scaledDensity = source.readFloat()
      return DisplayMetricsInfo(density, densityDpi, scaledDensity)
    }

    override fun newArray(size: Int): Array<out DisplayMetricsInfo?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DisplayMetricsInfo> = Creator()
  }
}
