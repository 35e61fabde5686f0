// Stand-in for the IDE platform: a task that an external system runs; its kinds that carry user data
// are also UserDataHolders.
package com.intellij.openapi.externalSystem.model.task

interface ExternalSystemTask
