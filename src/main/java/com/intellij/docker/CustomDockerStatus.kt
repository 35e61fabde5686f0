package com.intellij.docker

import java.util.function.Supplier
import javax.swing.Icon
import org.jetbrains.annotations.Nls

/**
 * A status with its own icon and text, made through [DockerStatus.create] or rebuilt from its DTO.
 */
class CustomDockerStatus(override val icon: Icon, override val text: Supplier<@Nls String>) : DockerStatus
