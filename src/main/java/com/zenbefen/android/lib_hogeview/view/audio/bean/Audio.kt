/*
 * Music list item that can travel in a Parcel or Bundle. writeToParcel writes url and then title,
 * and createFromParcel must read them back in that same order.
 */
package com.zenbefen.android.lib_hogeview.view.audio.bean

import android.os.Parcel
import android.os.Parcelable

/** An item of the music list: what it plays and what it is called. */
class Audio(val url: String, val title: String = "") : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(title)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Audio> {
            // A null string read back from the parcel becomes "".
            override fun createFromParcel(source: Parcel): Audio = Audio(source.readString() ?: "", source.readString() ?: "")

            override fun newArray(size: Int): Array<Audio?> = arrayOfNulls(size)
        }
    }
}
