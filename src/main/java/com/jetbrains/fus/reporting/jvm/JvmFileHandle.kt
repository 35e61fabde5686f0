/*
 * Wraps one file as a FileHandle over a RandomAccessFile opened at construction in the given mode.
 * Writes append at the file's end, indexed reads use a read-only memory map made on first read,
 * and exists and readAll go through the path.
 */
package com.jetbrains.fus.reporting.jvm

import com.jetbrains.fus.reporting.FileHandle
import com.jetbrains.fus.reporting.FileStorageMode
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Path
import kotlin.io.path.name

internal class JvmFileHandle(
  private val path: Path,
  mode: FileStorageMode
) : FileHandle {

  private val randomAccessFile: RandomAccessFile =
    RandomAccessFile(path.toFile(), mode.toRandomAccessString())

  private val channel: FileChannel by lazy { randomAccessFile.channel }

  /**
   * Sized to the file length at first use, so later appends lie outside it: with 10 bytes mapped,
   * read(12) throws even after a 5-byte write.
   */
  private val memoryMapped: MappedByteBuffer by lazy {
    channel.map(FileChannel.MapMode.READ_ONLY, 0, length())
  }

  override val name: String = path.name

  override fun close() {
    channel.close()
  }

  override fun exists(): Boolean = path.toFile().exists()

  override fun length(): Long = randomAccessFile.length()

  override fun readAll(): ByteArray = path.toFile().readBytes()

  /**
   * Fills all of dstBuffer from consecutive mapped bytes starting at index and returns that same
   * array.
   */
  override fun read(index: Int, dstBuffer: ByteArray): ByteArray {
    for (i in dstBuffer.indices) {
      dstBuffer[i] = memoryMapped.get(index + i)
    }
    return dstBuffer
  }

  override fun read(index: Int) = memoryMapped.get(index)

  override fun write(bytes: ByteArray) {
    randomAccessFile.apply {
      seek(length())
      write(bytes)
    }
  }

  private companion object {
    private fun FileStorageMode.toRandomAccessString(): String {
      return when (this) {
        FileStorageMode.READ -> "r"
        FileStorageMode.READ_WRITE -> "rw"
        FileStorageMode.READ_WRITE_SYNC_CONTENT -> "rwd"
        FileStorageMode.READ_WRITE_SYNC_CONTENT_AND_METADATA -> "rws"
      }
    }
  }
}
