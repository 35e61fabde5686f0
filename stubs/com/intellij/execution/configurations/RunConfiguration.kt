// Stand-in for the IDE platform: what a run starts, and the configurable kind of it.
package com.intellij.execution.configurations

interface RunProfile

interface RunConfiguration : RunProfile
