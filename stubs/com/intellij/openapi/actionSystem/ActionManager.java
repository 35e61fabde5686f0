// Stand-in for the IDE platform: the registered actions by id (Java, so callers see getAction's
// result as the platform type they use it as).
package com.intellij.openapi.actionSystem;

public abstract class ActionManager {
  public abstract AnAction getAction(String id);

  public abstract String getId(AnAction action);

  public static ActionManager getInstance() {
    return ActionManagerImpl.Companion.getInstance();
  }
}
