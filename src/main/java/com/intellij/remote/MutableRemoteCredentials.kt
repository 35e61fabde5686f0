package com.intellij.remote

/**
 * The address and credentials of a remote host, as the SSH forms edit them. The port is kept as text, and a
 * secret is only stored beyond the current run when its store flag is set.
 */
interface MutableRemoteCredentials {
  var host: String
  var literalPort: String
  var userName: String
  var authType: AuthType
  var password: String?
  var isStorePassword: Boolean
  var privateKeyFile: String
  var passphrase: String?
  var isStorePassphrase: Boolean
  var connectionConfigPatch: SshConnectionConfigPatch?
}
