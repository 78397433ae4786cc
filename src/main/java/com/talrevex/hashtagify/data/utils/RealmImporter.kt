/*
 * Loads category data from a bundled raw JSON resource into the default Realm when HashtagSettings
 * allows it. The load runs inside one transaction, and any exception from parsing is printed and
 * caught inside execute, so the transaction still commits.
 */
package com.talrevex.hashtagify.data.utils

import android.content.Context
import android.content.res.Resources

import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.data.Category
import com.talrevex.hashtagify.shared.HashtagSettings

import io.realm.Realm

object RealmImporter {
    fun importFromJson(context: Context, resources: Resources) {
        val realm = Realm.getDefaultInstance()

        if (HashtagSettings.shouldImport(context)) {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(transactionRealm: Realm) {
                    val input = resources.openRawResource(R.raw.hashtags)
                    try {
                        transactionRealm.createOrUpdateAllFromJson(Category::class.java, input)
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                }
            })
        }
        // The instance is closed whether or not an import ran.
        realm.close()
    }
}
