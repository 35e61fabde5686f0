/*
 * Unchecked exception that carries only a message, which may be null, and no cause.
 */
package com.intellij.docker.splitApi

internal class RemoteDockerExceptionWrapper(message: String?) : RuntimeException(message)
