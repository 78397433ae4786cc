// Stand-in for Realm's RealmObjectSchema (io.realm): the stored fields of one class.
package io.realm

class RealmObjectSchema internal constructor(
    internal val className: String,
    private val fields: MutableMap<String, SchemaField>
) {

    fun addField(fieldName: String, fieldType: Class<*>, vararg attributes: FieldAttribute): RealmObjectSchema {
        // A field name already in the class is overwritten here; Realm throws
        // IllegalArgumentException for it.
        fields[fieldName] = SchemaField(typeName(fieldType), FieldAttribute.PRIMARY_KEY in attributes,
            !fieldType.isPrimitive && FieldAttribute.REQUIRED !in attributes)
        return this
    }

    fun addRealmListField(fieldName: String, objectSchema: RealmObjectSchema): RealmObjectSchema {
        fields[fieldName] = SchemaField("RealmList<${objectSchema.className}>", nullable = false)
        return this
    }

    fun addRealmListField(fieldName: String, primitiveType: Class<*>): RealmObjectSchema {
        fields[fieldName] = SchemaField("RealmList<${typeName(primitiveType)}>", nullable = false)
        return this
    }

    fun setNullable(fieldName: String, nullable: Boolean): RealmObjectSchema {
        fields.getValue(fieldName).nullable = nullable
        return this
    }
}
