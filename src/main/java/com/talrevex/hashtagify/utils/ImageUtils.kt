/*
 * Helpers for photos: scaling a bitmap so its longer side matches a size, storing it as PNG in
 * app-private storage, deleting such a file, and reading a photo's latitude and longitude from
 * MediaStore. saveBitmap returns a name relative to filesDir, and deleteFile resolves that name
 * against the same directory, so the two work as a pair. Failures end in null or false rather than
 * in a thrown exception.
 */
package com.talrevex.hashtagify.utils

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.provider.MediaStore
import com.crashlytics.android.Crashlytics
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class ImageUtils private constructor() {

    companion object {
        fun resizeBitmap(bitmap: Bitmap, size: Int): Bitmap {
            val targetH: Int
            val targetW: Int

            // Determine targetW and targetH, keeping the bitmap's aspect ratio
            if (bitmap.height > bitmap.width) {
                targetH = size
                // The longer side gets size and the other side scales by the ratio, truncated. For
                // example, a 200x400 bitmap with size 100 gives 50x100.
                targetW = (size.toFloat() * bitmap.width / bitmap.height).toInt()
            } else if (bitmap.width > bitmap.height) {
                targetW = size
                targetH = (size.toFloat() * bitmap.height / bitmap.width).toInt()
            } else {
                targetW = size
                targetH = size
            }

            // Scale the image to the target size
            return Bitmap.createScaledBitmap(bitmap, targetW, targetH, false)
        }

        fun saveBitmap(context: Context, bitmapImage: Bitmap): String? {
            // The name uses seconds since the epoch, so it changes at most once a second.
            val filename = "img_${System.currentTimeMillis() / 1000}.png"
            bitmapImage.let {
                try {
                    val fos = context.openFileOutput(filename, Context.MODE_PRIVATE)
                    // Use the compress method on the BitMap object to write image to the OutputStream
                    it.compress(Bitmap.CompressFormat.PNG, 10, fos)
                    fos.close()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    return null
                } catch (e: IOException) {
                    e.printStackTrace()
                    return null
                }
            }
            // Null when writing failed. The filename is relative to filesDir, which is what
            // deleteFile expects.
            return filename
        }

        fun deleteFile(context: Context?, filename: String?): Boolean {
            if (filename == null) return false
            var deletedSuccessfully = false
            try {
                // Any exception leaves the result false, as does a file that does not exist.
                val file = File(context?.filesDir, filename)
                deletedSuccessfully = file.delete()
            } catch (e: Exception) {
            }
            return deletedSuccessfully
        }

        fun getPhotoLocation(context: Context, photoUri: Uri): Location? = try {
            val proj: Array<String> = arrayOf(MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE)
            val cursor: Cursor? = context.contentResolver.query(photoUri, proj, null, null, null)
            cursor?.use {
                // A location is built only when the query returns exactly one row. Columns are
                // read in the order of proj, latitude first and then longitude. Zero or several
                // rows, a null cursor and any exception all give null, and exceptions are also
                // reported to Crashlytics.
                if (cursor.count == 1) {
                    cursor.moveToFirst()
                    Location("").apply {
                        latitude = cursor.getDouble(0)
                        longitude = cursor.getDouble(1)
                    }
                } else null
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
            null
        }

    }
}
