// Stand-in for the IDE platform: the text an empty component shows, made of fragments, some of them links
// that run a listener.
package com.intellij.util.ui

import com.intellij.ui.SimpleTextAttributes
import java.awt.event.ActionListener

open class StatusText {
  private val myFragments = ArrayList<Triple<String, SimpleTextAttributes, ActionListener?>>()

  fun clear(): StatusText = apply { myFragments.clear() }

  fun appendText(text: String, attributes: SimpleTextAttributes, listener: ActionListener?): StatusText =
    apply { myFragments += Triple(text, attributes, listener) }
}
