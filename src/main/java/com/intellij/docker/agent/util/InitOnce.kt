package com.intellij.docker.agent.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property that may be set once; until then it reads [default]. A second set throws.
 */
fun <V> initOnceOrDefault(default: V): ReadWriteProperty<Any?, V> = object : ReadWriteProperty<Any?, V> {
  private var myValue = default
  private var myInitialized = false

  override fun getValue(thisRef: Any?, property: KProperty<*>): V = myValue

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
    check(!myInitialized) { "${property.name} is already set" }
    myInitialized = true
    myValue = value
  }
}

/**
 * A property that may be set once; until then it reads null.
 */
fun <V> initOnceOrNull(): ReadWriteProperty<Any?, V?> = initOnceOrDefault(null)

/**
 * Null for a null or empty array, else the array itself.
 */
fun <T> nullize(array: Array<T>?): Array<T>? = if (array.isNullOrEmpty()) null else array
