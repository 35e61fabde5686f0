/*
 * Builds the UI DSL panel for ChoiceSshCredentialsForm: a project-level checkbox, two backend
 * radio buttons and both backend sub-forms, each shown only while its backend is selected. The
 * state lives in PropertyGraph properties seeded from the form's item. The radio buttons, the
 * visibility of each section and the backend-switch callback are all driven by the single
 * isOpenSsh flag.
 */
package com.intellij.ssh.ui.unified

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ssh.SshBackendLibrary
import com.intellij.ssh.SshBundle.message
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

internal class ChoiceSshCredentialsFormHolder(form: ChoiceSshCredentialsForm) {
  /**
   * Both sub-forms are created eagerly and share the form's item, tree-update callback and parent
   * disposable.
   */
  val openSsh: OpenSshCredentialsCompatibilityForm = OpenSshCredentialsCompatibilityForm(form.item, form.updateTree, form.parent)
  val legacy: LegacySshExtendedCredentialsForm = LegacySshExtendedCredentialsForm(form.item, form.showOnlyAppLevel, form.updateTree, form.parent)

  val graph: PropertyGraph = PropertyGraph()
  val projectLevel: GraphProperty<Boolean> = graph.property(form.item.config.isProjectLevel)
  val isOpenSsh: GraphProperty<Boolean> = graph.property(form.savedBackend(form.item) == SshBackendLibrary.SSH_OVER_EEL)
  /**
   * Two-way inverse of isOpenSsh, so the SSHJ button can bind to its own selected state while both
   * buttons still flip one underlying flag.
   */
  val notOpenSsh: ObservableMutableProperty<Boolean> = isOpenSsh.transform(
    { !it },
    { !it },
  )

  val panel: DialogPanel = panel {
    buttonsGroup {
      // This row is hidden when only app-level credentials are shown, and projectLevel then keeps
      // the item's initial value.
      row {
        checkBox(message("ssh.credentials.form.visible.only.for.this.project"))
          .bindSelected(projectLevel)
      }
        .visible(!form.showOnlyAppLevel)

      row {
        label(message("ssh.credentials.form.backend.label"))

        radioButton(message("ssh.credentials.form.backend.sshj"))
          .bindSelected(notOpenSsh)

        radioButton(message("ssh.credentials.form.backend.openssh"))
          .bindSelected(isOpenSsh)
      }

      indent {
        rowsRange {
          row {
            comment(message("ssh.credentials.form.backend.openssh.comment"))
          }
          row {
            cell(openSsh.panel)
          }
        }
          .visibleIf(isOpenSsh)

        rowsRange {
          row {
            comment(message("ssh.credentials.form.backend.sshj.comment"))
          }
          row {
            cell(legacy.panel)
          }
        }
          .visibleIf(notOpenSsh)
      }
    }
  }.apply { border = JBUI.Borders.empty(UIUtil.getRegularPanelInsets()) }

  init {
    // Tied to form.parent for its lifetime. It maps the new flag to a backend, for example true
    // gives SSH_OVER_EEL.
    isOpenSsh.afterChange(form.parent) {
      form.onBackendChanged(form.backendOf(it))
    }
  }
}
