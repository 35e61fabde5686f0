// Stand-in for the IDE platform: registry keys, read from system properties of the same name; a key
// that is not set has the caller's default, or none.
package com.intellij.openapi.util.registry

class RegistryValue(val key: String) {
  fun asString(): String = System.getProperty(key) ?: ""
}

class Registry {
  /** The key's default as shipped; the stand-in ships none. */
  fun getBundleValueOrNull(key: String): String? = null

  companion object {
    private val instance = Registry()

    @JvmStatic
    fun getInstance(): Registry = instance

    @JvmStatic
    fun get(key: String): RegistryValue = RegistryValue(key)

    @JvmStatic
    fun `is`(key: String, defaultValue: Boolean): Boolean = System.getProperty(key)?.toBoolean() ?: defaultValue
  }
}
