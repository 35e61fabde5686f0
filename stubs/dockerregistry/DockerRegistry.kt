// Stand-in for an image registry: a small server of the Registry HTTP API v2 on 127.0.0.1, over the
// repositories and tags read from a JSON file at start (`{"repositories": {"team/app": ["1.0"]}}`).
package dockerregistry

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.concurrent.Executors

@Serializable
class RegistryState(val repositories: Map<String, List<String>> = emptyMap())

private const val MANIFEST_TYPE = "application/vnd.docker.distribution.manifest.v2+json"

private fun digest(text: String) = "sha256:" + MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

private fun strings(values: Collection<String>) = JsonArray(values.map(::JsonPrimitive))

private fun error(code: String, message: String) =
  JsonObject(mapOf("errors" to JsonArray(listOf(JsonObject(mapOf("code" to JsonPrimitive(code), "message" to JsonPrimitive(message)))))))

/** Answers one request: the catalog, a repository's tags and an image's manifest. */
private fun handle(state: RegistryState, ex: HttpExchange) = ex.use {
  val path = ex.requestURI.path
  val tags = Regex("^/v2/(.+)/tags/list$").find(path)?.groupValues?.get(1)
  val manifest = Regex("^/v2/(.+)/manifests/([^/]+)$").find(path)?.groupValues
  val (code, body) = when {
    // The query parameters n and last are ignored, so the whole catalog always comes in one
    // response, unlike the registry API, which pages it.
    path == "/v2/_catalog" -> 200 to JsonObject(mapOf("repositories" to strings(state.repositories.keys.sorted())))
    tags != null -> state.repositories[tags]?.let { 200 to JsonObject(mapOf("name" to JsonPrimitive(tags), "tags" to strings(it))) }
                    ?: (404 to error("NAME_UNKNOWN", "repository name not known to registry"))
    // Only a tag listed in the JSON file matches, so a digest reference gets MANIFEST_UNKNOWN
    // here, unlike a real registry, which also accepts digests; the manifest has no layers and a
    // config of size 0 whose digest hashes the repository:tag text rather than a stored blob.
    manifest != null && manifest[2] in state.repositories[manifest[1]].orEmpty() -> 200 to JsonObject(mapOf(
      "schemaVersion" to JsonPrimitive(2), "mediaType" to JsonPrimitive(MANIFEST_TYPE),
      "config" to JsonObject(mapOf("mediaType" to JsonPrimitive("application/vnd.docker.container.image.v1+json"), "size" to JsonPrimitive(0),
                                   "digest" to JsonPrimitive(digest(manifest[1] + ":" + manifest[2])))),
      "layers" to JsonArray(emptyList())))
    manifest != null -> 404 to error("MANIFEST_UNKNOWN", "manifest unknown")
    else -> 404 to error("NOT_FOUND", "page not found")
  }
  val bytes = body.toString().toByteArray()
  ex.responseHeaders.add("Docker-Distribution-API-Version", "registry/2.0")
  ex.responseHeaders.add("Content-Type", if (manifest != null && code == 200) MANIFEST_TYPE else "application/json")
  if (manifest != null && code == 200) ex.responseHeaders.add("Docker-Content-Digest", digest(body.toString()))
  if (ex.requestMethod == "HEAD") ex.sendResponseHeaders(code, -1)
  else {
    ex.sendResponseHeaders(code, bytes.size.toLong())
    ex.responseBody.write(bytes)
  }
}

/** Starts the registry on 127.0.0.1:[port] (0 = a free port) over the repositories in the JSON file [state]. */
fun start(port: Int, state: Path): HttpServer {
  val repositories = Json.decodeFromString<RegistryState>(Files.readString(state))
  return HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
    createContext("/") { handle(repositories, it) }
    executor = Executors.newVirtualThreadPerTaskExecutor()
    start()
  }
}

/** `main(port, repositories.json)`: serves until the process ends. */
fun main(args: Array<String>) {
  val server = start(args[0].toInt(), Path.of(args[1]))
  println("registry at 127.0.0.1:${server.address.port}")
}
