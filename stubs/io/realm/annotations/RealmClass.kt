// Stand-in for Realm's @RealmClass (io.realm.annotations): marks a model class kept in the store.
package io.realm.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RealmClass
