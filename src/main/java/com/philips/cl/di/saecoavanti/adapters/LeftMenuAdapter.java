/*
 * Lists menu entries for an AdapterView, each an OccurrenceRecord drawn into a single TextView
 * row. The record's name becomes the text and its id is used as the drawable resource at the row's
 * start edge. When a row at the stored selected position is bound, it is passed to the
 * OnViewSelectedListener.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.state.OccurrenceRecord;

import java.util.List;

public class LeftMenuAdapter extends BaseAdapter {

    public interface OnViewSelectedListener {
        public void onViewSelected(View view);
    }

    private List<OccurrenceRecord> items;
    private Context context;
    /**
     * -1 matches no row, so no row is reported to the listener while it holds this value.
     */
    private int selectedPosition = -1;

    private OnViewSelectedListener listener;

    public LeftMenuAdapter(Context context, List<OccurrenceRecord> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Object item = getItem(position);

        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.left_menu_list_item, parent, false);
        }
        // The cast requires the row layout's root to be a TextView; a recycled convertView is
        // reused without inflating again.
        TextView text = (TextView) view;

        OccurrenceRecord record = (OccurrenceRecord) item;

        text.setText(record.getName());
        // Relative drawables place the icon at the start edge, which flips in right-to-left
        // layouts; before API 17 only the left-edge call is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The record id is passed as a drawable resource id; 0 puts no drawable on the other
            // three sides.
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(record.getId(), 0, 0, 0);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(record.getId(), 0, 0, 0);
        }

        // Every bound row is marked selected, not only the one at selectedPosition.
        view.setSelected(true);
        if (position == selectedPosition) {
            listener.onViewSelected(view);
        }
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A null entry fails the instanceof test and is reported as disabled.
        return getItem(position) instanceof OccurrenceRecord;
    }
}
