// Stand-in for the IDE platform: a remote server refuses an operation.
package com.intellij.remoteServer.util

class ServerRuntimeException(message: String) : Exception(message)
