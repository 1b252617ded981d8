/*
 * Posts one user hotspot report to the hotspot server on a background thread and keeps it on disk
 * when the post does not succeed. execute takes the report text and a "true"/"false" flag for
 * showing a success toast. doInBackground picks the host and sends a form-encoded POST. It treats
 * the report as sent only when the reply is HTTP 200 and contains "Received". A failed send
 * rewrites the queue file through HotspotReportHelper, and onPostExecute clears that file and
 * optionally shows the toast once a send succeeds.
 */
package za.velretro.com.Hotspot;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;

public final class HotspotReportSubmitTask extends AsyncTask<String,Void,Boolean>
{
    final HotspotReportHelper feedbackHelper;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
     * after the background work finishes.
     */
    private boolean showToast = false;

    public HotspotReportSubmitTask(HotspotReportHelper feedbackHelper)
    {
        this.feedbackHelper = feedbackHelper;
    }

    protected final Boolean doInBackground(String... inputParam)
    {
        // Boolean.valueOf gives true only for "true" ignoring case; any other string, such as
        // "false", disables the toast.
        showToast = Boolean.valueOf(inputParam[1]);

        String response = "";
        String apiKey = "";
        String hostname = "";
        boolean feedbackSent = false;

        HttpURLConnection conn = null;
        String urlParameters = null;
        DataOutputStream wr = null;
        InputStream in = null;
        BufferedReader bf = null;
        StringBuilder sb = new StringBuilder();

        try
        {
            // When the activated state is 1 the default host is used; otherwise the configured
            // host is used, falling back to the default if it is null or empty.
            if(ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState() == 1)
            {
                hostname = ConfigManager.getInstance(App.getContext()).getDefaultHotspotHostname();
            }
            else
            {
                hostname = ConfigManager.getInstance(App.getContext()).getHotspotHostname();
                if(StringUtils.isNullOrEmpty(hostname))
                {
                    hostname = ConfigManager.getInstance(App.getContext()).getDefaultHotspotHostname();
                }
            }

            // Hotspot Report Feedback
            StringBuilder urlBuilder = new StringBuilder();
            // The endpoint name is appended directly, so the hostname must already end with any
            // needed path separator.
            urlBuilder.append(hostname).append("submituserhotspotreport");
            String url = urlBuilder.toString();
            apiKey = App.getContext().getResources().getString(R.string.default_hotspot_api_key);

            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // With redirects off, a 3xx reply is not followed and so counts as a failed send.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.connect();
            wr = new DataOutputStream(conn.getOutputStream());
            // Both values are URL-encoded as UTF-8 so characters such as & or = in the report JSON
            // cannot split the form fields.
            urlParameters = "userhotspotreport=" + URLEncoder.
                    encode(inputParam[0], "UTF-8") + "&api_key=" + URLEncoder.encode(apiKey, "UTF-8");

            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            int responseCode = conn.getResponseCode();
            AppLogger.info("OM.HotspotReportHelper", "responseCode = " + responseCode);

            if(responseCode == 200)
            {
                in = conn.getInputStream();
                InputStreamReader is = new InputStreamReader(in, "utf-8");

                bf = new BufferedReader(is);
                String line;
                // Lines are rejoined with a trailing space each, so the check below matches
                // "Received" anywhere in the body regardless of line breaks.
                while((line = bf.readLine()) != null)
                {
                    sb.append(line + " ");
                }
                bf.close();
                response = sb.toString();

                // Check for response from server
                feedbackSent = response.contains("Received");
                AppLogger.debug("OM.HotspotReportHelper", "response = " + response);
            }
            else
            {
                AppLogger.debug("OM.HotspotReportHelper", conn.getResponseMessage());
            }
        }
        catch(MalformedURLException mue)
        {
            AppLogger.error("OM.HotspotReportHelper",
                    String.format("MalformedURLException %s", mue.getMessage()));
            mue.printStackTrace();
        }
        catch(IllegalStateException ise)
        {
            AppLogger.error("OM.HotspotReportHelper",
                    String.format("IllegalStateException %s", ise.getMessage()));
            ise.printStackTrace();
        }
        catch(IllegalAccessError iae)
        {
            AppLogger.error("OM.HotspotReportHelper",
                    String.format("ProtocolException %s", iae.getMessage()));
            iae.printStackTrace();
        }
        catch(IOException ioe)
        {
            AppLogger.error("OM.HotspotReportHelper",
                    String.format("IOException %s", ioe.getMessage()));
            ioe.printStackTrace();
        }
        catch(NullPointerException npe)
        {
            AppLogger.error("OM.HotspotReportHelper",
                    String.format("NullPointerException %s", npe.getMessage()));
            npe.printStackTrace();
        }
        finally
        {
            // Disconnect runs on success and after every caught exception, releasing the
            // connection either way.
            if(conn != null)
                conn.disconnect();
        }

        // Save the feedback to file at app temp directory if not sent successfully.
        if(!feedbackSent)
        {
            // Because feedbackSent starts false, a non-200 reply or any exception caught above
            // also lands here, and the report is queued for the next ONLINE event.
            AppLogger.error("OM.HotspotReportHelper", "The hotspot feedback is failed to send to server!");
            feedbackHelper.writeToDisk(inputParam[0]);
        }

        return feedbackSent;
    }

    protected final void onPostExecute(Boolean result)
    {
        AppLogger.info("OM.HotspotReportHelper", "HotspotReportSubmitTask result =" + result);
        if(result)
        {
            if(showToast)
            {
                Toast.makeText(feedbackHelper.appContext, feedbackHelper.appContext.getResources().
                        getString(R.string.toast_submit_feedback), Toast.LENGTH_LONG).show();
            }
            // Clears the queue by truncating the file, which leaves it present but empty, so
            // ConnectivityReceiver logs that nothing is queued.
            feedbackHelper.writeToDisk("");
        }
    }
}
