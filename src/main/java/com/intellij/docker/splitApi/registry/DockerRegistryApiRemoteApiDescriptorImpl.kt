/*
 * Describes the remote interface DockerRegistryApi to the fleet RPC layer so its methods can be
 * invoked across a process boundary. getSignature tells the transport, for each method name, which
 * named parameters to serialize and what kind of result to expect. call takes the decoded
 * arguments on the serving side and forwards them to a real implementation. clientStub builds the
 * calling side around a proxy function. getSignature and call key on the same method-name strings
 * and the same argument order, so adding, renaming or reordering a method means updating both
 * tables together.
 */
package com.intellij.docker.splitApi.registry

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.platform.project.ProjectId
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.serializer
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object DockerRegistryApiRemoteApiDescriptorImpl : RemoteApiDescriptor<DockerRegistryApi> {
  /**
   * The fully qualified name of DockerRegistryApi, which identifies this interface to the RPC
   * layer; the same text appears in both error messages for unknown methods.
   */
  override val apiFqn: String get() = "com.intellij.docker.splitApi.registry.DockerRegistryApi"

  /**
   * Returns each parameter's name and kotlinx serializer in call order, plus the result kind.
   * Command-style methods return Unit, queries return lists of DTOs, and the two panel-id lookups
   * return a nullable ComponentDirectTransferId. The two parameterless stream methods use
   * RemoteKind.Flow. An unknown name throws IllegalStateException through error. For example,
   * "getDockerTags" yields three String parameters named id, namespaceId and repoId, and a
   * List<DockerRegistryTagDto> result.
   */
  override fun getSignature(methodName: String): RpcSignature =
    when (methodName) {
      "pullActionPerformed" -> RpcSignature("pullActionPerformed", arrayOf(ParameterDescriptor("projectId", RemoteKind.Data(serializer<ProjectId>())), ParameterDescriptor("nodeId", RemoteKind.Data(serializer<String>())), ParameterDescriptor("registryId", RemoteKind.Data(serializer<String>()))), RemoteKind.Data(serializer<Unit>()))
      "getDockerNamespaces" -> RpcSignature("getDockerNamespaces", arrayOf(ParameterDescriptor("id", RemoteKind.Data(serializer<String>()))), RemoteKind.Data(ListSerializer(serializer<DockerRegistryNamespaceDto>())))
      "addRegistry" -> RpcSignature("addRegistry", arrayOf(ParameterDescriptor("projectId", RemoteKind.Data(serializer<ProjectId>()))), RemoteKind.Data(serializer<Unit>()))
      "getDockerTags" -> RpcSignature("getDockerTags", arrayOf(ParameterDescriptor("id", RemoteKind.Data(serializer<String>())), ParameterDescriptor("namespaceId", RemoteKind.Data(serializer<String>())), ParameterDescriptor("repoId", RemoteKind.Data(serializer<String>()))), RemoteKind.Data(ListSerializer(serializer<DockerRegistryTagDto>())))
      "getDockerRegistryFlow" -> RpcSignature("getDockerRegistryFlow", arrayOf(), RemoteKind.Flow(RemoteKind.Data(serializer<DockerRegistryEventDto>()), false))
      "getDockerServerCountFlow" -> RpcSignature("getDockerServerCountFlow", arrayOf(), RemoteKind.Flow(RemoteKind.Data(serializer<Int>()), false))
      "removeRegistries" -> RpcSignature("removeRegistries", arrayOf(ParameterDescriptor("ids", RemoteKind.Data(ListSerializer(serializer<String>())))), RemoteKind.Data(serializer<Unit>()))
      "getRepositoryNodePanelId" -> RpcSignature("getRepositoryNodePanelId", arrayOf(ParameterDescriptor("registryId", RemoteKind.Data(serializer<String>())), ParameterDescriptor("repoId", RemoteKind.Data(serializer<String>()))), RemoteKind.Data(serializer<ComponentDirectTransferId>().nullable))
      "getTagNodePanelId" -> RpcSignature("getTagNodePanelId", arrayOf(ParameterDescriptor("registryId", RemoteKind.Data(serializer<String>())), ParameterDescriptor("tagId", RemoteKind.Data(serializer<String>()))), RemoteKind.Data(serializer<ComponentDirectTransferId>().nullable))
      "refreshRegistry" -> RpcSignature("refreshRegistry", arrayOf(ParameterDescriptor("id", RemoteKind.Data(serializer<String>())), ParameterDescriptor("projectId", RemoteKind.Data(serializer<ProjectId>()))), RemoteKind.Data(serializer<Unit>()))
      "editRegistry" -> RpcSignature("editRegistry", arrayOf(ParameterDescriptor("projectId", RemoteKind.Data(serializer<ProjectId>())), ParameterDescriptor("registryId", RemoteKind.Data(serializer<String>()))), RemoteKind.Data(serializer<Unit>()))
      "removeRegistry" -> RpcSignature("removeRegistry", arrayOf(ParameterDescriptor("id", RemoteKind.Data(serializer<String>()))), RemoteKind.Data(serializer<Unit>()))
      "getDockerRepositories" -> RpcSignature("getDockerRepositories", arrayOf(ParameterDescriptor("id", RemoteKind.Data(serializer<String>())), ParameterDescriptor("namespaceId", RemoteKind.Data(serializer<String>()))), RemoteKind.Data(ListSerializer(serializer<DockerRegistryRepositoryDto>())))
      else -> error("com.intellij.docker.splitApi.registry.DockerRegistryApi does not have method $methodName")
    }

  /**
   * Dispatches by name to impl and reads args by position, so the array order must match the
   * parameter order in getSignature. For "refreshRegistry", args[0] is the registry id String and
   * args[1] the ProjectId, the reverse of "editRegistry". A wrong type fails with
   * ClassCastException, except the List<String> cast for "removeRegistries", which is unchecked
   * because of erasure, hence the suppression. For the Flow methods, the flow object itself is
   * returned and is not collected here.
   */
  @Suppress("UNCHECKED_CAST")
  override suspend fun call(impl: DockerRegistryApi, methodName: String, args: Array<Any?>): Any? =
    when (methodName) {
      "pullActionPerformed" -> impl.pullActionPerformed(args[0] as ProjectId, args[1] as String, args[2] as String)
      "getDockerNamespaces" -> impl.getDockerNamespaces(args[0] as String)
      "addRegistry" -> impl.addRegistry(args[0] as ProjectId)
      "getDockerTags" -> impl.getDockerTags(args[0] as String, args[1] as String, args[2] as String)
      "getDockerRegistryFlow" -> impl.getDockerRegistryFlow()
      "getDockerServerCountFlow" -> impl.getDockerServerCountFlow()
      "removeRegistries" -> impl.removeRegistries(args[0] as List<String>)
      "getRepositoryNodePanelId" -> impl.getRepositoryNodePanelId(args[0] as String, args[1] as String)
      "getTagNodePanelId" -> impl.getTagNodePanelId(args[0] as String, args[1] as String)
      "refreshRegistry" -> impl.refreshRegistry(args[0] as String, args[1] as ProjectId)
      "editRegistry" -> impl.editRegistry(args[0] as ProjectId, args[1] as String)
      "removeRegistry" -> impl.removeRegistry(args[0] as String)
      "getDockerRepositories" -> impl.getDockerRepositories(args[0] as String, args[1] as String)
      else -> error("com.intellij.docker.splitApi.registry.DockerRegistryApi does not have method $methodName")
    }

  /**
   * Builds the caller-side DockerRegistryApi by handing the proxy, which takes a method name and
   * an argument array, to DockerRegistryApiClientStub.
   */
  override fun clientStub(proxy: suspend (methodName: String, args: Array<Any?>) -> Any?): DockerRegistryApi =
    DockerRegistryApiClientStub(proxy)
}
