/*
 * Single callback for handing over a possibly null error.
 */
package com.talrevex.hashtagify.base

interface ErrorCallback {
    fun onError(error: Throwable?)
}
