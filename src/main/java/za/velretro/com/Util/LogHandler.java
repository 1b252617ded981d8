/*
 * Main-thread side of the log-sending flow: LogSendTask posts messages here, and this handler
 * either dismisses the progress dialog or shows a toast, using the owning LogSender's fields.
 */
package za.velretro.com.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class LogHandler extends Handler {
	final LogSender logHelper;

	LogHandler(LogSender logHelper) {
		this.logHelper = logHelper;
	}
	
    @Override  
    public void handleMessage(Message msg) {  
            switch(msg.what)  
            {
            // LogSendTask sends 1000 from its finally block, so it arrives after every run,
            // including early returns. The dialog is null when the LogSender had no dialog helper.
            case 1000:  
                    if(logHelper.progressDialog != null)
                    	logHelper.progressDialog.dismiss();  
                    break;  
            case 1001:
            	    final Bundle extras = msg.getData();
            	    if(extras != null) {
            	    	// The toast text is read from the same "toastMessage" key that LogSendTask
            	    	// puts in the Bundle.
            	    	if(!StringUtils.isNullOrEmpty(extras.getString("toastMessage"))) {
            	    		final String toastMessage = extras.getString("toastMessage");
                            final Toast toast = Toast.makeText(logHelper.context, toastMessage, Toast.LENGTH_SHORT);  
                    		toast.show();
            	    	}
            	    }
            	    break;
            default:  
                    break;  
            }  
    }
	
}
