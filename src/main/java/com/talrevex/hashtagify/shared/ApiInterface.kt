/*
 * Declares the one Retrofit GET endpoint, which sends the hashtag as a query parameter and emits
 * the decoded Tag as an Observable.
 */
package com.talrevex.hashtagify.shared

import com.talrevex.hashtagify.data.Tag

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * REST API access points
 */
interface ApiInterface {

    @GET("/macros/s/YOUR_SCRIPT_ID/exec")
    fun getHashtagInfo(@Query("hashtag") hashtag: String): Observable<Tag>
}
