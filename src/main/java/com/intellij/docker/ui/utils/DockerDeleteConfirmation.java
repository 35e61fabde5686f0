/*
 * Asks the user, in a modal Yes/No warning dialog, to confirm deleting Docker items. Callers give
 * either a total item count or separate image and container counts; the counts are turned into a
 * localized message, which all overloads pass to the dialog method, and only a Yes answer yields
 * true.
 */
package com.intellij.docker.ui.utils;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class DockerDeleteConfirmation {

  /**
   * Builds the message from the two counts; for example, 2 images and 0 containers produce the
   * plural image phrase with 2, no container phrase, and then the single-type wrapper around it.
   */
  @NlsContexts.DialogMessage
  @NotNull
  @Nls
  private static String getUserConfirmationText(int imagesCount, int containersCount) {
    // Negative counts, or two zero counts, cannot be phrased and throw instead.
    if (imagesCount < 0 || containersCount < 0 || imagesCount + containersCount == 0) {
      throw new IllegalArgumentException("Request for deletion: Images: " + imagesCount + ", containers: " + containersCount);
    }

    String images = null;
    if (imagesCount > 0) {
      images = imagesCount == 1 ? DockerBundle.message("DockerDeleteProvider.confirmation.image.one")
                                : DockerBundle.message("DockerDeleteProvider.confirmation.image.many", imagesCount);
    }

    String containers = null;
    if (containersCount > 0) {
      containers = containersCount == 1 ? DockerBundle.message("DockerDeleteProvider.confirmation.container.one")
                                        : DockerBundle.message("DockerDeleteProvider.confirmation.container.many", containersCount);
    }

    String text;
    // Both phrases present use the combined template with containers before images; otherwise
    // exactly one phrase is non-null and goes to the single-type template.
    if (containers != null && images != null) {
      text = DockerBundle.message("DockerDeleteProvider.confirmation.text.both.types", containers, images);
    }
    else {
      text = DockerBundle.message("DockerDeleteProvider.confirmation.text.single.type", containers != null ? containers : images);
    }

    return text;
  }

  /**
   * The count is not checked here, so 0 or a negative value falls into the plural branch.
   */
  public static boolean getUserConfirmation(int itemsCount) {
    @NlsContexts.DialogMessage
    String text = itemsCount == 1 ? DockerBundle.message("DockerDeleteProvider.confirmation.text.unspecified.type.one")
                                  : DockerBundle.message("DockerDeleteProvider.confirmation.text.unspecified.type.many", itemsCount);
    return getUserConfirmation(text);
  }

  public static boolean getUserConfirmation(int imagesCount, int containersCount) {
    return getUserConfirmation(getUserConfirmationText(imagesCount, containersCount));
  }

  public static boolean getUserConfirmation(@NlsContexts.DialogMessage String text) {
    // A null project is passed, so the dialog is not tied to a specific project; any answer other
    // than Yes, closing the dialog included, returns false.
    int res = Messages.showYesNoDialog(/*project=*/ (Project) null,
                                       text,
                                       DockerBundle.message("DockerDeleteProvider.confirmation.title"),
                                       Messages.getWarningIcon());
    return Messages.YES == res;
  }
}
