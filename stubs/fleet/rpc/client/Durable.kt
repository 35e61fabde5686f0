// Stand-in for the IDE platform's RPC layer: in one process no connection drops, so a durable call
// runs its block once.
package fleet.rpc.client

suspend fun <T> durable(body: suspend () -> T): T = body()
