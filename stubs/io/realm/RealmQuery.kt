// Stand-in for Realm's RealmQuery (io.realm): filters and sorts the stored objects of one class.
package io.realm

import java.lang.reflect.Field

class RealmQuery<E : RealmModel> internal constructor(private val store: RealmStore, private val clazz: Class<E>) {

    private val filters = ArrayList<(E) -> Boolean>()
    private var order: Comparator<E>? = null

    /**
     * Any value type takes a Case here; Realm has typed overloads and takes a Case only for
     * strings.
     */
    fun equalTo(fieldName: String, value: Any?, casing: Case = Case.SENSITIVE): RealmQuery<E> = filter(fieldName) {
        when {
            it is String && value is String -> it.equals(value, casing == Case.INSENSITIVE)
            it is Number && value is Number -> it.toDouble() == value.toDouble()
            else -> it == value
        }
    }

    fun contains(fieldName: String, value: String, casing: Case = Case.SENSITIVE): RealmQuery<E> =
        filter(fieldName) { it is String && it.contains(value, casing == Case.INSENSITIVE) }

    fun isNotEmpty(fieldName: String): RealmQuery<E> = filter(fieldName) {
        (it is Collection<*> && it.isNotEmpty()) || (it is String && it.isNotEmpty())
    }

    @Suppress("UNCHECKED_CAST")
    fun sort(fieldName: String, sortOrder: Sort): RealmQuery<E> {
        val field = field(fieldName)
        val ascending = Comparator<E> { a, b ->
            compareValues(field.get(a) as Comparable<Any>?, field.get(b) as Comparable<Any>?)
        }
        order = if (sortOrder == Sort.DESCENDING) ascending.reversed() else ascending
        return this
    }

    fun findAll(): RealmResults<E> = RealmResults(this).also { store.track(it) }

    fun findFirst(): E? = evaluate().firstOrNull()

    /**
     * The highest value of a number field among the matching objects, or null when there is none.
     */
    fun max(fieldName: String): Number? {
        val field = field(fieldName)
        return evaluate().mapNotNull { field.get(it) as Number? }.maxByOrNull { it.toDouble() }
    }

    internal fun evaluate(): List<E> {
        val items = store.all(clazz).filter { item -> filters.all { it(item) } }
        return order?.let { items.sortedWith(it) } ?: items
    }

    private fun filter(fieldName: String, test: (Any?) -> Boolean): RealmQuery<E> {
        val field = field(fieldName)
        filters += { test(field.get(it)) }
        return this
    }

    /**
     * Only a field declared on the class or its superclasses is found; Realm also follows dotted
     * paths through linked objects, which throw here.
     */
    private fun field(fieldName: String): Field = fieldsOf(clazz).firstOrNull { it.name == fieldName }
        ?: throw IllegalArgumentException("Invalid query: field '$fieldName' not found in class '${clazz.simpleName}'")
}
