/*
 * Pairs an ad float's url with its downloaded image file, which stays null until it is set, since
 * file is a var. parseAdFloatList only unwraps the floats of a bean and gives null for a null
 * bean.
 */
package com.zenbefen.android.mod_home.model

import com.zenbefen.android.lib_architecture.model.AdFloat
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import java.io.File

/** An ad float with the local file of its downloaded image. */
class FileAdFloatHolder(val url: String, var file: File?, val adFloat: AdFloat?) {
    companion object {
        const val TILED = "tiled"

        fun parseAdFloatList(bean: AdvertisementBean?): List<AdFloat>? = bean?.floats
    }
}
