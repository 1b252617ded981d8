/*
 * Entry point for sending logs: sendLog starts a LogSendTask on a background SafeThread and shows
 * a progress dialog that LogHandler later dismisses. The task reads this object's context, handler
 * and progressDialog fields directly.
 */
package za.velretro.com.Util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import za.velretro.com.R;
import za.velretro.com.Ui.dialog.DialogHelper;

public final class LogSender {
	private SafeThread 				sendThread;
	Context		context;
	private DialogHelper 			progressHelper;
	Handler 	handler;
	/**
	 * This field is static, so it is shared by every LogSender. A sendLog call made while a task
	 * is busy starts no new thread.
	 */
	public static LogState 			logState    = LogState.LOG_IDLE;
	DialogFragment progressDialog;
	
	public LogSender() {
		handler = new LogHandler(this);
	}
	
	public final void sendLog(Context context) {
		this.context = context;
		
		// Only a FragmentActivity context gets a dialog helper; other contexts are logged and go
		// on without a progress dialog.
		try {
			this.progressHelper = new DialogHelper(
					((FragmentActivity)this.context).getSupportFragmentManager());
		}
		catch(ClassCastException e) {
			AppLogger.e("OM.LogHelper", e.getMessage());
		}
		
		if(logState == LogState.LOG_IDLE) {
			sendThread = new SafeThread(new LogSendTask(this), "OM.LogHelper.SendLogs");
			sendThread.start();
		}

		/*Display a progress dialog to show that the log is being sent*/
		final String progressMsg = this.context.getString(R.string.logsend_progress_msg);
		if(this.progressHelper != null) {
			this.progressDialog = (DialogFragment)this.progressHelper.showProgressMessage("", progressMsg, false);
		}

	}
}
