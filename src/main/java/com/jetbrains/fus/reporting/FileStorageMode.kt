/*
 * How a FileHandle opens its file: read only, or read and write, optionally syncing each write's
 * content, or its content and metadata, to the device.
 */
package com.jetbrains.fus.reporting

enum class FileStorageMode {
  READ,
  READ_WRITE,
  READ_WRITE_SYNC_CONTENT,
  READ_WRITE_SYNC_CONTENT_AND_METADATA,
}
