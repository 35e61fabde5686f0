/*
 * Builds the UI DSL panel for OpenSshCredentialsCompatibilityForm: host, port and user name, the auth type, then the
 * password or the key file with its passphrase, and Test Connection. The state lives in PropertyGraph properties
 * that the form resets from and applies to its item. A secret that the item already holds is shown as saved, with a
 * button that clears it for a new one.
 */
package com.intellij.ssh.ui.unified

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.ui.DialogPanel
import com.intellij.remote.AuthType
import com.intellij.ssh.SshBundle.message
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JTextField
import org.jetbrains.annotations.Nls

internal class OpenSshCredentialsCompatibilityFormHolder(form: OpenSshCredentialsCompatibilityForm) {
  val graph: PropertyGraph = PropertyGraph()
  val host: GraphProperty<String> = graph.property("")
  val port: GraphProperty<String> = graph.property("")
  val userName: GraphProperty<String> = graph.property("")
  val keyPath: GraphProperty<String> = graph.property("")
  val authType: GraphProperty<AuthType> = graph.property(AuthType.PASSWORD)

  /**
   * Two-way views of authType, so each auth type button binds to its own selected state.
   */
  private val isKeyPair: ObservableMutableProperty<Boolean> = authType.transform(
    { it == AuthType.KEY_PAIR },
    { if (it) AuthType.KEY_PAIR else AuthType.PASSWORD },
  )
  private val isPassword: ObservableMutableProperty<Boolean> = isKeyPair.transform({ !it }, { !it })

  val passwordGroup: SecretGroup = SecretGroup(
    graph, AuthType.PASSWORD, message("ssh.editor.password.saved"), message("ssh.editor.password.saved.until.restart"),
    { it.password }, { it.isStorePassword }, { item, secret -> item.password = secret }, { item, store -> item.isStorePassword = store },
  )
  val passphraseGroup: SecretGroup = SecretGroup(
    graph, AuthType.KEY_PAIR, message("ssh.editor.passphrase.saved"), message("ssh.editor.passphrase.saved.until.restart"),
    { it.passphrase }, { it.isStorePassphrase }, { item, secret -> item.passphrase = secret }, { item, store -> item.isStorePassphrase = store },
  )

  private val hostField = JTextField(20)

  val panel: DialogPanel = panel {
    row(message("ssh.editor.host")) { cell(hostField).bindText(host) }
    row(message("ssh.editor.port")) { textField().bindText(port) }
    row(message("ssh.editor.user.name")) { textField().bindText(userName) }
    buttonsGroup {
      row(message("ssh.editor.auth.type")) {
        radioButton(message("ssh.editor.auth.type.password")).bindSelected(isPassword)
        radioButton(message("ssh.editor.auth.type.key.pair")).bindSelected(isKeyPair)
      }
    }
    secretRow(message("ssh.editor.password"), passwordGroup).visibleIf(isPassword)
    row(message("ssh.editor.private.key.file")) { textField().bindText(keyPath) }.visibleIf(isKeyPair)
    secretRow(message("ssh.editor.passphrase"), passphraseGroup).visibleIf(isKeyPair)
    row { button(message("ssh.editor.test.connection")) { form.testConnection() } }
  }.apply { preferredFocusedComponent = hostField }

  init {
    // The item's tree label and heading show host, port and user name, so they are redrawn as these change.
    listOf(host, port, userName).forEach { it.afterChange(form.parent) { form.updateTree?.run() } }
  }

  // The field for a new secret while none is saved; otherwise the saved label and the button that clears it.
  private fun Panel.secretRow(@Nls label: String, group: SecretGroup) =
    row(label) {
      passwordField().bindText(group.secret).visibleIf(group.missing)
      cell(group.savedLabel).visibleIf(group.saved)
      button(message("ssh.editor.secret.reset")) { group.onReset() }.visibleIf(group.saved)
    }
}
