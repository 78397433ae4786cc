package com.talrevex.hashtagify.utils

import com.talrevex.hashtagify.data.Hashtag
import com.talrevex.hashtagify.data.HashtagGroup
import io.realm.Realm
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Hands out primary keys for the models with a numeric id. init reads the highest stored id of
 * each, and nextId counts up from there, so a new key never clashes with a stored one.
 */
class IdGenerator private constructor() {

    private val lastIds = ConcurrentHashMap<Class<*>, AtomicLong>()

    fun init(realm: Realm) {
        lastIds[HashtagGroup::class.java] = AtomicLong(realm.where(HashtagGroup::class.java).max("id")?.toLong() ?: 0L)
        lastIds[Hashtag::class.java] = AtomicLong(realm.where(Hashtag::class.java).max("id")?.toLong() ?: 0L)
    }

    fun nextId(clazz: Class<*>): Long {
        return lastIds.getOrPut(clazz) { AtomicLong(0L) }.incrementAndGet()
    }

    companion object {
        private val instance = IdGenerator()

        fun getInstance(): IdGenerator = instance
    }
}
