// Stand-in for the IDE platform: the API of a machine where processes run and files live, and the
// descriptor that names the machine.
package com.intellij.platform.eel

/** The API of one machine, for the descriptor it was asked for. */
interface EelApi {
  val descriptor: EelDescriptor
}

/** Names a machine. */
interface EelDescriptor

/** The family of a machine's operating system. */
enum class EelOsFamily { Posix, Windows }
