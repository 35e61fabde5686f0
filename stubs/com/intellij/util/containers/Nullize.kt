// Stand-in for the IDE platform: collection helpers.
package com.intellij.util.containers

fun <T> List<T>?.nullize(): List<T>? = if (isNullOrEmpty()) null else this
