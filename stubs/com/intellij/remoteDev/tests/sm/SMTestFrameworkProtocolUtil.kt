// Stand-in for the IDE platform: the form in which a backend test's location reaches the frontend's
// test tree: "backend://" and then the backend's location URL, URL-encoded.
package com.intellij.remoteDev.tests.sm

import java.net.URLDecoder

object SMTestFrameworkProtocolUtil {
  private const val PREFIX = "backend://"

  /** The backend's location URL that [locationUrl] carries, or null when it is not in that form. */
  @JvmStatic
  fun decodeLocationUrl(locationUrl: String?): String? {
    if (locationUrl == null || !locationUrl.startsWith(PREFIX)) return null
    return runCatching { URLDecoder.decode(locationUrl.removePrefix(PREFIX), Charsets.UTF_8) }.getOrNull()
  }
}
