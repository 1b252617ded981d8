package za.velretro.com.Hotspot;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

import za.velretro.com.R;

/**
 * Fills the map info window from the record whose key matches the marker snippet.
 */
public final class HotspotInfoAdapter implements GoogleMap.InfoWindowAdapter
{
    LayoutInflater inflater=null;
    // Key is the marker snippet, and HotspotRecord contains the info for the marker.
    Map<String, HotspotRecord> recordsByKey = new HashMap<String, HotspotRecord>();

    public HotspotInfoAdapter(LayoutInflater inflater_, Map<String,HotspotRecord> recordsByKey_)
    {
        inflater = inflater_;
        recordsByKey = recordsByKey_;
    }

    /**
     * Returning null keeps the default window frame and asks getInfoContents for the body.
     */
    @Override
    public final View getInfoWindow(Marker marker)
    {
        // Use the default info view
        return null;
    }

    @Override
    public final View getInfoContents(Marker marker)
    {
        // Getting view from the layout file hotspot_popup
        View v = inflater.inflate(R.layout.hotspot_popup, null);

        // Getting reference to the Icon
        ImageView theIcon = (ImageView) v.findViewById(R.id.icon);

        final String hotspotKey = marker.getSnippet();
        // A marker with no matching record, or a null snippet, gets the layout with only its
        // default contents.
        HotspotRecord item = recordsByKey.get(hotspotKey);

        if(item != null)
        {
            // Setting the Hotspot Icon to the ImageView
            theIcon.setBackgroundResource(item.getmImageResource());

            // Getting reference to the TextView <Name>
            TextView tvName = (TextView)v.findViewById(R.id.name);

            // Setting the name
            tvName.setText(item.getmMapSearchName());

            // Getting reference to the TextView <Address>
            TextView tvAddress = (TextView)v.findViewById(R.id.address);

            // Setting the address
            tvAddress.setText(item.getmSiteAddress());
        }

        // A new view is inflated on every call; nothing is reused.
        return v;
    }
}
