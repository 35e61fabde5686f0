package com.intellij.docker.registry

import com.intellij.docker.splitApi.registry.DockerRegistryDto
import com.intellij.docker.splitApi.registry.DockerRegistryEventDto
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.platform.project.ProjectId
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.annotations.ApiStatus

/**
 * The backend's Docker registries (a name, an address and a user), their events, and what they hold,
 * read over the Registry HTTP API v2. The ids of the nodes below a registry are paths under its id:
 * `registryId/namespace`, `registryId/repository` and `registryId/repository:tag`.
 */
@Service
@ApiStatus.Internal
class DockerRegistryManager {
  val registries: MutableList<DockerRegistryDto> = CopyOnWriteArrayList()
  private val events = MutableSharedFlow<DockerRegistryEventDto>(extraBufferCapacity = 64)
  private val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()

  /** The known registries first, then every change. */
  fun registryFlow(): Flow<DockerRegistryEventDto> =
    events.onSubscription { registries.forEach { emit(DockerRegistryEventDto.RegistryAdded(it)) } }

  fun findRegistry(id: String): DockerRegistryDto? = registries.firstOrNull { it.id == id }

  fun addRegistry(name: String, address: String, username: String): DockerRegistryDto =
    DockerRegistryDto(UUID.randomUUID().toString(), name, address, username).also {
      registries += it
      events.tryEmit(DockerRegistryEventDto.RegistryAdded(it))
    }

  /** Changes the registry in place; the frontend then reloads what it shows below it. */
  fun changeRegistry(id: String, name: String, address: String, username: String, projectId: ProjectId) {
    val index = registries.indexOfFirst { it.id == id }
    if (index == -1) return
    registries[index] = registries[index].copy(name = name, address = address, username = username)
    refreshRegistry(id, projectId)
  }

  fun refreshRegistry(id: String, projectId: ProjectId) {
    val registry = findRegistry(id) ?: return
    events.tryEmit(DockerRegistryEventDto.RegistryRefreshed(id, registry, projectId))
  }

  fun removeRegistry(id: String) {
    val registry = findRegistry(id) ?: return
    registries -= registry
    events.tryEmit(DockerRegistryEventDto.RegistryRemoved(registry))
  }

  /** The repositories of the registry's catalog. */
  fun repositories(registry: DockerRegistryDto): List<String> =
    (get(registry, "/v2/_catalog")["repositories"] as? JsonArray).orEmpty().map { it.jsonPrimitive.content }

  fun tags(registry: DockerRegistryDto, repository: String): List<String> =
    (get(registry, "/v2/$repository/tags/list")["tags"] as? JsonArray).orEmpty().map { it.jsonPrimitive.content }

  private fun get(registry: DockerRegistryDto, path: String): JsonObject {
    val request = HttpRequest.newBuilder(URI(baseUrl(registry) + path)).timeout(Duration.ofSeconds(10)).build()
    val response = http.send(request, HttpResponse.BodyHandlers.ofString())
    if (response.statusCode() != 200) throw IOException("${registry.address}$path: HTTP ${response.statusCode()}")
    return Json.parseToJsonElement(response.body()).jsonObject
  }

  companion object {
    fun getInstance(): DockerRegistryManager = service()

    /** The namespace of a repository: its path before the name, `library` for a top-level one. */
    fun namespaceOf(repository: String): String = repository.substringBeforeLast('/', "library")

    /** An address without a scheme is https, but plain http for a loopback registry, as Docker allows it. */
    fun baseUrl(registry: DockerRegistryDto): String {
      val address = registry.address.trimEnd('/')
      if ("://" in address) return address
      val host = address.substringBefore('/').substringBeforeLast(':')
      return (if (host == "localhost" || host.startsWith("127.")) "http://" else "https://") + address
    }

    /** The image name of a repository of the registry, as an engine pulls it. */
    fun imageName(registry: DockerRegistryDto, repository: String): String =
      registry.address.substringAfter("://").trimEnd('/') + "/" + repository
  }
}
