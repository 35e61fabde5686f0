/*
 * A read-only text field holds a list of Docker Compose configuration file paths and shows them
 * joined by "; ", each relative to a guessed base directory where possible. The browse button
 * opens a modal dialog seeded with the current list. On OK, the dialog's list replaces the field's
 * list, the text is recomputed and every registered ChangeListener is notified. The
 * initComposeFilePaths methods turn a directory into its main compose file plus an optional
 * override file by probing fixed file names. The dialog's add action expands chosen folders the
 * same way and skips paths already listed.
 */
package com.intellij.docker.deployment.ui.compose;

import com.intellij.docker.deployment.ui.DockerComposePaths;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.ListUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.UserActivityProviderComponent;
import com.intellij.ui.components.JBList;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerComposeFilesTextField extends TextFieldWithBrowseButton implements UserActivityProviderComponent {
  /**
   * The order of both lists sets the probe order in getMainConfigurationFile: docker-compose.yml,
   * docker-compose.yaml, compose.yml, then compose.yaml, and the first that exists wins.
   */
  private static final List<String> DOCKER_COMPOSE_YML_EXT = List.of(".yml", ".yaml");
  private static final List<String> DOCKER_COMPOSE_YML_NAME = List.of("docker-compose", "compose");
  private static final String DOCKER_COMPOSE_OVERRIDE_YML = "docker-compose.override.yml";
  protected static final String SEPARATOR = "; ";

  private final @Nullable Project myProject;
  private final @Nullable Module myModule;
  /**
   * Listeners are kept in a concurrent list and each gets its own ChangeEvent in fireStateChanged.
   */
  private final List<ChangeListener> myListeners = ContainerUtil.createConcurrentList();
  /**
   * setConfigurationFiles stores the given list by reference, and getConfigurationFiles hands back
   * that same instance.
   */
  private List<String> myConfigurationFiles = new SmartList<>();
  private boolean myAllowToChooseFolders = true;

  public DockerComposeFilesTextField(@Nullable Project project, @Nullable Module module) {
    myProject = project;
    myModule = module;
    // The text is only a rendering of myConfigurationFiles and is never parsed back, so it may
    // change only through setConfigurationFiles.
    setEditable(false);
    addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The dialog copies the current list into its own model, so edits made in it are lost on
        // cancel.
        DockerComposeFileDialog dialog = new DockerComposeFileDialog(myProject, module, myConfigurationFiles, myAllowToChooseFolders);
        if (dialog.showAndGet()) {
          setConfigurationFiles(dialog.getConfigurationFiles());
        }
      }
    });
  }

  public void setAllowToChoseFolders(boolean allowToChooseFolders) {
    myAllowToChooseFolders = allowToChooseFolders;
  }

  public @NotNull List<String> getConfigurationFiles() {
    return myConfigurationFiles;
  }

  /**
   * Listeners fire on every call, even when the new list equals the old one.
   */
  public void setConfigurationFiles(@NotNull List<String> configurationFiles) {
    myConfigurationFiles = configurationFiles;
    setText(getPresentation(configurationFiles));
    fireStateChanged();
  }

  /**
   * Paths that the local file system cannot resolve are dropped from the text only; they stay in
   * the list. For example, with base /proj, the files /proj/a/docker-compose.yml and /other/x.yml
   * render as "./a/docker-compose.yml; /other/x.yml".
   */
  protected @NotNull String getPresentation(@NotNull List<String> configurationFiles) {
    VirtualFile baseDir = DockerComposePaths.guessBaseDir(myProject, myModule);
    if (baseDir == null) {
      return StringUtil.join(configurationFiles, SEPARATOR);
    }
    return configurationFiles.stream()
      .map((file) -> LocalFileSystem.getInstance().findFileByPath(file))
      .filter(Objects::nonNull)
      .map(file -> getFilePresentation(baseDir, file))
      .collect(Collectors.joining(SEPARATOR));
  }

  protected @NotNull String getFilePresentation(@NotNull VirtualFile baseDir, @NotNull VirtualFile file) {
    String relativePath = VfsUtilCore.getRelativePath(file, baseDir);
    // getRelativePath gives null when the file is not under baseDir, so such files fall back to
    // their absolute path.
    return relativePath != null ? "./" + relativePath : file.getPath();
  }


  /**
   * Without a default, a directory holding no recognised compose file yields an empty list, and no
   * override file is probed.
   */
  public void initComposeFilePaths(@NotNull String baseDir) {
    setConfigurationFiles(getConfigurationFilesFromDir(baseDir, false));
  }

  /**
   * Only the first entry is inspected. If it is a directory, the remaining entries are discarded
   * and the directory is expanded with a default main file. An empty list has no first item and is
   * stored as is.
   */
  public void initComposeFilePaths(@NotNull List<String> composeFilePaths) {
    String mainConfiguration = ContainerUtil.getFirstItem(composeFilePaths);
    if (StringUtil.isNotEmpty(mainConfiguration) && Files.isDirectory(Paths.get(mainConfiguration))) {
      setConfigurationFiles(getConfigurationFilesFromDir(mainConfiguration, true));
    }
    else {
      setConfigurationFiles(composeFilePaths);
    }
  }

  private static @NotNull List<String> getConfigurationFilesFromDir(@NotNull String configurationDir, boolean withDefault) {
    List<String> configurationFiles = new ArrayList<>();
    String mainConfigurationFile = getMainConfigurationFile(configurationDir, withDefault);
    if (mainConfigurationFile != null) {
      configurationFiles.add(mainConfigurationFile);
      // The override file is probed only under the .yml name, and only once a main file was found
      // or defaulted.
      Path overrideConfigurationPath = Paths.get(configurationDir, DOCKER_COMPOSE_OVERRIDE_YML);
      if (Files.exists(overrideConfigurationPath)) {
        configurationFiles.add(overrideConfigurationPath.toString());
      }
    }
    return configurationFiles;
  }

  private static @Nullable String getMainConfigurationFile(@NotNull String configurationDir, boolean withDefault) {
    for (String fileName : DOCKER_COMPOSE_YML_NAME) {
      for (String fileExt : DOCKER_COMPOSE_YML_EXT) {
        Path path = Paths.get(configurationDir, fileName + fileExt);
        if (Files.exists(path)) {
          return path.toString();
        }
      }
    }

    // With the default, a directory holding only docker-compose.override.yml still yields the
    // absent docker-compose.yml followed by the override path.
    return withDefault ?
           Paths.get(configurationDir, DOCKER_COMPOSE_YML_NAME.get(0) + DOCKER_COMPOSE_YML_EXT.get(0)).toString() :
           null;
  }

  public void fireStateChanged() {
    for (ChangeListener listener : myListeners) {
      listener.stateChanged(new ChangeEvent(this));
    }
  }

  @Override
  public void addChangeListener(@NotNull ChangeListener changeListener) {
    myListeners.add(changeListener);
  }

  @Override
  public void removeChangeListener(@NotNull ChangeListener changeListener) {
    myListeners.remove(changeListener);
  }

  private static class DockerComposeFileDialog extends DialogWrapper {
    private final @Nullable Project myProject;
    private final @Nullable Module myModule;
    private final @NotNull JPanel myMainPanel;
    private final @NotNull JBList<String> myConfigurationFilesList;
    private final @NotNull DefaultListModel<String> myConfigurationFilesModel;
    private final boolean myAllowToChooseFolders;

    /**
     * Paths are converted to system-dependent separators on entry, so getConfigurationFiles
     * returns them in that form.
     */
    protected DockerComposeFileDialog(@Nullable Project project,
                                      @Nullable Module module,
                                      @NotNull List<String> configurationFiles,
                                      boolean allowToChooseFolders) {
      super(project);
      setTitle(DockerBundle.message("DockerComposeFilesTextField.DockerComposeFileDialog.title"));
      myProject = project;
      myModule = module;
      myAllowToChooseFolders = allowToChooseFolders;

      myConfigurationFilesModel = new DefaultListModel<>();
      myConfigurationFilesList = new JBList<>(myConfigurationFilesModel);
      configurationFiles.forEach((configurationFile) -> myConfigurationFilesModel.addElement(FileUtil.toSystemDependentName(
        configurationFile)));

      myMainPanel = ToolbarDecorator.createDecorator(myConfigurationFilesList)
        .setAddAction((button) -> addConfigurationFileItem())
        .setRemoveAction((button) -> deleteConfigurationFileItems())
        .createPanel();

      // init() must come after myMainPanel is assigned, because the dialog asks createCenterPanel
      // for that panel.
      init();
    }

    @Override
    protected @Nullable String getDimensionServiceKey() {
      // A fixed key makes the dialog reuse its stored size and position each time it opens.
      return DockerComposeFileDialog.class.getSimpleName();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
      return myMainPanel;
    }

    private @Nls(capitalization = Nls.Capitalization.Title) @NotNull String getChooserTitle() {
      return myAllowToChooseFolders ?
             DockerBundle.message("DockerComposeFilesTextField.DockerComposeFileDialog.title.chooser.fileOrFolder") :
             DockerBundle.message("DockerComposeFilesTextField.DockerComposeFileDialog.title.chooser.fileOnly");
    }

    private void addConfigurationFileItem() {
      // Files are always selectable, folders only when allowed, jars are treated as plain files,
      // and several items can be picked at once.
      FileChooserDescriptor fileChooserDescriptor = new FileChooserDescriptor(true, myAllowToChooseFolders, false, true, false, true);
      fileChooserDescriptor.withTitle(getChooserTitle()).withEnvironmentRestricted(true);
      VirtualFile toSelect = computeBaseDir();
      FileChooser.chooseFiles(fileChooserDescriptor, myProject, myConfigurationFilesList, toSelect, this::onConfigurationFileChosen);
    }

    private VirtualFile computeBaseDir() {
      // Preselect the first listed file if it exists, otherwise the guessed base directory.
      if (!myConfigurationFilesModel.isEmpty()) {
        File file = new File(myConfigurationFilesModel.get(0));
        if (file.exists()) {
          // Passing true refreshes the virtual file system first, so a file created outside the
          // IDE can still be preselected.
          return VfsUtil.findFileByIoFile(file, true);
        }
      }
      return DockerComposePaths.guessBaseDir(myProject, myModule);
    }

    private void onConfigurationFileChosen(List<VirtualFile> chosenFiles) {
      // A LinkedHashSet keeps the order in which items were chosen and collapses duplicates, such
      // as a file picked both directly and through its folder.
      LinkedHashSet<@NlsSafe String> systemDependentPaths = new LinkedHashSet<>();
      for (VirtualFile nextFile : chosenFiles) {
        if (nextFile.isDirectory()) {
          // A chosen folder with no recognised compose file adds nothing, because no default is
          // requested.
          DockerComposeFilesTextField.getConfigurationFilesFromDir(nextFile.getPath(), false).stream()
            .map(FileUtil::toSystemDependentName)
            .forEach(systemDependentPaths::add);
        }
        else {
          systemDependentPaths.add(FileUtil.toSystemDependentName(nextFile.getPath()));
        }
      }
      // Remove duplications.
      Collections.list(myConfigurationFilesModel.elements()).forEach(systemDependentPaths::remove);

      // New paths are appended after the existing entries. For example, a model of [a] plus the
      // choices [b, a] becomes [a, b].
      systemDependentPaths.forEach(configurationFile -> myConfigurationFilesModel.addElement(configurationFile));
    }

    private void deleteConfigurationFileItems() {
      // All selected rows are removed, and the list itself does not need to keep any order.
      ListUtil.removeSelectedItems(myConfigurationFilesList);
    }

    public @NotNull List<String> getConfigurationFiles() {
      // The model is copied into a fresh list, so the result does not change if the dialog is
      // edited afterwards.
      List<String> configurationFilePaths = new SmartList<>();
      for (int i = 0; i < myConfigurationFilesList.getModel().getSize(); ++i) {
        configurationFilePaths.add(myConfigurationFilesList.getModel().getElementAt(i));
      }
      return configurationFilePaths;
    }
  }
}
