// Stand-in for Realm's RealmModel (io.realm): the interface model classes implement.
package io.realm

interface RealmModel
