// Stand-in for the IDE platform: marks code that runs on the event dispatch thread.
package com.intellij.util.concurrency.annotations

annotation class RequiresEdt
