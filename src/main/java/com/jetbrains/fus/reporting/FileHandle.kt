/*
 * One file of the usage-statistics storage, opened in a FileStorageMode: appended to at its end and
 * read by index or whole.
 */
package com.jetbrains.fus.reporting

interface FileHandle : AutoCloseable {
  val name: String

  fun exists(): Boolean

  fun length(): Long

  fun readAll(): ByteArray

  /** Fills [dstBuffer] from the bytes starting at [index] and returns it. */
  fun read(index: Int, dstBuffer: ByteArray): ByteArray

  fun read(index: Int): Byte

  /** Appends [bytes] at the end of the file. */
  fun write(bytes: ByteArray)
}
