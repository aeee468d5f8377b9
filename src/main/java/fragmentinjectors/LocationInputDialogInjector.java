package fragmentinjectors;

import app.dialog.LocationInputDialog;

/** Injects {@link LocationInputDialog}; the fragment component implements it. */
public interface LocationInputDialogInjector {
  void injectLocationInputDialog(LocationInputDialog dialog);
}
