/*
 * Binds the shared Realm list parceler to Hashtag elements.
 */
package com.talrevex.hashtagify.data.parcelers

import com.talrevex.hashtagify.data.Hashtag

object HashtagRealmListParceler : RealmListParceler<Hashtag> {
    override val clazz = Hashtag::class.java
}
