// Stand-in for the IDE platform: the key of a secret in the password safe.
package com.intellij.credentialStore

data class CredentialAttributes(val serviceName: String)
