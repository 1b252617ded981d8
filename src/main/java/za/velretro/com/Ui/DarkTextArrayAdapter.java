/*
 * Array adapter for the offline city list. It reuses the platform's one-line text row and only
 * recolours the text with the dark colour resource.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import za.velretro.com.R;

final class DarkTextArrayAdapter extends ArrayAdapter {

    /**
     * Used only to reach the list activity's resources through activity.activity.
     */
    final HotspotListHandler activity;

    DarkTextArrayAdapter(final HotspotListHandler activity, final Context ctx, final String[] arr) {
        super(ctx, android.R.layout.simple_list_item_1, arr);
        this.activity = activity;
    }

    @Override
    public final View getView(final int position, final View cv, final ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a bare TextView. The colour is set on every
        // call, so fresh and recycled rows both get it.
        TextView tv = (TextView) super.getView(position, cv, parent);
        tv.setTextColor(this.activity.activity.getResources().getColor(R.color.hsf_dark_txt_color));
        return tv;
    }

}
