/*
 * Runnable that gathers app logs, configuration and data directories into one zip file and opens
 * an email chooser to send it. It marks LogSender.logState busy while working, and its finally
 * block always sets it back to idle and posts message 1000 to the LogSender's handler, which
 * dismisses the progress dialog. When external storage is not mounted, it posts 1001 with a toast
 * text and stops. The three add*Paths helpers fill fixed slots of one array that is handed to
 * ZipUtil.zip.
 */
package za.velretro.com.Util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.File;

import za.velretro.com.R;
import za.velretro.com.auth.devicescape.DSService;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ResourceXmlParser;

final class LogSendTask implements Runnable {
	final LogSender logHelper;
	
	LogSendTask(LogSender logHelper) {
		this.logHelper = logHelper;
	}
	
	/**
	 * Fills zipDirs slots 1 to cache.length with app-private directories from Context.getDir,
	 * which creates each one if it is missing. Slot 0 is left for the caller.
	 */
	private void addCacheDirPaths(final String[] cache, final String[] zipDirs) {
		int i = 0;
		if(cache != null) {
			for(i = 0; i < cache.length; i++) {
				final String dir = logHelper.context.getDir(cache[i], 0).toString();
				zipDirs[i + 1] = new AppFile(dir).toString();
			}
		}
	}
	
	/**
	 * Writes the files directory joined with each relative path into zipDirs, starting at index
	 * start. Each entry carries its own leading slash.
	 */
	private void addFilesDirPaths(final String[] cache, final String[] zipDirs, final int start) {
		if(cache != null) {
			for(int i = 0; i < cache.length; i++) {
				final String dir = logHelper.context.getFilesDir() + cache[i];
				zipDirs[start + i] = dir;
			}
		}
	}

	/**
	 * Same layout as addFilesDirPaths but rooted at the application's data directory, so
	 * "/shared_prefs" becomes dataDir + "/shared_prefs".
	 */
	private void addAppDataPaths(final String[] cache, final String[] zipDirs, final int start) {
		if(cache != null) {
			for(int i = 0; i < cache.length; i++) {
				final String dir = logHelper.context.getApplicationInfo().dataDir + cache[i];
				zipDirs[start + i] = dir;
			}
		}
	}

	@Override
	public void run() {
		synchronized (this) {
			try {
				// This is the shared static flag that LogSender checks before starting another
				// task.
				LogSender.logState = LogState.LOG_BUSY;
				
				//Flush the DS log
				final Intent dsIntentStop = new Intent(logHelper.context, DSService.class);
				dsIntentStop.setAction("com.iPass.intent.DSFlushLog");
				logHelper.context.startService(dsIntentStop);
				
				 //Open a send menu option to an email account.Sending the log files.
				final Intent sendEmailClient = new Intent(android.content.Intent.ACTION_SEND);
				AppLogger.flush();
				AppLogger.flushTS();
				String[] files;
				String[] dirs;
				
				// The name list and directories for ZipUtil.zip depend on the build. Debug builds
				// at log level 2 add "/databases/" and leave ".db", ".db-journal" and
				// "user_option_pref.xml" out of the list. Other debug builds keep them, and
				// release builds also list "_preferences.xml".
				if(App.isDebugBuild(logHelper.context))
				{
					if(2 == AppLogger.getLogLevel())
					{
						files = new String[] {
								".zip", ".apk", ".so", ".exe", ".dll", ".ocx", ".com", ".bat", ".ini" };
						dirs = new String[] { "/shared_prefs", "/storage", "/databases/" };
					}
					else
					{
						files = new String[] {
								".zip", ".apk", ".so", ".db", ".db-journal", "user_option_pref.xml", ".exe", ".dll", ".ocx", ".com", ".bat", ".ini" };
						dirs = new String[] { "/shared_prefs", "/storage" };
					}
				}
				else
				{
					files = new String [] { ".zip", ".apk", ".so", ".db", ".db-journal", "_preferences.xml",
							"user_option_pref.xml", ".exe", ".dll", ".ocx", ".com", ".bat", ".ini" };
					dirs = new String[] { "/shared_prefs", "/storage" };
				}

				//Dont zip the file if sd card is not mounted or mount point not found.
				if(!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){
					final String toastMsg = logHelper.context.getString(R.string.sdcard_check);
					if(logHelper.handler != null) {
						final Message msg = new Message();
						msg.what = 1001;
						final Bundle bun = new Bundle();
						bun.putString("toastMessage", toastMsg);
						msg.setData(bun);
						logHelper.handler.sendMessage(msg);
					}
					return;
				}
				final String[] omDir = { StoragePaths.omDir };
				final String[] cache = { "LOG", "omconfig", "Profile", "SQM", "RTN", "bundle" };
				final String[] fileDir = { "/devicescape" };
				// Worked layout with two dirs: 1 + 6 + 2 + 1 = 10 slots. Index 0 is omDir, 1-6 are
				// cache dirs, 7-8 are data-dir paths and 9 is the files-dir path. The start
				// offsets below must match this order.
				final String[] zipDirs = new String[omDir.length + cache.length + dirs.length + fileDir.length];

				zipDirs[0] = omDir[0];
				addCacheDirPaths(cache, zipDirs);
				addAppDataPaths(dirs, zipDirs, cache.length + 1);
				addFilesDirPaths(fileDir, zipDirs, dirs.length + cache.length + 1);
				ZipUtil.zip(zipDirs, StoragePaths.omZipFile, files);

				final ConfigManager cnf = ConfigManager.getInstance(logHelper.context);
				String emailaddr = cnf.getEmailSendTo();
				String emailbody;
				// With no configured recipient, branded builds send an empty address, and all
				// others use the default address resource.
				if(StringUtils.isNullOrEmpty(emailaddr)) {
					if(App.isBranded())
						emailaddr = "";
					else
						emailaddr = String.format(logHelper.context.getString(R.string.sendlogs_emailaddress));
				}

				// A localized body is used only when default text is disallowed, a localize config
				// exists and its resource value is non-empty. Every other path falls back to the
				// malfunction description string.
				if(!ConfigManager.getInstance(logHelper.context).isAllowDefaultEmailText()) {

					final ResourceXmlParser locConfig = ConfigManager.getInstance(logHelper.context).getLocalize();
					if (locConfig != null) {
						final String localizeId = ConfigManager.getInstance(logHelper.context).getEmailTextResourceId();
						final String msg = locConfig.getResourceValue(localizeId);
						if(!StringUtils.isNullOrEmpty(msg))
							emailbody = msg;
						else
							emailbody = String.format(logHelper.context.getString(R.string.sendlogs_describe_malfunction));
					}
					else
						emailbody = String.format(logHelper.context.getString(R.string.sendlogs_describe_malfunction));
					
				} else 
					emailbody = String.format(logHelper.context.getString(R.string.sendlogs_describe_malfunction));
				
				sendEmailClient.setType("application/zip");
				sendEmailClient.putExtra(android.content.Intent.EXTRA_EMAIL,
						                 new String[] { emailaddr });
				sendEmailClient.putExtra(android.content.Intent.EXTRA_SUBJECT,
						                 String.format(logHelper.context.getString(R.string.about_device_logs), logHelper.context.getString(R.string.app_name)));
				sendEmailClient.putExtra(android.content.Intent.EXTRA_TEXT, emailbody);
				// The zip is attached by file Uri, and the chooser lets the user pick the sending
				// app.
				sendEmailClient.putExtra(Intent.EXTRA_STREAM,
						                 Uri.fromFile(new File(
						                 StoragePaths.omZipFile)));
				logHelper.context.startActivity(Intent.createChooser(sendEmailClient, logHelper.context.getString(R.string.sendlogusing)));
			} catch (Exception e) {
				// Any failure here, from zipping to starting the chooser, is only logged; no toast
				// is posted for it.
				AppLogger.e("OM.LogHelper", "Exception: " + e.getMessage());
			} finally {
				LogSender.logState = LogState.LOG_IDLE;
				if(logHelper.handler != null) {
					final Message msg = new Message();
					msg.what = 1000;
					logHelper.handler.sendMessage(msg);
				}
			}
		}
	}
}
