/*
 * Shows one notification as an AlertDialog fragment and reports the chosen button when it closes.
 * show stores the dismiss callback, registers the fragment as the manager's pending dialog and
 * broadcasts a show request; showDialog then resolves strings, replaces any fragment with the same
 * tag and shows this one. onCreateDialog builds the dialog from the notification's messages, icon,
 * title and buttons. Button clicks set selectedButton, and the dismissal paths end in
 * notifyCallbackDismissed, which reports that button.
 */
package za.velretro.com.Ui.notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import za.velretro.com.R;
import za.velretro.com.Ui.DialogShower;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;

public class NotificationDialogFragment extends DialogFragment implements NotificationPresenter, DialogShower {
	protected static String logTag;
	protected Context context;
	protected NotificationBuilder notification;
	/**
	 * True between onResume and onPause; dismiss uses it to choose between a framework dismissal
	 * and a direct callback.
	 */
	private boolean resumed;
	protected DismissListener dismissCallback = null;
	/**
	 * Stays Uninitialized unless a dialog button is clicked, so a cancel or an external dismissal
	 * reports this placeholder.
	 */
	protected NotificationButton selectedButton = new NotificationButton(
			ButtonType.Uninitialized, null, ButtonAction.Uninitialized);

	static {
		logTag = "NotificationsMgr.OMDialog";
	}

	private android.content.DialogInterface.OnClickListener createClickListener(
			NotificationButton button) {
		android.content.DialogInterface.OnClickListener listener = new ButtonClickListener(
				this, button);
		return listener;
	}

	/**
	 * The callback is cleared after it is called, so it fires at most once even though onDismiss,
	 * dismiss and onDestroy can all reach here.
	 */
	private void notifyCallbackDismissed() {
		if (dismissCallback != null) {
			dismissCallback.onNotificationDismissed(selectedButton);
			dismissCallback = null;
		}
	}

	final void setNotification(NotificationBuilder notification) {
		this.notification = notification;
	}

	protected void addCheckBox(ViewGroup mainLayout) {

	}

	protected void addLabels(ViewGroup mainLayout) {
		TextView contentView;
		Message2 message;
		SpannableString str;

		List<Message2> messages = NotificationBuilder.copyList(notification.messages);

		Iterator<Message2> itr = messages.iterator();
		while (itr.hasNext()) {
			message = itr.next();

			// Each message gets its own label
			contentView = new TextView(context, null, android.R.style.TextAppearance);

			// File content is parsed as HTML, with web and email addresses linkified and made
			// clickable by LinkMovementMethod; Text is shown as plain text, and any other content
			// type leaves the label empty.
			switch (message.getContentType()) {
				case File:
					str = new SpannableString(Html.fromHtml(message.getText()));

					Linkify.addLinks(str, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
					contentView.setText(str);
					contentView.setMovementMethod(LinkMovementMethod.getInstance());
					break;

				case Text:
					contentView.setText(message.getText());
					break;
			}

			// Left padding 10 and top padding 5, in pixels.
			contentView.setPadding(10, 5, 0, 0);
			contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

			mainLayout.addView(contentView, -1);
		}
	}

	protected void buildDialog(android.app.AlertDialog.Builder dialog) {
		List<Message2> messages;
		messages = NotificationBuilder.copyList(notification.messages);

		// A single message uses the dialog's built-in message area, adding a custom view only when
		// checkboxes exist; zero or several messages go into a scrolling view of labels.
		if (messages.size() == 1) {
			dialog.setMessage(messages.get(0).getText());

			List checkboxes =
					NotificationBuilder.copyList(notification.checkBoxes);

			if (checkboxes.size() > 0) {
				LinearLayout linearlayout = new LinearLayout(context);
				addCheckBox(linearlayout);
				dialog.setView(linearlayout);
			}
		} else {
			dialog.setView(createView());
		}

		setIcon(dialog);
		setTitle(dialog);
		initializeButtons(dialog);
	}

	@Override
	public boolean canDiscard() {
		return false;
	}

	@Override
	public boolean canShow() {
		// The dialog may be shown only while the dispatcher is not paused.
		boolean result = (!NotificationsManager.getInstance().isPaused());
		return result;
	}

	protected View createView() {
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		addLabels(mainLayout);
		addCheckBox(mainLayout);
		ScrollView scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.addView(mainLayout);
		View result = scrollView;
		return result;
	}

	@Override
	public void dismiss() {
		// When resumed, super.dismiss closes the dialog and onDismiss then reports to the
		// callback; otherwise the fragment is left in place and only the callback is notified.
		if (resumed)
			super.dismiss();
		else
			notifyCallbackDismissed();
	}

	protected void initializeButtons(android.app.AlertDialog.Builder dialog) {

		List<NotificationButton> buttons =
				NotificationBuilder.copyList(notification.buttons);
		Iterator<NotificationButton> itr = buttons.iterator();
		while (itr.hasNext()) {
			NotificationButton button = itr.next();
			String caption = button.getText();
			ButtonType type = button.getType();
			// An AlertDialog has one slot per button role, so a later Accept, Reject or Neutral
			// button replaces an earlier one of the same type; other types get no button.
			switch (type) {
				case Accept:
					dialog.setPositiveButton(caption, createClickListener(button));
					break;

				case Reject:
					dialog.setNegativeButton(caption, createClickListener(button));
					break;

				case Neutral:
					dialog.setNeutralButton(caption, createClickListener(button));
					break;
			}
		}

	}

	boolean isNotificationCancelable() {
		return notification.cancelable;
	}

	@Override
	public android.app.Dialog onCreateDialog(Bundle bundle) {

		android.app.AlertDialog.Builder dialog;
		// The hosting activity becomes the context for the builder and for the views built in
		// addLabels and createView.
		context = getActivity();
		dialog = new android.app.AlertDialog.Builder(context);

		// Without a notification the dialog is created empty; onResume then dismisses it.
		if (notification != null) {

			buildDialog(dialog);
		}

		android.app.AlertDialog dlg = dialog.create();
		String manufacturer = Build.MANUFACTURER;
		// On Amazon devices the dialog height is set explicitly
		if (manufacturer != null && manufacturer.equalsIgnoreCase("AMAZON")) {
			// The dimension in pixels is divided by the screen density: 400 px at density 2.0
			// gives 200, which setLayout then uses as the window height.
			int height = (int) (getResources().getDimension(R.dimen.terms_alert_dialog_height_size) / getResources().getDisplayMetrics().density);
			// On these devices the dialog is shown inside onCreateDialog, before its window layout
			// is set.
			dlg.show();
			dlg.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height);
		}

		setListeners(dlg);
		return dlg;
	}

	@Override
	public void onDestroy() {
		// By onDestroy, onPause has cleared resumed, so this reports to the callback if onDismiss
		// has not already done so.
		dismiss();
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialoginterface) {
		// Clears the manager's pending-dialog slot before reporting the selected button.
		NotificationsManager.getInstance().setPendingDialog(null);
		notifyCallbackDismissed();
		super.onDismiss(dialoginterface);
	}

	@Override
	public void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;

		// A fragment that never received setNotification, such as one the framework recreates,
		// dismisses itself as soon as it resumes.
		if (notification == null)
			dismiss();
	}

	protected final void setIcon(android.app.AlertDialog.Builder dialog) {

		// A null severity, or one other than Information, Warning or Error, leaves the dialog
		// without an icon.
		Severity severity = notification.severity;
		if (severity != null) {
			switch (severity) {
				case Information:
					dialog.setIcon(R.drawable.ic_omdialog_info);
					break;

				case Warning:
					dialog.setIcon(R.drawable.ic_omdialog_warning);
					break;

				case Error:
					dialog.setIcon(R.drawable.ic_omdialog_error);
					break;
			}
		}
	}

	protected void setListeners(android.app.AlertDialog dialog) {

	}

	protected final void setTitle(android.app.AlertDialog.Builder dialog) {

		String title = notification.getTitle();
		// Null, empty or whitespace-only titles leave the dialog untitled.
		if (title != null && !title.trim().equals("")) {
			dialog.setTitle(title);
		}
	}

	@Override
	public void show(DismissListener dismissListener) {

		// Nothing is shown here: the callback is stored, this fragment is published as the pending
		// dialog through a weak reference, and a show request is broadcast within the app.
		dismissCallback = dismissListener;

		NotificationsManager.getInstance().setPendingDialog(this);

		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent("za.velretro.com.Action.RequestShowDialog"));
		return;
	}

	@Override
	public void showDialog(Context context, FragmentManager fragmentManager) {

		try {
			this.context = context;

			// Strings are resolved before the fragment is shown, so onCreateDialog reads final
			// text.
			notification.resolveStrings();

			FragmentTransaction transaction = fragmentManager.beginTransaction();

			Fragment prev = fragmentManager.findFragmentByTag(getTag());

			// Removing an existing fragment with the same tag keeps a single instance of this
			// dialog in the fragment manager.
			if (prev != null) {
				transaction.remove(prev);
			}

			transaction.addToBackStack(null);
			// Cancelable follows the notification; when false, back-press and outside touches do
			// not dismiss the dialog.
			setCancelable(isNotificationCancelable());

			show(transaction, getTag());

		} catch (Exception ex) {
			// Any failure, including a null notification, is only logged; the dialog is not shown
			// and the callback is not called from here.
			AppLogger.error(logTag, "Exception occured... " + ex.toString());
		}

		return;
	}
}
