/*
 * Holds the Docker plugin's shared icon constants, each loaded once when the class is first
 * initialized. A static initializer assigns every final field through one of two private load
 * overloads, which pass the icon paths, an integer cache key and a flags value to the platform
 * IconManager using this class's class loader. Most icons get both a classic path and a path under
 * icons/expui, while a few get only one path.
 */
package com.intellij.docker;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Every field is final and assigned only in the static block below, so any icon added here must
 * also be assigned there exactly once or the class will not compile.
 */
public final class DockerIcons {
  public static final @NotNull Icon Docker;
  public static final @NotNull Icon Docker_toolwin;
  public static final @NotNull Icon ToolWindowDocker_20x20;
  public static final @NotNull Icon DockerFile_1;
  public static final @NotNull Icon DockerCompose;
  public static final @NotNull Icon DockerComposeFile;
  public static final @NotNull Icon ContainersList_2;
  public static final @NotNull Icon ImagesList_2;
  public static final @NotNull Icon SingleImage;
  public static final @NotNull Icon PullImage;
  public static final @NotNull Icon PushImage;
  public static final @NotNull Icon ContainersList_2_grey;
  public static final @NotNull Icon SingleRunningContainer;
  public static final @NotNull Icon ContainersList_3;
  public static final @NotNull Icon SingleStoppedContainer;
  public static final @NotNull Icon DockerComposeService;
  public static final @NotNull Icon DockerComposeServiceStopped;
  public static final @NotNull Icon DockerComposeScaledService;
  public static final @NotNull Icon DockerComposeScaledServiceStopped;
  public static final @NotNull Icon Network;
  public static final @NotNull Icon Volume;
  public static final @NotNull Icon DockerRegistry;
  public static final @NotNull Icon Colima;
  public static final @NotNull Icon Podman;
  public static final @NotNull Icon Minikube;
  public static final @NotNull Icon DevContainers;

  /**
   * Single-path overload: the one path and the cache key and flags go unchanged to
   * loadRasterizedIcon, with resources looked up through this class's class loader.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, DockerIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * Callers pass the expui path first, but this overload hands the classic path to
   * loadRasterizedIcon first and the expui path second, so the argument order differs between the
   * two calls.
   */
  private static @NotNull Icon load(@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, expUIPath, DockerIcons.class.getClassLoader(), cacheKey, flags);
  }

  static {
    // Flags are 0 or 2 here and are passed through without interpretation; each icon has its own
    // cache key.
    Docker = load("icons/expui/docker.svg", "icons/Docker.svg", -583212712, 0);
    Docker_toolwin = load("icons/expui/toolWindowDocker.svg", "icons/Docker_toolwin.svg", 1870608624, 2);
    // Unlike its neighbours, this icon uses the single-path overload, so it has no classic-path
    // counterpart.
    ToolWindowDocker_20x20 = load("icons/expui/toolWindowDocker@20x20.svg", 1374744876, 2);
    // DockerFile_1 reuses the same expui file as Docker and differs only in its classic path and
    // cache key; DockerCompose and DockerComposeFile pair up the same way.
    DockerFile_1 = load("icons/expui/docker.svg", "icons/DockerFile_1.svg", 464160339, 0);
    DockerCompose = load("icons/expui/dockerCompose.svg", "icons/DockerCompose.svg", 411810707, 0);
    DockerComposeFile = load("icons/expui/dockerCompose.svg", "icons/DockerComposeFile.svg", -1922878879, 0);
    ContainersList_2 = load("icons/expui/containersRunning.svg", "icons/ContainersList_2.svg", 1832075839, 0);
    ImagesList_2 = load("icons/expui/imagesList.svg", "icons/ImagesList_2.svg", -194089301, 0);
    SingleImage = load("icons/expui/singleImage.svg", "icons/SingleImage.svg", -361567556, 0);
    PullImage = load("icons/expui/pullImage.svg", "icons/PullImage.svg", -1521922524, 2);
    PushImage = load("icons/expui/pushImage.svg", "icons/PushImage.svg", 453995929, 2);
    ContainersList_2_grey = load("icons/expui/composeProjectStopped.svg", "icons/ContainersList_2_grey.svg", -1172600808, 0);
    SingleRunningContainer = load("icons/expui/singleRunningContainer.svg", "icons/SingleRunningContainer.svg", -987909311, 0);
    ContainersList_3 = load("icons/expui/containersList.svg", "icons/ContainersList_3.svg", 1821141264, 0);
    SingleStoppedContainer = load("icons/expui/singleStoppedContainer.svg", "icons/SingleStoppedContainer.svg", -858967319, 0);
    DockerComposeService = load("icons/expui/dockerComposeServiceUp.svg", "icons/DockerComposeService.svg", -1260589846, 0);
    DockerComposeServiceStopped = load("icons/expui/dockerComposeServiceStopped.svg", "icons/DockerComposeServiceStopped.svg", -481689037, 0);
    DockerComposeScaledService = load("icons/expui/dockerComposeScaledServiceUp.svg", "icons/DockerComposeScaledService.svg", 1927310309, 0);
    DockerComposeScaledServiceStopped = load("icons/expui/dockerComposeScaledServiceStopped.svg", "icons/DockerComposeScaledServiceStopped.svg", -379403135, 0);
    Network = load("icons/expui/network.svg", "icons/Network.svg", -909673114, 0);
    Volume = load("icons/expui/volume.svg", "icons/Volume.svg", -1820941314, 0);
    DockerRegistry = load("icons/expui/dockerRegistry.svg", "icons/dockerRegistry.svg", 1194772937, 2);
    // Colima, Podman and Minikube have only an expui path.
    Colima = load("icons/expui/colima.svg", -608224470, 2);
    Podman = load("icons/expui/podman.svg", 1759116628, 2);
    Minikube = load("icons/expui/minikube.svg", -664785040, 2);
    // The only path here outside the icons/expui folder, loaded through the single-path overload.
    DevContainers = load("icons/devContainers.svg", 1845021960, 0);
  }
}
