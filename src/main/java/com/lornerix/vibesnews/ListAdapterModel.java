/*
 * Array adapter that renders one row per title, showing the id, title and date found at the same
 * position in three parallel lists.
 */
package com.lornerix.vibesnews;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterModel extends ArrayAdapter<String> {

    Context context;
    int groupid;

    ArrayList<String> titles;
    ArrayList<String> ids;
    ArrayList<String> dates;

    String path;


    public ListAdapterModel(Context context, int vg, int id, ArrayList<String> ids, ArrayList<String> titles, ArrayList<String> dates) {
        // The superclass gets titles, so the row count follows titles; ids and dates must be at
        // least as long, or getView throws IndexOutOfBoundsException.
        super(context, vg, id, titles);
        this.context = context;
        groupid = vg;

        this.titles = titles;
        this.ids = ids;
        this.dates = dates;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        //LayoutInflater class is used to instantiate layout XML file into its corresponding View objects.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no reused row can
        // keep stale text.
        View itemView = inflater.inflate(groupid, parent, false);

        //Set text for TextView

        TextView textID = (TextView) itemView.findViewById(R.id.ids);
        // The id is still set as the row's text, so it can be read back from the view even while
        // it is hidden.
        textID.setText(ids.get(position));
        textID.setTextColor(0x00000000);     // Makes ids color invisible.

        TextView textTitle = (TextView) itemView.findViewById(R.id.titles);
        String title = titles.get(position);
        textTitle.setText(title);
        textTitle.setTextColor(Color.BLACK);    // Makes title color black.

        TextView textDates = (TextView) itemView.findViewById(R.id.dates);
        String date = dates.get(position);
        textDates.setText(date);
        textDates.setTextColor(Color.BLACK);    // Makes date color black.

        return itemView;
    }
}
