// Stand-in for the Docker engine: a small server of the Docker Engine API on 127.0.0.1, over containers,
// images, networks and volumes read from a JSON file at start and kept in memory.
package dockerengine

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.*
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import java.time.Instant
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import kotlin.random.Random

@Serializable
class Container(
  val id: String = newId(),
  val name: String,
  val image: String,
  var state: String = "created",
  val labels: Map<String, String> = emptyMap(),
  val created: Long = now(),
  /** Binds as `volume:/path` or `/host/path:/path`. */
  val mounts: List<String> = emptyList(),
  val networks: List<String> = listOf("bridge"),
  var exitCode: Int = 0,
  var startedAt: Long = 0,
  var finishedAt: Long = 0,
) {
  var imageId: String = ""
}

@Serializable
class Image(val id: String = "sha256:" + newId(), val repoTags: MutableList<String> = mutableListOf(), val size: Long = 0, val created: Long = now())

@Serializable
class Network(val id: String = newId(), val name: String, val driver: String = "bridge", val labels: Map<String, String> = emptyMap(), val created: Long = now())

@Serializable
class Volume(
  val name: String,
  val driver: String = "local",
  val mountpoint: String = "/var/lib/docker/volumes/$name/_data",
  val labels: Map<String, String> = emptyMap(),
  val created: Long = now(),
)

/** The engine's state; [pullable] names the images a pull finds in the (absent) registry, besides those of a loopback registry. */
@Serializable
class EngineState(
  val containers: MutableList<Container> = mutableListOf(),
  val images: MutableList<Image> = mutableListOf(),
  val networks: MutableList<Network> = mutableListOf(),
  val volumes: MutableList<Volume> = mutableListOf(),
  val pullable: List<String> = emptyList(),
)

private const val API_VERSION = "1.47"
private val PREDEFINED = listOf("bridge" to "bridge", "host" to "host", "none" to "null")
private val json = Json { ignoreUnknownKeys = true }

private fun newId() = (1..32).joinToString("") { "%02x".format(Random.nextInt(256)) }
private fun now() = Instant.now().epochSecond
private fun iso(seconds: Long) = Instant.ofEpochSecond(seconds).toString()
private fun short(id: String) = id.removePrefix("sha256:").take(12)

/** An image reference as the engine keeps it: `name:tag`, `latest` when no tag is given. */
private fun ref(name: String, tag: String? = null): String {
  val n = name.removePrefix("docker.io/").removePrefix("library/")
  val tagged = ':' in n.substringAfterLast('/') || '@' in n
  return if (tagged) n else "$n:${tag?.takeIf { it.isNotEmpty() } ?: "latest"}"
}

private fun j(v: Any?): JsonElement = when (v) {
  null -> JsonNull
  is JsonElement -> v
  is String -> JsonPrimitive(v)
  is Number -> JsonPrimitive(v)
  is Boolean -> JsonPrimitive(v)
  is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
  is Iterable<*> -> JsonArray(v.map(::j))
  else -> error("not JSON: $v")
}

private fun obj(vararg p: Pair<String, Any?>) = j(mapOf(*p))

private class EngineError(val code: Int, message: String) : Exception(message)

/** An answer: a JSON or text body, no body for null, or JSON lines streamed one by one (a Duration pauses, a Runnable runs there). */
private class Reply(val code: Int, val body: Any? = null, val stream: Boolean = false)

private class Req(val method: String, val path: String, query: String?, val body: ByteArray) {
  val query = query.orEmpty().split('&').filter { it.isNotEmpty() }.groupBy(
    { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) }, { URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) })
  val filters: Map<String, List<String>> = q("filters")?.takeIf { it.isNotBlank() }?.let { f ->
    json.parseToJsonElement(f).jsonObject.mapValues { (_, v) -> if (v is JsonArray) v.map { it.jsonPrimitive.content } else v.jsonObject.keys.toList() }
  } ?: emptyMap()

  fun q(name: String) = query[name]?.firstOrNull()
  fun flag(name: String) = q(name).let { it == "1" || it.equals("true", ignoreCase = true) }
  fun json() = if (body.isEmpty()) JsonObject(emptyMap()) else json.parseToJsonElement(body.decodeToString()).jsonObject

  /** True when no filter [key] is given or one of its values passes [test]. */
  fun match(key: String, test: (String) -> Boolean) = filters[key]?.any(test) ?: true
  fun labels(labels: Map<String, String>) = filters["label"].orEmpty().all {
    val k = it.substringBefore('=')
    k in labels && ('=' !in it || labels[k] == it.substringAfter('='))
  }
}

private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
private fun JsonObject.labels(key: String = "Labels") = (this[key] as? JsonObject)?.mapValues { it.value.jsonPrimitive.content } ?: emptyMap()

/** Does the engine's work on [s]; every request runs under the engine's lock. */
private class Engine(private val s: EngineState) {
  init {
    for ((name, driver) in PREDEFINED.reversed()) if (s.networks.none { it.name == name }) s.networks.add(0, Network(name = name, driver = driver))
    s.containers.forEach { it.imageId = image(it.image)?.id ?: "" }
  }

  fun handle(ex: HttpExchange) = try {
    val reply = try {
      val r = Req(ex.requestMethod, ex.requestURI.path.replaceFirst(Regex("^/v[0-9.]+(?=/)"), ""), ex.requestURI.rawQuery, ex.requestBody.readAllBytes())
      synchronized(this) { route(r) } ?: Reply(404, obj("message" to "page not found"))
    }
    catch (e: EngineError) { Reply(e.code, obj("message" to e.message)) }
    catch (e: Exception) { Reply(500, obj("message" to e.toString())) }
    ex.responseHeaders.add("Api-Version", API_VERSION)
    ex.responseHeaders.add("Content-Type", if (reply.body is String) "text/plain; charset=utf-8" else "application/json")
    when {
      reply.body == null -> ex.sendResponseHeaders(reply.code, -1)
      reply.stream -> {
        ex.sendResponseHeaders(reply.code, 0)
        for (line in reply.body as List<*>) {
          when (line) {
            is Duration -> Thread.sleep(line)
            is Runnable -> synchronized(this) { line.run() }
            else -> ex.responseBody.run { write("$line\r\n".toByteArray()); flush() }
          }
        }
      }
      else -> reply.body.toString().toByteArray().let {
        ex.sendResponseHeaders(reply.code, it.size.toLong())
        ex.responseBody.write(it)
      }
    }
  }
  finally {
    ex.close()
  }

  // Only the routes below are served. Any other call, such as stop, kill, logs, exec or tag, gets
  // 404 page not found here, whereas Docker serves them.
  private fun route(r: Req): Reply? {
    fun on(method: String, pattern: String): List<String>? =
      if (r.method == method) Regex(pattern).matchEntire(r.path)?.groupValues?.drop(1) else null
    on("GET", "/_ping")?.let { return Reply(200, "OK") }
    on("GET", "/containers/json")?.let { return Reply(200, listContainers(r)) }
    on("POST", "/containers/create")?.let { return createContainer(r) }
    on("POST", "/containers/prune")?.let { return pruneContainers() }
    on("GET", "/containers/([^/]+)/json")?.let { return Reply(200, inspect(container(it[0]))) }
    on("POST", "/containers/([^/]+)/start")?.let { return start(container(it[0])) }
    on("DELETE", "/containers/([^/]+)")?.let { return removeContainer(container(it[0]), r.flag("force")) }
    on("GET", "/images/json")?.let { return Reply(200, listImages(r)) }
    on("POST", "/images/create")?.let { return pull(ref(r.q("fromImage").orEmpty(), r.q("tag"))) }
    on("POST", "/images/prune")?.let { return pruneImages(r) }
    on("POST", "/build")?.let { return build(r) }
    on("GET", "/images/(.+)/json")?.let { return Reply(200, inspect(imageOrFail(it[0]))) }
    on("DELETE", "/images/(.+)")?.let { return removeImage(it[0], r.flag("force")) }
    on("GET", "/networks")?.let { return Reply(200, listNetworks(r)) }
    on("POST", "/networks/create")?.let { return createNetwork(r.json()) }
    on("POST", "/networks/prune")?.let { return pruneNetworks() }
    on("DELETE", "/networks/([^/]+)")?.let { return removeNetwork(network(it[0])) }
    on("GET", "/volumes")?.let { return Reply(200, obj("Volumes" to listVolumes(r), "Warnings" to emptyList<String>())) }
    on("POST", "/volumes/create")?.let { return Reply(201, inspect(createVolume(r.json()))) }
    on("POST", "/volumes/prune")?.let { return pruneVolumes() }
    on("DELETE", "/volumes/([^/]+)")?.let { return removeVolume(volume(it[0])) }
    return null
  }

  // --- containers

  private fun container(ref: String) = s.containers.firstOrNull { it.id == ref || it.name == ref.removePrefix("/") }
    ?: s.containers.singleOrNull { it.id.startsWith(ref) } ?: throw EngineError(404, "No such container: $ref")

  private fun Container.running() = state == "running" || state == "paused"
  private fun Container.volumes() = mounts.map { it.substringBefore(':') }.filter { !it.startsWith("/") }

  // Docker adds the time since the change, as in Up 5 minutes or Exited (0) 2 hours ago; this stub
  // gives the bare state.
  private fun Container.status() = when (state) {
    "running" -> "Up"
    "paused" -> "Up (Paused)"
    "exited" -> "Exited ($exitCode)"
    else -> state.replaceFirstChar { it.uppercase() }
  }

  private fun Container.mountsJson() = mounts.map {
    val (source, target) = it.split(':').let { p -> p[0] to p.getOrElse(1) { p[0] } }
    val volume = s.volumes.firstOrNull { v -> v.name == source }
    if (volume == null) obj("Type" to "bind", "Source" to source, "Destination" to target, "RW" to true)
    else obj("Type" to "volume", "Name" to source, "Source" to volume.mountpoint, "Destination" to target, "Driver" to volume.driver, "RW" to true)
  }

  private fun Container.networksJson() = networks.associateWith { n ->
    obj("NetworkID" to (s.networks.firstOrNull { it.name == n }?.id ?: ""), "EndpointID" to if (running()) id else "")
  }

  private fun listContainers(r: Req): List<JsonElement> {
    val all = r.flag("all") || "status" in r.filters
    // Command and Ports come out empty, and the name filter is a substring test. Docker gives the
    // command and the published ports, and matches names as a regular expression.
    return s.containers.sortedByDescending { it.created }.filter { c ->
      (all || c.running()) && r.labels(c.labels) && r.match("status") { it == c.state } &&
      r.match("name") { c.name.contains(it.removePrefix("/")) } && r.match("id") { c.id.startsWith(it) }
    }.map { c ->
      obj("Id" to c.id, "Names" to listOf("/${c.name}"), "Image" to c.image, "ImageID" to c.imageId, "Command" to "",
          "Created" to c.created, "State" to c.state, "Status" to c.status(), "Labels" to c.labels, "Ports" to emptyList<Any>(),
          "HostConfig" to obj("NetworkMode" to c.networks.first()), "NetworkSettings" to obj("Networks" to c.networksJson()),
          "Mounts" to c.mountsJson())
    }
  }

  // Path, Args, Env and Cmd are empty, and Pid is made from the id's hash, whereas Docker reports
  // the container's actual command and process.
  private fun inspect(c: Container) = obj(
    "Id" to c.id, "Created" to iso(c.created), "Path" to "", "Args" to emptyList<String>(), "Name" to "/${c.name}", "Image" to c.imageId,
    "State" to obj("Status" to c.state, "Running" to c.running(), "Paused" to (c.state == "paused"), "Restarting" to false,
                   "OOMKilled" to false, "Dead" to false, "Pid" to if (c.running()) Math.floorMod(c.id.hashCode(), 30000) + 1000 else 0,
                   "ExitCode" to c.exitCode, "Error" to "", "StartedAt" to iso(c.startedAt), "FinishedAt" to iso(c.finishedAt)),
    "RestartCount" to 0, "Driver" to "overlay2", "Platform" to "linux", "Mounts" to c.mountsJson(),
    "Config" to obj("Hostname" to short(c.id), "Image" to c.image, "Labels" to c.labels, "Env" to emptyList<String>(), "Cmd" to emptyList<String>()),
    "HostConfig" to obj("NetworkMode" to c.networks.first(), "Binds" to c.mounts),
    "NetworkSettings" to obj("Networks" to c.networksJson()),
  )

  private fun createContainer(r: Req): Reply {
    val body = r.json()
    val imageName = body.str("Image").orEmpty()
    val image = image(imageName) ?: throw EngineError(404, "No such image: ${ref(imageName)}")
    // Names are drawn from the eight adjectives and eight surnames below. Clashes, and numbered
    // names from the eleventh try on, therefore come far sooner than with Docker's much longer
    // lists.
    val name = r.q("name")?.removePrefix("/") ?: generateSequence(0) { it + 1 }.map { "${ADJECTIVES.random()}_${NAMES.random()}${if (it < 10) "" else it}" }.first { n -> s.containers.none { it.name == n } }
    s.containers.firstOrNull { it.name == name }?.let {
      throw EngineError(409, "Conflict. The container name \"/$name\" is already in use by container \"${it.id}\". You have to remove (or rename) that container to be able to reuse that name.")
    }
    val host = body["HostConfig"] as? JsonObject ?: JsonObject(emptyMap())
    // A container:<name> mode, which Docker accepts to share another container's network, gives
    // 404 here because no network has that name.
    val network = host.str("NetworkMode")?.takeIf { it.isNotEmpty() && it != "default" } ?: "bridge"
    if (s.networks.none { it.name == network || it.id == network }) throw EngineError(404, "network $network not found")
    val mounts = (host["Binds"] as? JsonArray).orEmpty().map { it.jsonPrimitive.content } +
      (host["Mounts"] as? JsonArray).orEmpty().map { it.jsonObject }.filter { it.str("Type") != "tmpfs" }.map { "${it.str("Source")}:${it.str("Target")}" }
    val container = Container(name = name, image = imageName, labels = body.labels(), mounts = mounts, networks = listOf(network))
    container.imageId = image.id
    container.volumes().filter { v -> s.volumes.none { it.name == v } }.forEach { s.volumes += Volume(it) }
    s.containers += container
    return Reply(201, obj("Id" to container.id, "Warnings" to emptyList<String>()))
  }

  // No process runs: the container only turns running and stays so, since no route here stops it.
  // Docker starts its command, and the container exits when that command ends.
  private fun start(c: Container): Reply {
    if (c.state == "running") return Reply(304)
    if (c.state == "paused") throw EngineError(409, "cannot start a paused container, try unpause instead")
    c.state = "running"; c.startedAt = now(); c.exitCode = 0
    return Reply(204)
  }

  private fun removeContainer(c: Container, force: Boolean): Reply {
    if (c.running() && !force) {
      throw EngineError(409, "cannot remove container \"/${c.name}\": container is ${c.state}: stop the container before removing or force remove")
    }
    s.containers -= c
    return Reply(204)
  }

  private fun pruneContainers(): Reply {
    val gone = s.containers.filter { !it.running() }
    s.containers -= gone.toSet()
    return Reply(200, obj("ContainersDeleted" to gone.map { it.id }, "SpaceReclaimed" to 0))
  }

  // --- images

  private fun image(ref: String): Image? {
    val id = ref.removePrefix("sha256:")
    return s.images.firstOrNull { ref(ref) in it.repoTags }
      ?: s.images.firstOrNull { it.id == ref || id.matches(Regex("[0-9a-f]+")) && it.id.removePrefix("sha256:").startsWith(id) }
  }

  private fun imageOrFail(ref: String) = image(ref) ?: throw EngineError(404, "No such image: $ref")
  private fun users(image: Image) = s.containers.filter { it.imageId == image.id }

  /** Gives [tag] to [image], taking it from the image that had it. */
  private fun tag(image: Image, tag: String) {
    s.images.forEach { it.repoTags.remove(tag) }
    image.repoTags += tag
  }

  private fun listImages(r: Req) = s.images.sortedByDescending { it.created }.filter { i ->
    r.match("dangling") { it.toBoolean() == i.repoTags.isEmpty() }
  }.map { i ->
    obj("Id" to i.id, "ParentId" to "", "RepoTags" to i.repoTags, "RepoDigests" to emptyList<String>(), "Created" to i.created,
        "Size" to i.size, "VirtualSize" to i.size, "SharedSize" to -1, "Labels" to emptyMap<String, String>(), "Containers" to users(i).size)
  }

  private fun inspect(i: Image) = obj(
    "Id" to i.id, "RepoTags" to i.repoTags, "RepoDigests" to emptyList<String>(), "Parent" to "", "Created" to iso(i.created),
    "Size" to i.size, "VirtualSize" to i.size, "Os" to "linux", "Architecture" to "amd64",
    "Config" to obj("Labels" to emptyMap<String, String>(), "Env" to emptyList<String>(), "Cmd" to emptyList<String>()),
    "RootFS" to obj("Type" to "layers", "Layers" to emptyList<String>()),
  )

  // Nothing is downloaded. Only names listed in pullable or confirmed by a loopback registry can
  // be pulled, and the image gets a new random id and a size made from the name's hash; Docker
  // fetches the layers from the registry.
  private fun pull(ref: String): Reply {
    val repo = ref.substringBeforeLast(':')
    val tag = ref.substringAfterLast(':')
    if (s.images.any { ref in it.repoTags }) {
      return Reply(200, listOf(obj("status" to "Pulling from $repo", "id" to tag), obj("status" to "Status: Image is up to date for $ref")), stream = true)
    }
    if (s.pullable.none { ref(it) == ref } && !inLoopbackRegistry(ref)) {
      throw EngineError(404, "pull access denied for $repo, repository does not exist or may require 'docker login'")
    }
    val image = Image(size = 1_000_000L + (ref.hashCode() and 0xffffff))
    s.images += image
    tag(image, ref)
    val layer = short(newId())
    return Reply(200, listOf(
      obj("status" to "Pulling from $repo", "id" to tag),
      obj("status" to "Pulling fs layer", "progressDetail" to obj(), "id" to layer),
      obj("status" to "Downloading", "progressDetail" to obj("current" to image.size / 2, "total" to image.size), "id" to layer),
      obj("status" to "Download complete", "progressDetail" to obj(), "id" to layer),
      obj("status" to "Pull complete", "progressDetail" to obj(), "id" to layer),
      obj("status" to "Digest: sha256:${newId()}"),
      obj("status" to "Status: Downloaded newer image for $ref"),
    ), stream = true)
  }

  private fun removeImage(ref: String, force: Boolean): Reply {
    val image = imageOrFail(ref)
    val tag = ref(ref).takeIf { it in image.repoTags }
    if (tag != null && image.repoTags.size > 1) {
      image.repoTags -= tag
      return Reply(200, listOf(obj("Untagged" to tag)))
    }
    val users = users(image)
    if (users.isNotEmpty() && !force) {
      throw EngineError(409, "conflict: unable to remove repository reference \"$ref\" (must force) - container ${short(users[0].id)} is using its referenced image ${short(image.id)}")
    }
    users.firstOrNull { it.running() }?.let {
      throw EngineError(409, "conflict: unable to delete ${short(image.id)} (cannot be forced) - image is being used by running container ${short(it.id)}")
    }
    s.images -= image
    return Reply(200, image.repoTags.map { obj("Untagged" to it) } + obj("Deleted" to image.id))
  }

  private fun pruneImages(r: Req): Reply {
    val danglingOnly = r.filters["dangling"]?.firstOrNull()?.toBoolean() ?: true
    val gone = s.images.filter { (!danglingOnly || it.repoTags.isEmpty()) && users(it).isEmpty() }
    s.images -= gone.toSet()
    return Reply(200, obj("ImagesDeleted" to gone.flatMap { i -> i.repoTags.map { obj("Untagged" to it) } + obj("Deleted" to i.id) },
                          "SpaceReclaimed" to gone.sumOf { it.size }))
  }

  /** Builds from the tar (or gzipped tar) context in the body: each Dockerfile instruction is a step. */
  private fun build(r: Req): Reply {
    val dockerfile = r.q("dockerfile")?.takeIf { it.isNotEmpty() } ?: "Dockerfile"
    val text = tarEntry(r.body, dockerfile) ?: throw EngineError(500, "Cannot locate specified Dockerfile: $dockerfile")
    val steps = text.replace(Regex("\\\\\\r?\\n"), " ").lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
    val out = mutableListOf<Any>()
    val stages = mutableSetOf("scratch")
    var size = 0L
    for ((i, step) in steps.withIndex()) {
      out += obj("stream" to "Step ${i + 1}/${steps.size} : $step\n")
      if (step.startsWith("FROM ", ignoreCase = true)) {
        val words = step.split(Regex("\\s+")).drop(1).filterNot { it.startsWith("--") }
        // A base image that is not already local ends the build here with pull access denied,
        // where Docker would pull it first.
        if (words[0] !in stages) {
          val base = image(words[0]) ?: return Reply(200, out + obj(
            "errorDetail" to obj("message" to "pull access denied for ${words[0]}, repository does not exist or may require 'docker login'"),
            "error" to "pull access denied for ${words[0]}, repository does not exist or may require 'docker login'"), stream = true)
          size = base.size
          out += obj("stream" to " ---> ${short(base.id)}\n")
        }
        if (words.getOrNull(1).equals("AS", ignoreCase = true)) words.getOrNull(2)?.let { stages += it }
      }
      else {
        // No instruction is run: each step other than FROM adds 1000 bytes, and only a RUN sleep N
        // step takes time, while Docker runs every instruction.
        size += 1000
        // A step that sleeps takes its time while the output streams.
        Regex("RUN\\s+sleep\\s+(\\d+)", RegexOption.IGNORE_CASE).matchEntire(step)?.let { out += Duration.ofSeconds(it.groupValues[1].toLong()) }
        out += obj("stream" to " ---> Running in ${short(newId())}\n")
        out += obj("stream" to " ---> ${short(newId())}\n")
      }
    }
    val image = Image(size = size)
    val tags = r.query["t"].orEmpty().filter { it.isNotEmpty() }.map { ref(it) }
    // The image is recorded when the stream gets past the last step: a build stopped before has none.
    out += Runnable { s.images += image; tags.forEach { tag(image, it) } }
    out += obj("aux" to obj("ID" to image.id))
    out += obj("stream" to "Successfully built ${short(image.id)}\n")
    tags.forEach { out += obj("stream" to "Successfully tagged $it\n") }
    return Reply(200, out, stream = true)
  }

  // --- networks

  private fun network(ref: String) = s.networks.firstOrNull { it.id == ref || it.name == ref }
    ?: s.networks.singleOrNull { it.id.startsWith(ref) } ?: throw EngineError(404, "network $ref not found")

  private fun attached(n: Network) = s.containers.filter { it.running() && n.name in it.networks }

  private fun listNetworks(r: Req) = s.networks.filter { n ->
    r.labels(n.labels) && r.match("name") { n.name.contains(it) } && r.match("id") { n.id.startsWith(it) } && r.match("driver") { it == n.driver }
  }.map(::inspect)

  // IPAM Config is empty here, where Docker lists the subnet and gateway it assigned to a bridge
  // network.
  private fun inspect(n: Network) = obj(
    "Name" to n.name, "Id" to n.id, "Created" to iso(n.created), "Scope" to "local", "Driver" to n.driver, "EnableIPv6" to false,
    "IPAM" to obj("Driver" to "default", "Options" to obj(), "Config" to emptyList<Any>()),
    "Internal" to false, "Attachable" to false, "Ingress" to false, "Options" to obj(), "Labels" to n.labels,
    "Containers" to attached(n).associate { it.id to obj("Name" to it.name, "EndpointID" to it.id) },
  )

  private fun createNetwork(body: JsonObject): Reply {
    val name = body.str("Name").orEmpty()
    if (s.networks.any { it.name == name }) throw EngineError(409, "network with name $name already exists")
    val network = Network(name = name, driver = body.str("Driver")?.takeIf { it.isNotEmpty() } ?: "bridge", labels = body.labels())
    s.networks += network
    return Reply(201, obj("Id" to network.id, "Warning" to ""))
  }

  private fun removeNetwork(n: Network): Reply {
    if (PREDEFINED.any { it.first == n.name }) throw EngineError(403, "${n.name} is a pre-defined network and cannot be removed")
    if (attached(n).isNotEmpty()) throw EngineError(403, "error while removing network: network ${n.name} id ${n.id} has active endpoints")
    s.networks -= n
    return Reply(204)
  }

  private fun pruneNetworks(): Reply {
    val gone = s.networks.filter { n -> PREDEFINED.none { it.first == n.name } && attached(n).isEmpty() }
    s.networks -= gone.toSet()
    return Reply(200, obj("NetworksDeleted" to gone.map { it.name }))
  }

  // --- volumes

  private fun volume(name: String) = s.volumes.firstOrNull { it.name == name } ?: throw EngineError(404, "get $name: no such volume")
  private fun users(v: Volume) = s.containers.filter { v.name in it.volumes() }

  private fun listVolumes(r: Req) = s.volumes.filter { v ->
    r.labels(v.labels) && r.match("name") { v.name.contains(it) } && r.match("dangling") { it.toBoolean() == users(v).isEmpty() }
  }.map(::inspect)

  private fun inspect(v: Volume) = obj(
    "Name" to v.name, "Driver" to v.driver, "Mountpoint" to v.mountpoint, "Labels" to v.labels, "Scope" to "local",
    "Options" to obj(), "CreatedAt" to iso(v.created),
  )

  private fun createVolume(body: JsonObject): Volume {
    val name = body.str("Name")?.takeIf { it.isNotEmpty() } ?: newId()
    return s.volumes.firstOrNull { it.name == name }
      ?: Volume(name, body.str("Driver")?.takeIf { it.isNotEmpty() } ?: "local", labels = body.labels()).also { s.volumes += it }
  }

  private fun removeVolume(v: Volume): Reply {
    val users = users(v)
    if (users.isNotEmpty()) throw EngineError(409, "remove ${v.name}: volume is in use - [${users.joinToString(", ") { it.id }}]")
    s.volumes -= v
    return Reply(204)
  }

  // Every volume with no container is pruned here, while Docker, at the API version this stub
  // announces, prunes only anonymous volumes unless the all filter is true.
  private fun pruneVolumes(): Reply {
    val gone = s.volumes.filter { users(it).isEmpty() }
    s.volumes -= gone.toSet()
    return Reply(200, obj("VolumesDeleted" to gone.map { it.name }, "SpaceReclaimed" to 0))
  }
}

private val ADJECTIVES = listOf("brave", "calm", "eager", "gentle", "happy", "jolly", "keen", "quiet")
private val NAMES = listOf("curie", "darwin", "euler", "hopper", "lovelace", "newton", "noether", "turing")

/** The file named [name] in a tar archive, gzipped or not. */
private fun tarEntry(body: ByteArray, name: String): String? {
  // Only plain and gzipped tar are read; Docker also accepts bzip2 and xz build contexts.
  val data = if (body.size > 2 && body[0] == 0x1f.toByte() && body[1] == 0x8b.toByte()) GZIPInputStream(body.inputStream()).readAllBytes() else body
  var pos = 0
  while (pos + 512 <= data.size && data[pos] != 0.toByte()) {
    fun field(offset: Int, length: Int) = String(data, pos + offset, length, Charsets.ISO_8859_1).substringBefore('\u0000').trim()
    val size = field(124, 12).ifEmpty { "0" }.toInt(8)
    val entry = listOf(field(345, 155), field(0, 100)).filter { it.isNotEmpty() }.joinToString("/")
    if (entry.removePrefix("./") == name.removePrefix("./")) return String(data, pos + 512, size)
    pos += 512 + (size + 511) / 512 * 512
  }
  return null
}

/** A name whose registry part is a loopback address is pullable when that registry has its manifest. */
private fun inLoopbackRegistry(ref: String): Boolean {
  val registry = ref.substringBefore('/')
  if ('/' !in ref || !(registry.startsWith("127.") || registry.startsWith("localhost"))) return false
  val url = java.net.URI("http://$registry/v2/${ref.substringAfter('/').substringBeforeLast(':')}/manifests/${ref.substringAfterLast(':')}").toURL()
  return runCatching { (url.openConnection() as java.net.HttpURLConnection).run { requestMethod = "HEAD"; connectTimeout = 2000; readTimeout = 2000; responseCode == 200 } }
    .getOrDefault(false)
}

/** Starts the engine on 127.0.0.1:[port] (0 = a free port) over the state in the JSON file [state]. */
fun start(port: Int, state: Path): HttpServer {
  // The JSON file is read once and never written, so changes live in memory and end with the
  // process, while Docker keeps its state on disk.
  val engine = Engine(json.decodeFromString<EngineState>(Files.readString(state)))
  return HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
    createContext("/") { engine.handle(it) }
    executor = Executors.newVirtualThreadPerTaskExecutor()
    start()
  }
}

/** `main(port, state.json)`: serves until the process ends. */
fun main(args: Array<String>) {
  val server = start(args[0].toInt(), Path.of(args[1]))
  println("DOCKER_HOST=tcp://127.0.0.1:${server.address.port}")
}
