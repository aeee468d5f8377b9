package fragmentinjectors;

import app.dialog.UserLocationDialog;

/** Injects {@link UserLocationDialog}; the fragment component implements it. */
public interface UserLocationDialogInjector {
  void injectUserLocationDialog(UserLocationDialog dialog);
}
