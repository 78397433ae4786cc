/*
 * Binds the shared Realm list parceler to Category elements.
 */
package com.talrevex.hashtagify.data.parcelers

import com.talrevex.hashtagify.data.Category

object CategoryRealmListParceler : RealmListParceler<Category> {
    override val clazz = Category::class.java
}
