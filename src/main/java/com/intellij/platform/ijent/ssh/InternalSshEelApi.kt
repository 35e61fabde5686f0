package com.intellij.platform.ijent.ssh

/**
 * Marks the API of IJent over SSH that is internal to the platform's SSH support.
 */
@Retention(AnnotationRetention.BINARY)
annotation class InternalSshEelApi
