// Stand-in for Realm (io.realm): a handle on the store of its configuration. Every instance of one
// configuration shares that store; managed objects are the stored objects themselves, and each
// commit writes the store to its file under the app's files folder.
package io.realm

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader

class Realm private constructor(private val store: RealmStore) : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    companion object {
        @Volatile
        private var filesDir: File? = null
        @Volatile
        private var defaultConfiguration: RealmConfiguration? = null

        fun init(context: Context) {
            filesDir = context.filesDir
        }

        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        fun getDefaultInstance(): Realm {
            val configuration = checkNotNull(defaultConfiguration) { "Call Realm.setDefaultConfiguration() first" }
            val dir = checkNotNull(filesDir) { "Call Realm.init(Context) first" }
            return Realm(RealmStore.open(File(dir, configuration.realmFileName), configuration))
        }
    }

    fun beginTransaction() = store.begin()

    fun commitTransaction() = store.commit()

    fun cancelTransaction() = store.cancel()

    /**
     * Commits when the block returns; an exception cancels the transaction and is rethrown.
     */
    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
            commitTransaction()
        } catch (e: Throwable) {
            if (store.inTransaction) cancelTransaction()
            throw e
        }
    }

    fun <E : RealmModel> createObject(clazz: Class<E>, primaryKeyValue: Any?): E = store.create(clazz, primaryKeyValue)

    /**
     * Stores a copy of an unmanaged object (or updates the stored one with its primary key), nested
     * models included, and returns the managed object.
     */
    fun <E : RealmModel> copyToRealmOrUpdate(obj: E): E = store.upsert(obj)

    fun <E : RealmModel> copyFromRealm(realmObject: E): E = copyOf(realmObject)

    /**
     * Reads a JSON array of objects of the class (nested objects and lists included) and stores
     * each as copyToRealmOrUpdate does.
     */
    fun <E : RealmModel> createOrUpdateAllFromJson(clazz: Class<E>, inputStream: InputStream) {
        val gson = Gson()
        JsonParser.parseReader(InputStreamReader(inputStream, Charsets.UTF_8)).asJsonArray.forEach {
            store.upsert(gson.fromJson(it, clazz))
        }
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(store, clazz)

    /**
     * The store stays open for the other instances of its configuration; nothing to release here.
     */
    override fun close() {
    }
}
