// Stand-in for the IDE platform: a disposable that tells whether it has been disposed.
// Java, because the callers read isDisposed as a property.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

public interface CheckedDisposable extends Disposable {
  boolean isDisposed();
}
