/*
 * Top-level helpers for the Docker plugin: PSI reference lookup, registry credentials, WSL
 * distribution lookup, finding run configurations, starting the debugger, process exit and
 * teardown, virtual file pointers, bridging futures and coroutines, and logging failed results.
 * The helpers share no state with each other. Several rely on application services fetched through
 * getInstance, such as the plugin disposable, the main coroutine scope holder and the EDT
 * executor. Threading matters: findComposeService expects the caller to hold a read lock,
 * toVirtualFilePointer takes one itself, and the debugger start and the EDT future helpers move
 * work onto the UI thread.
 */
package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.DockerPluginDisposable
import com.intellij.docker.agent.impl.DockerResult
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.compose.ComposeNavigatableHelper
import com.intellij.docker.debug.DockerDebugConnector
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerRuntimeWrapper
import com.intellij.execution.ExecutionException
import com.intellij.execution.RunManager
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.WslDistributionManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.openapi.vfs.pointers.VirtualFilePointerListener
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.PsiReferenceUtil
import com.intellij.psi.util.parents
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionDataNotAvailableException
import com.intellij.util.concurrency.EdtExecutorService
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.io.awaitExit
import com.intellij.util.io.await
import com.intellij.util.io.blockingDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

/**
 * Walks up at most limit ancestors and stops at the first injection host, then returns the first
 * of that host's references that PsiReferenceUtil resolves to T. For example, with limit 3 and
 * withSelf true, it checks the element, its parent and its grandparent. It returns null if no host
 * lies within the limit or none of the host's references match.
 */
inline fun <reified T : PsiReference> PsiElement.traverseUpUntilReference(withSelf: Boolean = true, limit: Int = 3): T? {
  return parents(withSelf)
    .take(limit)
    .firstOrNull { it is PsiLanguageInjectionHost }
    ?.references
    ?.firstNotNullOfOrNull {
      PsiReferenceUtil.findReferenceOfClass(it, T::class.java)
    }
}

fun DockerRegistryConfiguration.userdata(): DockerRegistry.Userdata {
  // A null passwordSafe becomes an empty string, so Userdata always gets a non-null password.
  return DockerRegistry.Userdata(username, passwordSafe ?: "")
}

/**
 * Returns null instead of forcing initialization, so reading this property never runs the lazy
 * initializer.
 */
val <T> Lazy<T>.valueIfInitialized: T?
  get() {
    return if (this.isInitialized()) {
      this.value
    }
    else {
      null
    }
  }

/**
 * Only configurations from the WSL configurator resolve to a distribution, and any other
 * configurator id yields null. For the WSL configurator, a missing distribution key in
 * contributedData throws IllegalStateException through error instead of returning null.
 */
val DockerCloudConfiguration.wslDistribution: WSLDistribution?
  get() =
    when (customConfiguratorId) {
      "DockerWslConnectionConfigurator" -> {
        val wslKey = contributedData?.get("DockerWslConnectionConfigurator.distribution") as String?
                     ?: error("Cannot find WSL distribution key")
        WslDistributionManager.getInstance().getOrCreateDistributionByMsId(wslKey)
      }
      else -> null
    }

/**
 * Searches every file and keeps the match from the last file, in the set's iteration order, that
 * defines the service. So later files win when several define the same name, and the result is
 * null when none does. The annotation generates no assertion, so a missing read lock is not
 * checked at runtime.
 */
@RequiresReadLock(generateAssertion = false)
fun ComposeNavigatableHelper.findComposeService(project: Project,
                                                serviceName: String,
                                                files: Set<File>
): PsiElement? {
  return files.mapNotNull { file -> findComposeService(project, file, serviceName) }
    .lastOrNull()
}

/**
 * Reads every settings entry of the Docker run configuration type and keeps only those that
 * wrapIfDocker turns into a wrapper.
 */
fun getDockerRunConfigs(project: Project): List<DockerRunConfig.Wrapper> {
  val dockerRunSettings = RunManager.getInstance(project).getConfigurationSettingsList(DockerCloudType.getRunConfigurationType())
  return dockerRunSettings.mapNotNull { DockerRunConfig.Wrapper.wrapIfDocker(it) }
}

/**
 * Does nothing unless this task is a DeploymentTaskImpl whose debug connector is a
 * DockerDebugConnector. Connection data is fetched on the calling thread, and the session is
 * started later on the EDT through invokeLater. A failure in either stage is logged as an error
 * and not rethrown, so deployment continues without a debugger.
 */
internal fun DeploymentTask<DockerDeploymentConfiguration>.startDebuggerIfPossible(runtime: DockerRuntimeBase) {
  val debugConnector = (this as? DeploymentTaskImpl<*>)?.debugConnector as? DockerDebugConnector ?: return
  try {
    val debugInfo = debugConnector.getConnectionData(DockerRuntimeWrapper(runtime))
    ApplicationManager.getApplication().invokeLater {
      try {
        debugConnector.launcher.startDebugSession(
          debugInfo,
          (this as DeploymentTaskImpl<*>).executionEnvironment,
          runtime.context.server
        )
      }
      catch (e: ExecutionException) {
        logger<DeploymentTaskImpl<*>>().error(e)
      }
    }
  }
  catch (e: DebugConnectionDataNotAvailableException) {
    logger<DeploymentTaskImpl<*>>().error(e)
  }
}

@ApiStatus.Internal
fun Process.asyncOnExit(scope: CoroutineScope, commandLineString: String, block: suspend (Int) -> Unit) {
  scope.launch(blockingDispatcher + CoroutineName("Await process exit: $this, $commandLineString")) {
    block(this@asyncOnExit.awaitExit())
  }
}

/**
 * A null receiver becomes an empty string before trimming, so the result is never null.
 */
fun String?.safeTrim() = this.orEmpty().trim()

@JvmOverloads
fun String.toVirtualFilePointer(isUrl: Boolean = true,
                                disposer: Disposable = DockerPluginDisposable.getInstance(),
                                beforeChange: (VirtualFilePointer) -> Unit = {},
                                afterChange: (VirtualFilePointer) -> Unit = {}): VirtualFilePointer? {
  // When isUrl is true the receiver is read as a VFS URL and converted to a path; otherwise it is
  // used as a path unchanged.
  val path = if (isUrl) VfsUtilCore.urlToPath(this) else this
  // Returns null when the local file system cannot find the path, so no pointer is created for it.
  val virtualFile = LocalFileSystem.getInstance().findFileByPath(path) ?: return null
  // The pointer is created inside a blocking read action and stays registered until disposer is
  // disposed, which by default is the plugin-wide disposable. The listener passes each affected
  // pointer to beforeChange and afterChange.
  return runReadActionBlocking {
    VirtualFilePointerManager.getInstance().create(virtualFile,
                                                   disposer,
                                                   object : VirtualFilePointerListener {
                                                     override fun beforeValidityChanged(pointers: Array<VirtualFilePointer>) {
                                                       pointers.forEach(beforeChange)
                                                     }

                                                     override fun validityChanged(pointers: Array<VirtualFilePointer>) {
                                                       pointers.forEach(afterChange)
                                                     }
                                                   })
  }
}

/**
 * A [Future.await] that always runs in [Dispatchers.IO].
 *
 * After the [await], the [CoroutineScope] will switch back to the thread it was launched from.
 */
suspend fun <T> Future<T>.awaitOnIO(): T {
  return withContext(Dispatchers.IO) {
    this@awaitOnIO.await()
  }
}

/**
 * Gets result if available.
 * Otherwise, logs the corresponding message with the logger and returns `null`.
 * @param logger the logger to log the message if any.
 * @param asError whether to log the message as an ERROR, if the result is not available.
 * Otherwise, the message is logged as a WARNING.
 */
fun <T> DockerResult<T>.getOrNullAndLogException(logger: Logger, asError: Boolean = false): T? {
  return onFailure {
    if (asError) logger.error(it) else logger.warn(it)
  }
    .getOrNull()
}

/**
 * Works like getOrNullAndLogException, but a failure, or a success that holds null, yields an
 * empty array. T is reified because emptyArray needs the element type.
 */
inline fun <reified T> DockerResult<Array<T>>.getOrEmptyArrayAndLogException(logger: Logger,
                                                                             asError: Boolean = false): Array<T> {
  return onFailure {
    if (asError) logger.error(it) else logger.warn(it)
  }
           .getOrNull()
         ?: emptyArray()
}

/**
 * Once this future completes normally, apply runs on the EDT through the EDT executor service. If
 * it completes exceptionally, the exception propagates and apply is never called.
 */
fun <T, R> CompletableFuture<T>.thenApplyAsyncOnEdt(apply: (T) -> R): CompletableFuture<R> = thenApplyAsync(apply,
                                                                                                            EdtExecutorService.getInstance())

/**
 * Turns an exceptional completion into a value by running block on the EDT. A normal result passes
 * through unchanged.
 */
fun <T> CompletableFuture<T>.exceptionallyAsyncOnEdt(block: (Throwable) -> T): CompletableFuture<T> = exceptionallyAsync(block,
                                                                                                                         EdtExecutorService.getInstance())

/**
 * Whether the String can be used as a Windows path.
 */
fun isWindowsPath(path: String): Boolean =
  OSAgnosticPathUtil.isAbsoluteDosPath(path) || (path.length == 2 && OSAgnosticPathUtil.startsWithWindowsDrive(path))

/**
 * For example, "abc" with prefix "ab" gives "c". A missing prefix yields null rather than the
 * original string, and an empty prefix returns the whole string.
 */
fun String.substringAfterPrefix(prefix: String): String? =
  if (this.startsWith(prefix)) this.substring(prefix.length) else null

/**
 * The pipe is tied to the plugin's main coroutine scope taken from DockerMainCoroutineScopeHolder.
 */
fun makeTerminalPipeWithTty(): DockerTerminalPipe.WithTty =
  DockerTerminalPipe.WithTty(DockerMainCoroutineScopeHolder.getInstance().scope)

/**
 * Wraps an already running process in a KillableProcessHandler so it can use that handler's
 * termination logic. destroyProcess requests the kill first, and startNotify then starts the
 * handler's monitoring of the process, which it needs in order to observe and report the
 * termination.
 */
fun Process.destroyProcess(commandLineString: String, charset: Charset) {
  val handler = KillableProcessHandler(this, commandLineString, charset)
  handler.destroyProcess()
  handler.startNotify()
}
