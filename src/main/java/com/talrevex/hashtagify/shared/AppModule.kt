/*
 * Dagger module that supplies the five screen presenters and the Retrofit-backed ApiInterface.
 * Every provider is Singleton-scoped, so while AppDelegate's injector lives, a recreated fragment
 * or activity gets the same presenter instance again.
 */
package com.talrevex.hashtagify.shared

import android.app.Application

import com.talrevex.hashtagify.ui.detail.DetailPresenter
import com.talrevex.hashtagify.ui.edit.EditHashtagsPresenter
import com.talrevex.hashtagify.ui.favorites.FavoritesPresenter
import com.talrevex.hashtagify.ui.home.HomePresenter
import com.talrevex.hashtagify.ui.popularity.PopularityPresenter

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
@Singleton
class AppModule(private val application: Application) {
    /**
     * The presenters are created with no arguments; the module's application field is not used by
     * any provider.
     */
    @Provides
    @Singleton
    fun providesHomePresenter(): HomePresenter {
        return HomePresenter()
    }

    @Provides
    @Singleton
    fun providesFavoritesPresenter(): FavoritesPresenter {
        return FavoritesPresenter()
    }

    @Provides
    @Singleton
    fun providesDetailPresenter(): DetailPresenter {
        return DetailPresenter()
    }

    @Provides
    @Singleton
    fun providesEditHashtagsPresenter(): EditHashtagsPresenter {
        return EditHashtagsPresenter()
    }

    @Provides
    @Singleton
    fun providesPopularityPresenter(): PopularityPresenter {
        return PopularityPresenter()
    }

    @Provides
    @Singleton
    fun provideApiInterface(): ApiInterface {
        // Only the connect timeout is raised to 20 seconds; read and write timeouts keep OkHttp's
        // defaults.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(20L, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(System.getProperty("hashtagify.api.url", "https://script.google.com/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
            .build()
            .create(ApiInterface::class.java)
    }
}
