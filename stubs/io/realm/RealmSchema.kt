// Stand-in for Realm's RealmSchema (io.realm): the stored classes, by simple class name.
package io.realm

class RealmSchema internal constructor(private val classes: MutableMap<String, MutableMap<String, SchemaField>>) {

    fun create(className: String): RealmObjectSchema =
        RealmObjectSchema(className, classes.getOrPut(className) { LinkedHashMap() })

    operator fun get(className: String): RealmObjectSchema? =
        classes[className]?.let { RealmObjectSchema(className, it) }
}
