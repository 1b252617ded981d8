/*
 * Dialog with the ProgressDialog style whose content is the progress layout; it keeps a reference
 * to that layout's progress bar.
 */
package za.velretro.com.Ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import za.velretro.com.R;

public final class ProgressSpinnerDialog extends Dialog
{
  private ProgressBar progressBar;

  public ProgressSpinnerDialog(Context paramContext)
  {
    super(paramContext, R.style.ProgressDialog);
    setContentView(R.layout.progress);
    // findViewById can find the bar only because setContentView ran first.
    this.progressBar = ((ProgressBar)findViewById(R.id.progress_bar));
  }
}
