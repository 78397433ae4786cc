/*
 * Maps each kind of group, favorites or generated, to its stored string.
 */
package com.talrevex.hashtagify.data

enum class HashtagGroupType(val type: String) {
    FAVORITES("favorites"),
    GENERATED("generated");
}
