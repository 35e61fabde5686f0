// Stand-in for the IDE platform: the service that starts a session with a deployed agent. The agent is not
// here: the session is started in this process, in a scope under the given parent.
package com.intellij.platform.ijent.spi

import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.ijent.IjentSession
import com.intellij.platform.ijent.ParentOfIjentScopes
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ssh.SessionConfig

class IjentSessionProvider {
  fun connect(parent: ParentOfIjentScopes, osFamily: EelOsFamily, sessionConfig: SessionConfig?): IjentSession =
    IjentSession(parent.s.childScope("IjentSession"), osFamily, sessionConfig)
}
