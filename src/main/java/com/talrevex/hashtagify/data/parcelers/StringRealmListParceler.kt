/*
 * Provides a singleton of the string RealmList parceler.
 */
package com.talrevex.hashtagify.data.parcelers

object StringRealmListParceler : RealmListStringParceler
