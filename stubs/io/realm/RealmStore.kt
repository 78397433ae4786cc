// Stand-in for Realm's storage engine (io.realm): one object store per realm file, shared by every
// Realm instance of it. Objects are the app's own model instances, kept per class by primary key;
// each commit writes the store as JSON (schema version, schema, and each object's fields, with
// models referred to by primary key) to the file.
package io.realm

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import io.realm.annotations.PrimaryKey
import io.realm.exceptions.RealmMigrationNeededException
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Collections
import java.util.Date
import java.util.IdentityHashMap
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * A stored field: its type name, whether it is the primary key and whether it may hold null.
 */
internal class SchemaField(val type: String = "", val primaryKey: Boolean = false, var nullable: Boolean = true)

/**
 * Objects and results are shared across threads without Realm's thread checks; Realm throws
 * IllegalStateException when an instance or its objects are used on a thread other than the one
 * that opened it.
 */
internal class RealmStore private constructor(private val file: File) {

    private val gson = Gson()
    private val tables = LinkedHashMap<Class<*>, LinkedHashMap<Any?, RealmModel>>()
    private val schema = LinkedHashMap<String, MutableMap<String, SchemaField>>()
    private var version = 0L
    private var saved = ""
    private val writeLock = ReentrantLock()
    private val results = ArrayList<WeakReference<RealmResults<*>>>()
    private val listeners = ArrayList<Listener>()

    private class Listener(val obj: RealmModel, val looper: Looper?, var last: String?, val onChange: () -> Unit)

    val inTransaction: Boolean get() = writeLock.isHeldByCurrentThread

    companion object {
        private val stores = HashMap<String, RealmStore>()
        private val owners = Collections.synchronizedMap(WeakHashMap<Any, RealmStore>())

        /**
         * The open store of the file; a file removed since it was opened is opened afresh.
         */
        fun open(file: File, configuration: RealmConfiguration): RealmStore = synchronized(stores) {
            stores[file.absolutePath]?.takeIf { file.exists() }
                ?: RealmStore(file).apply { load(configuration) }.also { stores[file.absolutePath] = it }
        }

        /**
         * The store holding this very object, or null when it is unmanaged or deleted.
         */
        fun ownerOf(obj: RealmModel): RealmStore? = owners[obj]?.takeIf { it.isManaged(obj) }

        fun isValid(obj: RealmModel): Boolean = owners[obj]?.isManaged(obj) ?: true
    }

    /**
     * A missing file is created at the configured version. A stored version lower than the
     * configured one runs the configuration's migration on the stored schema, then stores the new
     * version.
     */
    private fun load(configuration: RealmConfiguration) {
        if (!file.exists()) {
            version = configuration.schemaVersion
            persist()
            return
        }
        val root = JsonParser.parseString(file.readText()).asJsonObject
        version = root["version"].asLong
        schema.putAll(gson.fromJson<Map<String, MutableMap<String, SchemaField>>>(root["schema"],
            object : TypeToken<LinkedHashMap<String, LinkedHashMap<String, SchemaField>>>() {}.type))
        decode(root["objects"].asJsonObject)
        saved = root.toString()
        // A stored version higher than the configured one is accepted here, while Realm throws
        // IllegalArgumentException for it; a changed model with an unchanged version is not
        // detected either, where Realm requires a migration.
        if (version < configuration.schemaVersion) {
            val migration = configuration.migration ?: throw RealmMigrationNeededException(file.path,
                "Migration is required: schema version $version is older than ${configuration.schemaVersion}")
            // The migration gets only the schema map, so it cannot read or rewrite stored objects
            // as a Realm DynamicRealm migration can.
            migration.migrate(DynamicRealm(RealmSchema(schema)), version, configuration.schemaVersion)
            version = configuration.schemaVersion
            persist()
        }
    }

    fun begin() {
        check(!writeLock.isHeldByCurrentThread) { "The Realm is already in a write transaction" }
        writeLock.lock()
    }

    fun commit() {
        checkTransaction()
        try {
            synchronized(this) { persist() }
        } finally {
            writeLock.unlock()
        }
        notifyChanged()
    }

    /**
     * Puts every object back as the last commit left it.
     */
    fun cancel() {
        checkTransaction()
        try {
            synchronized(this) { decode(JsonParser.parseString(saved).asJsonObject["objects"].asJsonObject) }
        } finally {
            writeLock.unlock()
        }
        notifyChanged()
    }

    fun <E : RealmModel> create(clazz: Class<E>, primaryKeyValue: Any?): E {
        checkTransaction()
        val pk = pkFieldOf(clazz) ?: throw IllegalArgumentException("${clazz.simpleName} has no primary key")
        val key = coerce(primaryKeyValue, pk.type)
        synchronized(this) {
            // A duplicate key fails with IllegalArgumentException here; Realm throws its
            // RealmPrimaryKeyConstraintException.
            require(!table(clazz).containsKey(key)) { "Primary key value already exists: $key" }
            return insert(key, newInstanceOf(clazz).also { pk.set(it, key) })
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <E : RealmModel> upsert(obj: E): E {
        checkTransaction()
        return synchronized(this) { upsert(obj, IdentityHashMap()) as E }
    }

    fun delete(obj: RealmModel) {
        checkTransaction()
        synchronized(this) {
            if (isManaged(obj)) table(obj.javaClass).remove(keyOf(obj))
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <E : RealmModel> all(clazz: Class<E>): List<E> = synchronized(this) { table(clazz).values.toList() as List<E> }

    fun track(results: RealmResults<*>) = synchronized(this) { this.results += WeakReference(results) }

    fun listen(obj: RealmModel, onChange: () -> Unit) = synchronized(this) {
        listeners += Listener(obj, Looper.myLooper(), fingerprint(obj), onChange)
    }

    private fun isManaged(obj: RealmModel): Boolean = synchronized(this) { tables[obj.javaClass]?.get(keyOf(obj)) === obj }

    /**
     * Only store calls are checked; plain field writes on managed objects succeed at any time,
     * where Realm throws IllegalStateException outside a write transaction.
     */
    private fun checkTransaction() =
        check(writeLock.isHeldByCurrentThread) { "Cannot modify managed objects outside of a write transaction" }

    private fun table(clazz: Class<*>) = tables.getOrPut(clazz) { LinkedHashMap() }

    private fun keyOf(obj: Any): Any? = pkFieldOf(obj.javaClass)?.get(obj)

    private fun <E : RealmModel> insert(key: Any?, obj: E): E {
        table(obj.javaClass)[key] = obj
        owners[obj] = this
        return obj
    }

    @Suppress("UNCHECKED_CAST")
    private fun upsert(obj: RealmModel, done: IdentityHashMap<Any, RealmModel>): RealmModel {
        if (isManaged(obj)) return obj
        done[obj]?.let { return it }
        // A class without a primary key gets the key null, so each upsert of it overwrites the one
        // stored object; Realm's copyToRealmOrUpdate throws IllegalArgumentException for such a
        // class.
        val key = keyOf(obj)
        val target = table(obj.javaClass)[key] ?: insert(key, newInstanceOf(obj.javaClass))
        done[obj] = target
        for (field in fieldsOf(obj.javaClass)) {
            val value = field.get(obj)
            if (RealmList::class.java.isAssignableFrom(field.type)) {
                val items = (value as List<*>?).orEmpty().map { if (it is RealmModel) upsert(it, done) else it }
                val list = field.get(target) as RealmList<Any?>? ?: RealmList<Any?>().also { field.set(target, it) }
                list.clear()
                list.addAll(items)
            } else {
                field.set(target, if (value is RealmModel) upsert(value, done) else value)
            }
        }
        return target
    }

    private fun persist() {
        val objects = JsonObject()
        for ((clazz, table) in tables) {
            schema.getOrPut(clazz.simpleName) { schemaOf(clazz) }
            objects.add(clazz.name, JsonArray().apply { table.values.forEach { add(encode(it, false)) } })
        }
        val root = JsonObject()
        root.addProperty("version", version)
        root.add("schema", gson.toJsonTree(schema))
        root.add("objects", objects)
        saved = root.toString()
        file.parentFile?.mkdirs()
        file.writeText(saved)
    }

    /**
     * Field values as JSON; a nested model is written whole when embedded, else by primary key
     * (models no longer stored are left out).
     */
    private fun encode(obj: Any, embed: Boolean): JsonObject = JsonObject().apply {
        fieldsOf(obj.javaClass).forEach { add(it.name, encodeValue(it.get(obj), embed)) }
    }

    private fun encodeValue(value: Any?, embed: Boolean): JsonElement = when {
        value == null -> JsonNull.INSTANCE
        value is RealmModel && embed -> encode(value, true)
        value is RealmModel -> if (isManaged(value)) gson.toJsonTree(keyOf(value)) else JsonNull.INSTANCE
        value is RealmList<*> -> JsonArray().apply {
            value.forEach { if (embed || it !is RealmModel || isManaged(it)) add(encodeValue(it, embed)) }
        }
        value is Date -> JsonPrimitive(value.time)
        else -> gson.toJsonTree(value)
    }

    /**
     * Rebuilds the tables from stored JSON, keeping the instances of objects already held so that
     * managed objects in use stay managed.
     */
    private fun decode(objects: JsonObject) {
        val previous = LinkedHashMap(tables)
        tables.clear()
        val assignments = ArrayList<() -> Unit>()
        for ((className, array) in objects.entrySet()) {
            val clazz = Class.forName(className, true, javaClass.classLoader)
            val pk = pkFieldOf(clazz) ?: continue
            for (element in array.asJsonArray) {
                val json = element.asJsonObject
                val key = gson.fromJson<Any>(json[pk.name], pk.type)
                val obj = previous[clazz]?.get(key) ?: newInstanceOf(clazz) as RealmModel
                insert(key, obj)
                for (field in fieldsOf(clazz)) {
                    val value = json[field.name] ?: continue
                    assignments += { field.set(obj, decodeValue(value, field.genericType)) }
                }
            }
        }
        assignments.forEach { it() }
    }

    private fun decodeValue(json: JsonElement, type: Type): Any? {
        val clazz = rawClass(type)
        return when {
            json.isJsonNull -> null
            clazz == Date::class.java -> Date(json.asLong)
            RealmList::class.java.isAssignableFrom(clazz) -> RealmList<Any?>().apply {
                val elementType = (type as ParameterizedType).actualTypeArguments[0]
                json.asJsonArray.forEach { item ->
                    val value = decodeValue(item, elementType)
                    if (value != null || !RealmModel::class.java.isAssignableFrom(rawClass(elementType))) add(value)
                }
            }
            RealmModel::class.java.isAssignableFrom(clazz) -> tables[clazz]?.get(gson.fromJson<Any>(json, pkFieldOf(clazz)!!.type))
            else -> gson.fromJson<Any>(json, type)
        }
    }

    /**
     * After a commit: live results run their query again and object listeners whose object changed
     * are called, each on the thread that made it.
     */
    private fun notifyChanged() {
        val live = synchronized(this) {
            results.removeAll { it.get() == null }
            results.mapNotNull { it.get() }
        }
        live.forEach { deliver(it.looper) { it.refresh() } }
        synchronized(this) { listeners.toList() }.forEach { listener ->
            deliver(listener.looper) {
                val now = fingerprint(listener.obj)
                if (now != listener.last) {
                    listener.last = now
                    listener.onChange()
                }
            }
        }
    }

    private fun fingerprint(obj: RealmModel): String? =
        synchronized(this) { if (isManaged(obj)) encode(obj, true).toString() else null }

    private fun schemaOf(clazz: Class<*>): MutableMap<String, SchemaField> = fieldsOf(clazz).associateTo(LinkedHashMap()) {
        val list = RealmList::class.java.isAssignableFrom(it.type)
        val type = if (list) "RealmList<${typeName(rawClass((it.genericType as ParameterizedType).actualTypeArguments[0]))}>"
        else typeName(it.type)
        it.name to SchemaField(type, it.isAnnotationPresent(PrimaryKey::class.java), !list && !it.type.isPrimitive)
    }
}

private val fieldCache = ConcurrentHashMap<Class<*>, List<Field>>()

/**
 * The stored fields of a model class: every instance field of it and its superclasses.
 */
internal fun fieldsOf(clazz: Class<*>): List<Field> = fieldCache.getOrPut(clazz) {
    // Fields annotated with Realm's @Ignore are stored here, while Realm leaves them out of the
    // schema.
    generateSequence(clazz) { it.superclass }.takeWhile { it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
        .onEach { it.isAccessible = true }
        .toList()
}

internal fun pkFieldOf(clazz: Class<*>): Field? = fieldsOf(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }

internal fun typeName(type: Class<*>): String = (type.kotlin.javaPrimitiveType ?: type).simpleName

@Suppress("UNCHECKED_CAST")
private fun <T> newInstanceOf(clazz: Class<T>): T =
    clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

private fun rawClass(type: Type): Class<*> = when (type) {
    is ParameterizedType -> type.rawType as Class<*>
    is WildcardType -> rawClass(type.upperBounds[0])
    else -> type as Class<*>
}

private fun coerce(value: Any?, type: Class<*>): Any? = when {
    value !is Number -> value
    type.kotlin.javaObjectType == Long::class.javaObjectType -> value.toLong()
    type.kotlin.javaObjectType == Int::class.javaObjectType -> value.toInt()
    else -> value
}

/**
 * An unmanaged deep copy: nested models and lists are copied too.
 */
@Suppress("UNCHECKED_CAST")
internal fun <E : RealmModel> copyOf(obj: E, done: IdentityHashMap<Any, Any> = IdentityHashMap()): E {
    // Unmanaged and deleted objects are copied as well, where Realm's copyFromRealm throws
    // IllegalArgumentException for objects that are not valid and managed.
    done[obj]?.let { return it as E }
    val copy = newInstanceOf(obj.javaClass)
    done[obj] = copy
    for (field in fieldsOf(obj.javaClass)) {
        field.set(copy, when (val value = field.get(obj)) {
            is RealmModel -> copyOf(value, done)
            is RealmList<*> -> RealmList<Any?>().apply { value.forEach { add(if (it is RealmModel) copyOf(it, done) else it) } }
            else -> value
        })
    }
    return copy
}

/**
 * Runs the action now when on the given looper's thread (or when there is no looper), else posts
 * it to that looper.
 */
private fun deliver(looper: Looper?, action: () -> Unit) {
    if (looper == null || looper == Looper.myLooper()) action() else Handler(looper).post(action)
}
