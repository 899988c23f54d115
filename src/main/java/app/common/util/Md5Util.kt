/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hexadecimal, returning an empty
 * input unchanged.
 */
package app.common.util

import android.text.TextUtils
import java.nio.charset.Charset
import java.security.MessageDigest

class Md5Util {
    companion object {
        fun md5Hex(md5: String): String {
            if(TextUtils.isEmpty(md5)){
                return md5;
            }
            try {
                val instance = MessageDigest.getInstance("MD5")
                val digest = instance.digest(md5.toByteArray(Charset.forName("UTF-8")))
                val sb = StringBuilder(digest.size * 2)
                for (b in digest) {

                    // Masking undoes sign extension and the leading zero keeps two digits per
                    // byte: byte -1 becomes "ff" and byte 10 becomes "0a".
                    var bi = b.toInt() and 0xff
                    if  (bi < 0x10) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(bi));
                }
                return sb.toString();
            } catch (e: Exception) {
                throw RuntimeException(e.message, e);
            }
        }
    }
}
