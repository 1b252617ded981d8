package za.velretro.com.Ui.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A dialog designed to have many labels and to scroll. If there are too many labels, the button
 * text may be clipped by the frame.
 */
public final class AgreementDialog extends NotificationDialogFragment
{
	
	/**
	 * Sets the view, icon, title and buttons on the provided builder.
	 */
	@Override
	protected final void buildDialog(AlertDialog.Builder builder)
	{
		View v = createView();
		
		builder.setView(v);
	
		this.setIcon(builder);
		this.setTitle(builder);
		this.initializeButtons(builder);
	}

	
	/**
	 * Overrides the parent method with a vertical layout inside a ScrollView.
	 */
	@Override
	protected final View createView()
	{
		// Needs context to be an Activity, since it is cast to read the display metrics.
		LinearLayout linear = new LinearLayout(this.context);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;

		// Scale factor for the minimum height, relative to a screen height of 800 pixels
		float v = (0.5f * screenHeight) / 800;

		// The minimum height grows with the square of the screen height.
		linear.setMinimumHeight((int) (screenHeight * v));

		this.addLabels(linear);

		/*
		 * Wraps the labels in an extra LinearLayout, which also holds the checkbox.
		 */
		LinearLayout filler = new LinearLayout(this.context);
		filler.setOrientation(LinearLayout.VERTICAL);
		filler.addView(linear);
		// The check box goes below the labels, inside the scroll view, so it scrolls with them.
		this.addCheckBox(filler);

		/*
		 * Adds a scroll bar.
		 */
		ScrollView sv = new ScrollView(this.context);
		sv.setVerticalScrollBarEnabled(true);
		sv.addView(filler);

		return sv;
	}
	
	@Override
	final boolean isNotificationCancelable()
	{
		// The user has to pick a button instead of backing out.
		return false;
	}
	
	
	/**
	 * Called when the use made a choice on the agreement dialog.
	 */
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		if (this.notification != null)
			NotificationChoices.storeFor("AgreementsStore").save(this.notification.key, this.selectedButton);
		
		super.onDismiss(dialog);
	}
	
}
