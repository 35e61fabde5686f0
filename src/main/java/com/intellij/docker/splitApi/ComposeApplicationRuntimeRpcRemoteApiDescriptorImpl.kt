/*
 * Describes ComposeApplicationRuntimeRpc to the RPC layer. It names the interface, gives each
 * method's parameter and result serializers, dispatches incoming calls to an implementation, and
 * builds the client stub. The method-name strings here, in getSignature, in call and in the stub
 * must all match, and the argument order must follow the signature.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature
import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function3
import kotlinx.serialization.builtins.serializer
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object ComposeApplicationRuntimeRpcRemoteApiDescriptorImpl : RemoteApiDescriptor<ComposeApplicationRuntimeRpc> {
  override val apiFqn: String
    get() = "com.intellij.docker.splitApi.ComposeApplicationRuntimeRpc"

  /**
   * Only startAllServices is known here; any other name throws IllegalStateException through
   * error.
   */
  override fun getSignature(methodName: String): RpcSignature = when (methodName) {
    "startAllServices" -> RpcSignature("startAllServices",
                                       arrayOf(ParameterDescriptor("runtimeId",
                                                                   RemoteKind.Data(String.serializer())),
                                               ParameterDescriptor("projectId",
                                                                   RemoteKind.Data(ProjectId.serializer()))),
                                       RemoteKind.Data(Unit.serializer()))

    else -> error("com.intellij.docker.splitApi.ComposeApplicationRuntimeRpc does not have method $methodName")
  }

  /**
   * Arguments are cast in signature order, so args[0] must be the runtime id String and args[1]
   * the ProjectId.
   */
  override suspend fun call(impl: ComposeApplicationRuntimeRpc, methodName: String, args: Array<Any?>): Any? = when (methodName) {
    "startAllServices" -> impl.startAllServices(args[0] as String, args[1] as ProjectId)

    else -> error("com.intellij.docker.splitApi.ComposeApplicationRuntimeRpc does not have method $methodName")
  }

  /**
   * On the JVM a two-argument suspend lambda is a Function3 whose last argument is the
   * continuation, so this cast matches the stub's handler type.
   */
  @Suppress("UNCHECKED_CAST")
  override fun clientStub(proxy: suspend (String, Array<Any?>) -> Any?): ComposeApplicationRuntimeRpc = ComposeApplicationRuntimeRpcClientStub(proxy as Function3<String, Array<Any?>, Continuation<Any?>?, Any?>)
}
