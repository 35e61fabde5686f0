// Stand-in for the IDE platform's test framework: gives an extension point other extensions for a test.
package com.intellij.testFramework

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer

object ExtensionTestUtil {
  /** [pointName] answers [newExtensions] until [parentDisposable] is disposed. */
  @JvmStatic
  fun <T : Any> maskExtensions(pointName: ExtensionPointName<T>, newExtensions: List<T>, parentDisposable: Disposable) {
    val old = ExtensionPointName.made.put(pointName.name, newExtensions)
    Disposer.register(parentDisposable) {
      if (old == null) ExtensionPointName.made.remove(pointName.name) else ExtensionPointName.made[pointName.name] = old
    }
  }
}
