// Stand-in for Realm Java (io.realm): the served Realm AAR loads its native core only on Android
// devices and its model classes need Realm's Gradle bytecode transform, so this is an in-memory
// replacement with only the API the app calls. There is one store per process. Query results are the
// stored objects themselves, so edits made to them inside a transaction persist; a transaction whose
// block throws is rolled back. Fields are read and written by name through reflection.
package io.realm

import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.IdentityHashMap

interface RealmModel

abstract class RealmObject : RealmModel {
    /**
     * The Realm holding this object, or null when the object is not stored (unmanaged).
     */
    val realm: Realm?
        get() = if (Store.isManaged(this)) Realm.getDefaultInstance() else null
}

enum class Sort { ASCENDING, DESCENDING }

open class RealmList<E> : ArrayList<E>()

class RealmResults<E : RealmModel> internal constructor(private val items: List<E>) : AbstractList<E>() {
    override val size: Int get() = items.size

    override fun get(index: Int): E = items[index]

    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> =
        RealmResults(items.sortedWith(Store.comparator(fieldName, sortOrder)))

    /**
     * Works outside a transaction too; Realm throws IllegalStateException unless a write
     * transaction is open.
     */
    fun deleteAllFromRealm(): Boolean = Store.delete(items)
}

class RealmQuery<E : RealmModel> internal constructor(private val clazz: Class<E>) {
    private val predicates = mutableListOf<(E) -> Boolean>()
    private var sorting: Pair<String, Sort>? = null

    fun equalTo(fieldName: String, value: String?) = filter(fieldName) { it == value }

    fun equalTo(fieldName: String, value: Boolean?) = filter(fieldName) { it == value }

    /**
     * Realm's wildcards: `*` matches any sequence of characters and `?` exactly one.
     */
    fun like(fieldName: String, value: String): RealmQuery<E> {
        val regex = value.split("*").joinToString(".*") { part ->
            part.split("?").joinToString(".") { Regex.escape(it) }
        }.toRegex(RegexOption.DOT_MATCHES_ALL)
        return filter(fieldName) { it is String && regex.matches(it) }
    }

    fun isNull(fieldName: String) = filter(fieldName) { it == null }

    fun isNotNull(fieldName: String) = filter(fieldName) { it != null }

    fun and(): RealmQuery<E> = this

    fun sort(fieldName: String, sortOrder: Sort): RealmQuery<E> = apply { sorting = fieldName to sortOrder }

    fun findFirst(): E? = find().firstOrNull()

    fun findAll(): RealmResults<E> = RealmResults(find())

    private fun find(): List<E> = synchronized(Store) {
        val rows = Store.rows(clazz).filter { row -> predicates.all { it(row) } }
        sorting?.let { (field, order) -> rows.sortedWith(Store.comparator(field, order)) } ?: rows
    }

    private fun filter(fieldName: String, test: (Any?) -> Boolean) = apply {
        // An unknown field name throws only when a row is tested, so never on an empty table;
        // Realm checks the name when the query is built and throws IllegalArgumentException there.
        predicates += { row -> test(Store.field(row.javaClass, fieldName).get(row)) }
    }
}

class Realm private constructor() : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    /**
     * Runs the block under the store's lock; if it throws, every change it made is undone and the
     * exception is rethrown.
     */
    fun executeTransaction(transaction: Transaction) = synchronized(Store) {
        val snapshot = Store.snapshot()
        try {
            transaction.execute(this)
        } catch (e: Throwable) {
            Store.restore(snapshot)
            throw e
        }
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(clazz)

    /**
     * Neither copy method checks for an open transaction, where Realm throws IllegalStateException
     * outside one. A duplicate primary key here throws IllegalArgumentException, where Realm
     * throws RealmPrimaryKeyConstraintException. For a class without a primary key,
     * copyToRealmOrUpdate here just inserts a new row, where Realm throws
     * IllegalArgumentException.
     */
    fun <E : RealmModel> copyToRealm(realmObject: E): E = synchronized(Store) { Store.copyIn(realmObject, update = false) }

    /**
     * Stores the object, with its nested objects and lists, replacing the stored fields of an object
     * with the same primary key. Returns the stored object.
     */
    fun <E : RealmModel> copyToRealmOrUpdate(realmObject: E): E = synchronized(Store) { Store.copyIn(realmObject, update = true) }

    /**
     * Returns a deep copy that is no longer tied to the store.
     */
    @Suppress("UNCHECKED_CAST")
    fun <E : RealmModel?> copyFromRealm(realmObject: E): E =
        synchronized(Store) { Store.detach(requireNotNull(realmObject) { "Null objects cannot be copied from Realm." }) as E }

    /**
     * There is no transaction check here; Realm throws IllegalStateException outside a write
     * transaction.
     */
    fun deleteAll() = synchronized(Store) { Store.clear() }

    /**
     * Does nothing, so the instance stays usable; Realm's close releases it, and later calls on it
     * throw IllegalStateException.
     */
    override fun close() = Unit

    companion object {
        /**
         * Needs no Realm.init and returns a new instance on each call; Realm throws
         * IllegalStateException when init has not been called.
         */
        @JvmStatic
        fun getDefaultInstance(): Realm = Realm()
    }
}

private object Store {
    private val tables = HashMap<Class<*>, MutableList<RealmModel>>()
    private val managed: MutableSet<Any> = java.util.Collections.newSetFromMap(IdentityHashMap())
    private val fieldCache = HashMap<Class<*>, List<Field>>()

    class Snapshot(val tables: Map<Class<*>, List<RealmModel>>, val values: Map<Any, List<Any?>>)

    fun isManaged(obj: Any) = synchronized(this) { obj in managed }

    @Suppress("UNCHECKED_CAST")
    fun <E : RealmModel> rows(clazz: Class<E>): List<E> = tables[clazz].orEmpty().toList() as List<E>

    fun field(clazz: Class<*>, name: String): Field = fields(clazz).firstOrNull { it.name == name }
        ?: throw IllegalArgumentException("Field '$name' does not exist in ${clazz.simpleName}")

    fun comparator(fieldName: String, sortOrder: Sort): Comparator<Any> {
        val value = { row: Any -> field(row.javaClass, fieldName).get(row) as Comparable<*>? }
        val ascending = Comparator<Any> { a, b -> compareValues(value(a), value(b)) }
        return if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed()
    }

    @Suppress("UNCHECKED_CAST")
    fun <E : RealmModel> copyIn(obj: E, update: Boolean): E {
        if (obj in managed) return obj
        val table = tables.getOrPut(obj.javaClass) { mutableListOf() }
        val primaryKey = fields(obj.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
        val existing = primaryKey?.let { key -> table.firstOrNull { key.get(it) == key.get(obj) } }
        require(existing == null || update) { "Primary key value already exists: ${primaryKey?.get(obj)}" }
        val target = existing ?: newInstance(obj.javaClass).also { table += it; managed += it }
        fields(obj.javaClass).forEach { it.set(target, convert(it.get(obj)) { value -> copyIn(value, update) }) }
        return target as E
    }

    @Suppress("UNCHECKED_CAST")
    fun <E : RealmModel> detach(obj: E): E {
        val copy = newInstance(obj.javaClass)
        fields(obj.javaClass).forEach { it.set(copy, convert(it.get(obj), ::detach)) }
        return copy as E
    }

    fun delete(rows: List<RealmModel>): Boolean {
        synchronized(this) {
            rows.forEach { row -> tables[row.javaClass]?.removeIf { it === row }; managed -= row }
        }
        return true
    }

    fun clear() {
        tables.clear()
        managed.clear()
    }

    fun snapshot() = Snapshot(
        tables.mapValues { it.value.toList() },
        managed.associateWithTo(IdentityHashMap()) { obj ->
            fields(obj.javaClass).map { field ->
                field.get(obj).let { if (it is RealmList<*>) it to it.toList() else it }
            }
        },
    )

    @Suppress("UNCHECKED_CAST")
    fun restore(snapshot: Snapshot) {
        clear()
        snapshot.tables.forEach { (clazz, rows) -> tables[clazz] = rows.toMutableList() }
        snapshot.values.forEach { (obj, values) ->
            managed += obj
            fields(obj.javaClass).zip(values).forEach { (field, value) ->
                val restored = if (value is Pair<*, *> && value.first is RealmList<*>) {
                    (value.first as RealmList<Any?>).apply { clear(); addAll(value.second as List<Any?>) }
                } else {
                    value
                }
                field.set(obj, restored)
            }
        }
    }

    private fun convert(value: Any?, copy: (RealmModel) -> RealmModel): Any? = when (value) {
        is RealmModel -> copy(value)
        is RealmList<*> -> value.mapTo(RealmList()) { convert(it, copy) }
        else -> value
    }

    private fun newInstance(clazz: Class<*>): RealmModel =
        clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as RealmModel

    private fun fields(clazz: Class<*>): List<Field> = synchronized(this) {
        fieldCache.getOrPut(clazz) {
            generateSequence<Class<*>>(clazz) { it.superclass }
                .takeWhile { it != RealmObject::class.java && it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
                .onEach { it.isAccessible = true }
                .toList()
        }
    }
}
