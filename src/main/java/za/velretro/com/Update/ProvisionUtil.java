/*
 * Helpers for the profile bundled as a raw resource. They copy it into the app's private download
 * directory as a zip, extract that zip into Profile_update, and check whether the resource holds
 * any bytes. Each method reports failure by logging and returning false instead of throwing.
 * createProfileZip has to have run before extractProfileZip can find a file.
 */
package za.velretro.com.Update;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.ZipUtil;

public final class ProvisionUtil
{
  private static String TAG = "OM.ProvisionUtil";
  
  /**
   * Copies the raw resource in 4096-byte chunks and returns true only if at least one byte was
   * written.
   */
  public static boolean createProfileZip(Context paramContext)
  {
    int i = 0;
    Resources localResources = paramContext.getResources();
    try
    {
      // getDir with mode 0 (private) creates the directory if needed, and the exists check catches
      // a failure to do so.
      File localFile = paramContext.getDir("download", 0);
      if (!localFile.exists())
      {
        AppLogger.error(TAG, "FAILED to create directory " + localFile.getAbsolutePath());
        return false;
      }
      InputStream localInputStream = localResources.openRawResource(R.raw.open_mobile_profile);
      if (localInputStream == null) {
        return false;
      }
      byte[] arrayOfByte = new byte[4096];
      FileOutputStream localFileOutputStream = null;
      for (;;)
      {
        int k = localInputStream.read(arrayOfByte);
        // A read of 0 or -1 ends the copy.
        if (k <= 0) {
          break;
        }
        // The output file is opened only after the first non-empty read, so an empty resource
        // leaves no file behind and ends with false. For a 10000-byte resource, the reads give
        // 4096, 4096 and 1808, then -1, so i ends at 10000.
        if (localFileOutputStream == null) {
          localFileOutputStream = new FileOutputStream(localFile + "/Open_Mobile_Profile.zip");
        }
        i += k;
        localFileOutputStream.write(arrayOfByte, 0, k);
      }
      if (localFileOutputStream != null) {
        localFileOutputStream.close();
      }
    }
    catch (Exception localException)
    {
      AppLogger.error(TAG, "createProfileZip " + localException.getMessage());
      return false;
    }
    if (i > 0)
    {
      AppLogger.info(TAG, "extracted bundled profile");
      return true;
    }
    AppLogger.info(TAG, "bundle profile not found");
    return false;
  }
  
  /**
   * Returns false if the zip is absent or ZipUtil reports failure. The zip name is set only when
   * the file exists, so the null-or-empty check turns a missing file into false.
   */
  public static boolean extractProfileZip(Context paramContext)
  {
    String str2;
    if (new File(paramContext.getDir("download", 0), "Open_Mobile_Profile.zip").exists()) {
      str2 = "Open_Mobile_Profile.zip";
    } else {
      str2 = "";
    }
    String str1 = str2;
    if (StringUtils.isNullOrEmpty(str1))
    {
      AppLogger.info(TAG, "profile zip not found");
      return false;
    }
    AppLogger.info(TAG, String.format("extracting file %s", new Object[] { str1 }));
    if (!ZipUtil.extractZipFile(paramContext, "download", "Open_Mobile_Profile.zip", "Profile_update"))
    {
      AppLogger.info(TAG, String.format("failed to extract %s", new Object[] { str1 }));
      return false;
    }
    return true;
  }
  
  /**
   * Reads only the first chunk of the resource, so true means it has at least one byte. A null
   * context or any read error, such as a missing resource, gives false.
   */
  public static boolean isNonEmptyProfilePresent(Context paramContext)
  {
    boolean bool2;
    if (paramContext == null)
    {
      bool2 = false;
      AppLogger.error(TAG, "Application context is null");
    }
    else
    {
      Resources localResources = paramContext.getResources();
      bool2 = false;
      try
      {
        InputStream localInputStream = localResources.openRawResource(R.raw.open_mobile_profile);
        if (localInputStream != null)
        {
          byte[] arrayOfByte = new byte[4096];
          boolean bool1;
          if (localInputStream.read(arrayOfByte) > 0) {
            bool1 = true;
          } else {
            bool1 = false;
          }
          bool2 = bool1;
          if (bool2) {
            AppLogger.info(TAG, "profile found");
          } else {
            AppLogger.info(TAG, "profile NOT found");
          }
        }
      }
      catch (Exception localException)
      {
        AppLogger.error(TAG, "isNonEmptyProfilePresent " + localException.getMessage());
      }
    }
    return bool2;
  }
}
