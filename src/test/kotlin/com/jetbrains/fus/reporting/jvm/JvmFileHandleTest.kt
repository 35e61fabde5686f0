/*
 * Checks that JvmFileHandle writes append while reads go through a mapping fixed at the first
 * read.
 */
package com.jetbrains.fus.reporting.jvm

import com.jetbrains.fus.reporting.FileStorageMode
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class JvmFileHandleTest {
  @Test
  fun `writes append, reads go through a map sized at the first read, readAll sees every byte`(@TempDir dir: Path) {
    JvmFileHandle(dir.resolve("events.log"), FileStorageMode.READ_WRITE).use { file ->
      file.write("0123".toByteArray())
      file.write("456789".toByteArray())
      assertEquals(10, file.length())
      assertEquals('3'.code.toByte(), file.read(3))
      assertArrayEquals("5678".toByteArray(), file.read(5, ByteArray(4)))
      file.write("abcde".toByteArray())
      // readAll returns all 15 bytes, including the five written after the first read.
      assertArrayEquals("0123456789abcde".toByteArray(), file.readAll())
      // The file holds 15 bytes, but offset 12 lies past the 10 bytes mapped at the first read, so
      // the read throws.
      assertThrows<IndexOutOfBoundsException> { file.read(12) }
    }
  }
}
