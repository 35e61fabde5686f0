// Stand-in for the IDE platform: protocol models of the frontend's actions and text controls.
package com.jetbrains.rd.ide.model

/** What the frontend showed when an action ran, sent with the action to the backend. */
abstract class ActionTimestampModel

/** A text control (an editor or a console) on the protocol. */
data class TextControlId(val id: String)
