/*
 * Static helpers behind the hotspot screens: spherical distance and offset maths, distance text in
 * miles or kilometres, string array growth, alert dialogs, image download and storage, and checks
 * against a shared SSID set. Each dialog builder attaches small listeners that post HotspotEvent
 * ordinals to the caller's Handler, so the caller's message loop decides what follows OK or Back.
 * querySsidSet fills the static HotspotState.ssidSet that isSsidInDirectories reads, so it must
 * run first. An image saved by saveImageToInternalMemory is read back by
 * getNoStreetviewImageFromFile when cityname equals familyName and cityTag equals the image name.
 */
package za.velretro.com.Hotspot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.blacklist.RecordStore;
import za.velretro.com.conn.ConnectionManager;

public final class HotspotUtils
{

  /**
   * Marker drawable names keyed by hotspot type string; getImageResource uses icon_wifi for any
   * type missing here, and previewIconNames plays the same role for previews.
   */
  public static Map iconNames = null;
  public static Map previewIconNames = null;

  static
  {
    iconNames = new HashMap();
    iconNames.put("RESTAURANT", "icon_restaurant");
    iconNames.put("AIRPORT", "icon_airport");
    iconNames.put("HOTEL", "icon_hotel");
    iconNames.put("CONVENTION", "icon_convention");
    previewIconNames = new HashMap();
    previewIconNames.put("RESTAURANT", "icon_preview_restaurant");
    previewIconNames.put("AIRPORT", "icon_preview_airport");
    previewIconNames.put("HOTEL", "icon_preview_hotel");
    previewIconNames.put("CONVENTION", "icon_preview_convention");
  }

  /**
   * Great-circle destination on a sphere of radius 6378137 m: start.x is latitude and start.y
   * longitude in degrees, distance is in meters, bearing in degrees clockwise from north. Example:
   * from (0, 0), 1000 m at bearing 90 gives about (0, 0.00898), since 1000 / 6378137 is about
   * 0.000157 rad.
   */
  private static PointF destinationPoint(PointF start, double distance, double bearing)
  {
    double startLatRads = Math.toRadians(start.x);
    double startLonRads = Math.toRadians(start.y);
    double radialDistance = distance / 6378137.0D;
    double bearingRadians = Math.toRadians(bearing);
    double endLatRads = Math.asin(Math.sin(startLatRads) * Math.cos(radialDistance) + Math.cos(startLatRads) * Math.sin(radialDistance) * Math.cos(bearingRadians));
    double endLonRads = startLonRads + Math.atan2(Math.sin(bearingRadians) * Math.sin(radialDistance) * Math.cos(startLatRads), Math.cos(radialDistance) - Math.sin(startLatRads) * Math.sin(endLatRads));
    double dellatitude = Math.toDegrees(endLatRads);
    double dellongitude = Math.toDegrees(endLonRads);
    PointF result = new PointF((float) dellatitude, (float) dellongitude);
    return result;
  }

  /**
   * Follows redirects by hand so each hop can be checked: only http and https targets are allowed,
   * a missing Location header throws, and more than five redirects throw SecurityException. The
   * caller closes the returned stream.
   */
  private static InputStream openFollowingRedirects(URLConnection c) throws IOException
  {
    URLConnection uc = c;
    InputStream in = null;

    int redirectCount = 0;
    while (true)
    {
      if (uc instanceof HttpURLConnection)
      {
        ((HttpURLConnection) uc).setInstanceFollowRedirects(false);
      }
      in = uc.getInputStream();
      if (uc instanceof HttpURLConnection)
      {
        HttpURLConnection huc = (HttpURLConnection) uc;
        int stat = huc.getResponseCode();
        // Codes 300 to 307 count as redirects except 304 Not Modified and 306, which are returned
        // as they are.
        if (stat >= 300 && stat <= 307 && stat != 306 && stat != HttpURLConnection.HTTP_NOT_MODIFIED)
        {
          URL base = huc.getURL();
          String loc = huc.getHeaderField("Location");
          URL target = null;
          if (loc != null)
          {
            target = new URL(base, loc);
          }
          huc.disconnect();
          // Redirection should be allowed only for HTTP and HTTPS
          // and should be limited to 5 redirections at most.
          if (target == null || !(target.getProtocol().equals("http") || target.getProtocol().equals("https")) || redirectCount >= 5)
          {
            throw new SecurityException("illegal URL redirect");
          }
          uc = target.openConnection();
          // The limit is checked before this increment, so five redirects are followed and a sixth
          // one throws.
          redirectCount++;
          continue;
        }
      }
      break;
    }
    return in;
  }

  /**
   * Degrees to radians on boxed values; a null argument throws NullPointerException on unboxing.
   * Example: 90.0 gives about 1.5708.
   */
  private static Double toRadians(Double deg)
  {
    return deg * Math.PI / 180;
  }

  // true if the string holds only '0' and '.' characters
  private static boolean isZeroString(String lat)
  {

    // Empty input also yields true, since the loop never runs; "0.00" yields true and "0.01"
    // false.
    boolean res = true;
    for (int i = 0; i < lat.length(); i++)
    {
      if (lat.charAt(i) != '0' && lat.charAt(i) != '.')
      {
        res = false;
        return res;
      }
    }
    return res;
  }

  /**
   * Returns a new array of newSize holding oldArray's leading elements, padded with null or
   * truncated; below API level 9 a reflective copy gives the same result.
   */
  private static String[] resizeArray(String[] oldArray, int newSize)
  {
    String[] newArray;
    if (Build.VERSION.SDK_INT >= 9)
    {
      newArray = Arrays.copyOf(oldArray, newSize);
    }
    else
    {
      Class elementType = oldArray.getClass().getComponentType();
      int oldSize = java.lang.reflect.Array.getLength(oldArray);
      Object newArrayObj = java.lang.reflect.Array.newInstance(elementType, newSize);
      System.arraycopy(oldArray, 0, newArrayObj, 0, Math.min(oldSize, newSize));
      newArray = (String[]) newArrayObj;
    }
    return newArray;
  }

  /**
   * Returns a copy one element longer with newElement last, leaving the input unchanged. Example:
   * {"a", "b"} plus "c" gives {"a", "b", "c"}.
   */
  public static String[] addElement(String[] oldArrays, String newElement)
  {
    int oldSize = oldArrays.length;
    String[] newArrays = resizeArray(oldArrays, oldSize + 1);
    newArrays[oldSize] = newElement;
    return newArrays;
  }

  /**
   * Distance in miles: Location.distanceTo gives meters, divided by 1609.34 meters per mile,
   * unlike calculateDistance, which returns kilometres.
   */
  public static double calDistance(double lat_a, double lng_a, double lat_b, double lng_b)
  {
    Location currLocation = new Location("point user");
    currLocation.setLatitude(lat_a);
    currLocation.setLongitude(lng_a);
    Location dest = new Location("point hotspot");
    dest.setLatitude(lat_b);
    dest.setLongitude(lng_b);
    float distance = currLocation.distanceTo(dest) / 1609.34f;
    return distance;
  }

  /**
   * Haversine distance in kilometres on a 6371 km sphere. Example: (0, 0) to (0, 1) gives dLng
   * 0.01745 rad, c about 7.6e-5, b about 0.01745, and about 111.2 km.
   */
  public static double calculateDistance(double lat1, double lng1, double lat2, double lng2)
  {
    Double earthRadius = 6371.0D;
    Double dLat = toRadians(lat2 - lat1);
    Double dLng = toRadians(lng2 - lng1);
    Double sindLat = Math.sin(dLat / 2);
    Double sindLng = Math.sin(dLng / 2);
    Double c = (Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * sindLng * sindLng) + (sindLat * sindLat);
    Double b = 2 * Math.atan2(Math.sqrt(c), Math.sqrt(1 - c));
    return earthRadius * b;
  }

  /**
   * True when ConnectionManager's isMdsConnected or isWifiConnected is true; otherwise false.
   */
  public static boolean checkInternetConnection(Context context)
  {
    boolean result = false;
    ConnectionManager conMgr = ConnectionManager.getInstance(context);
    if (conMgr.isMdsConnected() || conMgr.isWifiConnected())
    {
      result = true;
    }
    return result;
  }

  /**
   * Returns a new array of A's elements followed by B's, leaving both inputs unchanged. Example:
   * {"a"} and {"b", "c"} give {"a", "b", "c"}.
   */
  public static String[] concat(String[] A, String[] B)
  {
    int aLen = A.length;
    int bLen = B.length;
    String[] C = resizeArray(A, aLen + bLen);
    System.arraycopy(B, 0, C, aLen, bLen);
    return C;
  }

  /**
   * Cancel/OK confirmation: OK posts DELETE_OK and Back posts BACKKEY_PRESSED to
   * deleteLibraryHandler, while Cancel only closes the dialog. Title and message are set only when
   * non-empty, and outside touches do not dismiss it.
   */
  public static void displayDeleteWarningDialog(Context context, Handler deleteLibraryHandler, String title, String deleteContent)
  {
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    if (null != title && title.length() != 0)
    {
      alertDialog.setTitle(title);
    }
    if (null != deleteContent && deleteContent.length() != 0)
    {
      alertDialog.setMessage(deleteContent);
    }
    alertDialog.setOnKeyListener(new DeleteKeyListener(deleteLibraryHandler));
    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.Cancel), new DeleteCancelListener());
    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DeleteOkListener(deleteLibraryHandler));
    alertDialog.setCanceledOnTouchOutside(false);
    // context must be an Activity or this cast throws ClassCastException; nothing is shown while
    // that activity is finishing.
    if (!((Activity) context).isFinishing())
    {
      alertDialog.show();
    }
  }

  /**
   * One OK button, placed in the negative slot, posts ERROR_DIALOG_OK; Back posts BACKKEY_PRESSED
   * and Search is swallowed, so the two exits stay distinguishable.
   */
  public static void displayErrorDialog(Context context, Handler hotspotHandler, String title, String errorMessagePara)
  {
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    if (null != title && title.length() != 0)
    {
      alertDialog.setTitle(title);
    }
    if (null != errorMessagePara && errorMessagePara.length() != 0)
    {
      // The message is parsed as HTML, so markup in errorMessagePara is rendered rather than shown
      // literally.
      Spanned html = Html.fromHtml(errorMessagePara);
      SpannableStringBuilder errorMessage = new SpannableStringBuilder();
      errorMessage.append(html);
      alertDialog.setMessage(errorMessage);
    }
    alertDialog.setOnKeyListener(new ErrorKeyListener(hotspotHandler));
    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.OK), new ErrorOkListener(hotspotHandler));
    alertDialog.setCanceledOnTouchOutside(false);
    if (!((Activity) context).isFinishing())
    {
      alertDialog.show();
    }
  }

  /**
   * Like displayErrorDialog but with a plain-text message and an OK that posts nothing; only Back
   * reaches hotspotHandler, as BACKKEY_PRESSED.
   */
  public static void displayNoRecordDialog(Context context, Handler hotspotHandler, String title, String errorMessagePara)
  {
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    if (null != title && title.length() != 0)
    {
      alertDialog.setTitle(title);
    }
    if (null != errorMessagePara && errorMessagePara.length() != 0)
    {
      alertDialog.setMessage(errorMessagePara);
    }
    alertDialog.setOnKeyListener(new NoRecordKeyListener(hotspotHandler));
    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.OK), new NoRecordOkListener());
    alertDialog.setCanceledOnTouchOutside(false);
    if (!((Activity) context).isFinishing())
    {
      alertDialog.show();
    }
  }

  /**
   * Opens a maps directions URL from the current point to the destination, each as "lat,lng",
   * through ACTION_VIEW; with no app to handle it, startActivity throws ActivityNotFoundException,
   * uncaught here.
   */
  public static void getDirections(Context context, double currlatitude, double currlongitude, double dstlatitude, double dstlongitude)
  {
    Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?&saddr=" + currlatitude + "," + currlongitude + "&daddr=" + dstlatitude + "," + dstlongitude);
    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
    mapIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    context.startActivity(mapIntent);
  }

  /**
   * Formats a distance given in miles by cutting its decimal text to four characters, without
   * rounding, then adding the unit; newFormat converts to kilometres first. An all-zero cut
   * becomes "0". Examples: 12.3456 gives "12.3 mi", 5.0 gives "5.0 mi", 0.0012 gives "0 mi".
   */
  public static String getDistanceString(double distance, boolean newFormat)
  {
    String distanceString;
    int length = 0;
    length = String.valueOf(distance).length();
    if (!newFormat)
    {
      Context context = App.getContext();
      String mi = context.getResources().getString(R.string.mi);
      if (length >= 4)
      {
        distanceString = String.valueOf(distance).substring(0, 4);
      }
      else
      {
        distanceString = String.valueOf(distance).substring(0, length);
      }
      if (isZeroString(distanceString))
      {
        distanceString = String.valueOf(0) + " " + mi;
      }
      else
      {
        distanceString += " " + mi;
      }
    }
    else
    {
      Context context = App.getContext();
      String km = context.getResources().getString(R.string.km);
      // 1.609344f is a float literal, so the factor carries float rounding; 1.0 mile still prints
      // as "1.60 km" after the cut.
      double distanceKm = distance * 1.609344f;
      length = String.valueOf(distanceKm).length();
      if (length >= 4)
      {
        distanceString = String.valueOf(distanceKm).substring(0, 4);
      }
      else
      {
        distanceString = String.valueOf(distanceKm).substring(0, length);
      }
      if (isZeroString(distanceString))
      {
        distanceString = String.valueOf(0) + " " + km;
      }
      else
      {
        distanceString += " " + km;
      }
    }
    return distanceString;
  }

  /**
   * Returns four points distkm away, in the order north, east, south, west, each with latitude in
   * x and longitude in y. Unparseable strings throw NumberFormatException and null throws
   * NullPointerException. Example: 1 km from (0, 0) puts rc[0] near latitude 0.00898.
   */
  public static PointF[] getFineQueryPoints(String latitudeStr, String longitudeStr, double distkm)
  {
    PointF[] rc = new PointF[4];
    PointF latlong = new PointF();
    latlong.x = Float.parseFloat(latitudeStr);
    latlong.y = Float.parseFloat(longitudeStr);
    double distMeters = distkm * 1000.0d;
    {
      rc[0] = destinationPoint(latlong, distMeters, 0.0d);
    }
    {
      rc[1] = destinationPoint(latlong, distMeters, 90.0d);
    }
    {
      rc[2] = destinationPoint(latlong, distMeters, 180.0d);
    }
    {
      rc[3] = destinationPoint(latlong, distMeters, 270.0d);
    }
    return rc;
  }

  /**
   * Picks the marker map when forMarker is true and the preview map otherwise, using the wifi
   * icons for unknown or null types; getIdentifier returns 0 when no such drawable exists.
   */
  public static int getImageResource(Context context, String typename, boolean forMarker)
  {
    String mapOverlayVals;
    if (forMarker)
    {
      mapOverlayVals = "drawable/" + (iconNames.containsKey(typename) ? (String) iconNames.get(typename) : "icon_wifi");
    }
    else
    {
      mapOverlayVals = "drawable/" + (previewIconNames.containsKey(typename) ? (String) previewIconNames.get(typename) : "icon_preview_wifi");
    }
    int resourceID = context.getResources().getIdentifier(mapOverlayVals, "drawable", context.getPackageName());
    return resourceID;
  }

  public static LocationStrings getLastLocationStrings()
  {
    HotspotDetectCurrentLocation detectLocation = new HotspotDetectCurrentLocation(App.getContext());
    LocationStrings rc = detectLocation.getLastLocationStrings();
    return rc;
  }

  /**
   * Decodes dataDir/app_<cityname>/<cityTag>, the directory Context.getDir uses; decodeFile
   * returns null when the file is missing or cannot be decoded.
   */
  public static Bitmap getNoStreetviewImageFromFile(Context context, String cityname, String cityTag)
  {
    Bitmap imgRet = null;
    String path = context.getApplicationInfo().dataDir;
    String defaultPath = path + "/app_" + cityname + "/" + cityTag;
    imgRet = BitmapFactory.decodeFile(defaultPath);
    return imgRet;
  }

  public static String getPreviewDistanceString(double distance, boolean newFormat)
  {
    int i = 1;
    String distanceString = getDistanceString(distance, newFormat);
    int length = distanceString.length();
    // Drops a leading zero so that "0.51 mi" becomes ".51 mi"; "0 mi" keeps its digit.
    if (length > 1 && distanceString.charAt(0) == '0' && distanceString.charAt(1) == '.')
    {
      return distanceString.substring(i, length);
    }
    return distanceString;
  }

  /**
   * Downloads and decodes an image with 20-second connect and read timeouts; any exception is
   * logged and yields null, and the first connection is disconnected in finally on both paths.
   */
  public static Bitmap HttpGetImage(String myUrl)
  {
    Bitmap bm = null;
    InputStream is = null;
    HttpURLConnection connection = null;
    try
    {
      URL url = new URL(myUrl);
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("GET");
      connection.setConnectTimeout(20000);
      connection.setReadTimeout(20000);
      connection.connect();
      AppLogger.d("OM.HotspotUtils", "hotspot HttpGetImage response is: " + connection.getResponseCode());
      is = openFollowingRedirects(connection);
      bm = BitmapFactory.decodeStream(is);
      is.close();
    }
    catch (Exception e)
    {
      AppLogger.e("OM.HotspotUtils", String.format("hotspot HttpGet url exception %s", e.getMessage()));
      return null;
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
    return bm;
  }

  /**
   * True only for status 0 (success); recoverable and unrecoverable errors both give false and
   * differ only in the log line.
   */
  public static boolean isGooglePlayServicesAvailable(Context context)
  {
    boolean rc = true;
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    if (status == 0)
    {
      AppLogger.d("OM.HotspotUtils", "isGooglePlayServicesAvailable status is: success.");
    }
    else if (GooglePlayServicesUtil.isUserRecoverableError(status))
    {
      rc = false;
      AppLogger.e("OM.HotspotUtils", "isGooglePlayServicesAvailable status is: isUserRecoverableError");
    }
    else
    {
      rc = false;
      AppLogger.e("OM.HotspotUtils", "isGooglePlayServicesAvailable status is: NotRecoverableError");
    }
    return rc;
  }

  /**
   * Returns false, and logs, while HotspotState.ssidSet is still null because querySsidSet has not
   * filled it.
   */
  public static boolean isSsidInDirectories(String ssid)
  {
    boolean rc = false;
    if (HotspotState.ssidSet != null)
    {
      rc = HotspotState.ssidSet.contains(ssid);
    }
    else
    {
      AppLogger.i("OM.HotspotUtils", "HotspotDataStore.mSsidSet is null!");
    }
    return rc;
  }

  /**
   * Replaces the shared HotspotState.ssidSet with RecordStore's set, which may be null; later
   * lookups see it at once.
   */
  public static void querySsidSet()
  {
    Context context = App.getContext();
    HotspotState.ssidSet = RecordStore.getInstance(context).querySsidSet();
    if (HotspotState.ssidSet != null)
    {
      AppLogger.i("OM.HotspotUtils", "size of mSsidSet = " + HotspotState.ssidSet.size());
    }
    else
    {
      AppLogger.i("OM.HotspotUtils", "mSsidSet is null");
    }
  }

  /**
   * Writes bmpImage as PNG named wifiImageName into the app_<familyName> directory, replacing any
   * existing file; returns false when the directory is missing or the file cannot be opened, while
   * close failures are only printed.
   */
  public static boolean saveImageToInternalMemory(Context context, Bitmap bmpImage, String familyName, String wifiImageName)
  {
    boolean rc = true;
    File directory = context.getDir(familyName, Context.MODE_PRIVATE);
    File mypath = new File(directory, "");
    if (!mypath.exists())
    {
      AppLogger.e("OM.HotspotUtils", "Failed to create directory");
      rc = false;
    }
    else
    {
      String filePath = mypath.getAbsolutePath() + "/" + wifiImageName;
      FileOutputStream fos = null;
      try
      {
        fos = new FileOutputStream(filePath);
        bmpImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
        rc = false;
      }
      finally
      {
        try
        {
          if (fos != null)
          {
            fos.close();
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return rc;
  }

  /**
   * when the network is error, print error message on screen.
   */
  public static void showNetworkErrorDialog(Context context, Handler hotspotHandler, int error)
  {
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    // Code 1000 selects the network error text; every other code shows the internal server error
    // text and is logged.
    switch (error)
    {
      case 1000:
        alertDialog.setMessage(context.getResources().getString(R.string.network_error_message));
        break;
      default:
        alertDialog.setMessage(context.getResources().getString(R.string.internal_server_error));
        AppLogger.i("OM.HotspotUtils", "HTTP errror code :" + Integer.toString(error));
    }
    // Search and Back are both swallowed without posting, so OK is the only way out, and it posts
    // ERROR_DIALOG_OK.
    alertDialog.setOnKeyListener(new ConsumeKeyListener());
    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.OK), new NetworkErrorOkListener(hotspotHandler));
    alertDialog.setCanceledOnTouchOutside(false);
    if (!((Activity) context).isFinishing())
    {
      alertDialog.show();
    }
  }

}
