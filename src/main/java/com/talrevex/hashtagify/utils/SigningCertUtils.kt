package com.talrevex.hashtagify.utils

import android.content.pm.PackageManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SigningCertUtils {
    /**
     * SHA-1 of the package's first signing certificate as upper-case hex without separators, the
     * form the X-Android-Cert header takes. Null when the package or its signature can't be read.
     */
    fun getSigningCert(packageManager: PackageManager, packageName: String): String? {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val signature = packageInfo.signatures?.firstOrNull() ?: return null
            val digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())
            digest.joinToString("") { String.format("%02X", it) }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: NoSuchAlgorithmException) {
            null
        }
    }
}
