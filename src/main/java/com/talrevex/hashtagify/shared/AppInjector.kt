/*
 * Dagger component, built in AppDelegate from AppModule, that fills injected members of the
 * application, three fragments and two activities.
 */
package com.talrevex.hashtagify.shared

import com.talrevex.hashtagify.ui.detail.DetailActivity
import com.talrevex.hashtagify.ui.edit.EditHashtagGroupActivity
import com.talrevex.hashtagify.ui.favorites.FavoritesFragment
import com.talrevex.hashtagify.ui.home.HomeFragment
import com.talrevex.hashtagify.ui.popularity.PopularityFragment

import dagger.Component

import javax.inject.Singleton

/**
 * The Singleton scope matches AppModule's Singleton providers, so each presenter and the
 * ApiInterface are built once per component.
 */
@Singleton
@Component(modules = arrayOf(AppModule::class))
interface AppInjector {

    fun inject(appDelegate: AppDelegate)

    fun inject(fragment: HomeFragment)

    fun inject(fragment: FavoritesFragment)

    fun inject(activity: DetailActivity)

    fun inject(activity: EditHashtagGroupActivity)

    fun inject(fragment: PopularityFragment)
}
