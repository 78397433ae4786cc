// Stand-in for Realm's DynamicRealm (io.realm): what a migration gets; its schema is the store's.
package io.realm

class DynamicRealm internal constructor(val schema: RealmSchema)
