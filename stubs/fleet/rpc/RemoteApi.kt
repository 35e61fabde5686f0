// Stand-in for the IDE platform's RPC layer: the frontend and the backend run in one process, so a
// call goes straight from a descriptor's client stub to its `call`.
package fleet.rpc

import kotlinx.serialization.KSerializer

/** A remote API; [Metadata] is not used in one process. */
interface RemoteApi<Metadata>

/** Marks an interface as a remote API with a generated descriptor. */
@Target(AnnotationTarget.CLASS)
annotation class Rpc

/** Describes one remote API: its name, its methods, the server-side dispatch and the client stub. */
interface RemoteApiDescriptor<T : RemoteApi<*>> {
  val apiFqn: String

  fun getSignature(methodName: String): RpcSignature

  suspend fun call(impl: T, methodName: String, args: Array<Any?>): Any?

  fun clientStub(proxy: suspend (methodName: String, args: Array<Any?>) -> Any?): T
}

class RpcSignature(val methodName: String, val parameters: Array<ParameterDescriptor>, val returns: RemoteKind)

class ParameterDescriptor(val name: String, val kind: RemoteKind)

sealed interface RemoteKind {
  class Data<T>(val serializer: KSerializer<T>) : RemoteKind

  class Flow(val elementKind: RemoteKind, val nullable: Boolean) : RemoteKind
}

/** The descriptor of [T]: the object named as the interface plus `RemoteApiDescriptorImpl`. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : RemoteApi<*>> remoteApiDescriptor(): RemoteApiDescriptor<T> =
  Class.forName(T::class.java.name + "RemoteApiDescriptorImpl").getField("INSTANCE").get(null) as RemoteApiDescriptor<T>
