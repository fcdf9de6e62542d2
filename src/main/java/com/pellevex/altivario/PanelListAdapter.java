/*
 * Builds list rows of an icon and a label. Row i takes labels[i] and the i-th drawable of a
 * typed-array resource. A row layout is inflated only when no recycled view is passed in.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class PanelListAdapter<T> extends ArrayAdapter<String> {

    private Context context;
    private LayoutInflater inflater;

    private int iconArrayResId;
    private String[] labels;

    public PanelListAdapter(Context context, int resourceId, String[] labels, int iconArrayResId) {

        super(context, resourceId, labels);
        this.context = context;
        this.iconArrayResId = iconArrayResId;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.labels = labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.panel_list_row, null);
        }

        // The typed array is obtained for each row and recycled before returning. A position with
        // no entry yields resource id 0.
        TypedArray iconArray = context.getResources().obtainTypedArray(iconArrayResId);
        ((ImageView) convertView.findViewById(R.id.panel_list_row_icon)).setImageResource(iconArray.getResourceId(position, 0));
        ((TextView) convertView.findViewById(R.id.panel_list_row_name)).setText(labels[position]);

        iconArray.recycle();
        return convertView;
    }
}
