package com.intellij.remote

/**
 * How an SSH connection signs in: with the user's password, or with a private key file (and its passphrase).
 */
enum class AuthType {
  PASSWORD,
  KEY_PAIR,
}
