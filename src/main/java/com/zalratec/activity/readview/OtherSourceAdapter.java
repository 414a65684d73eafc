/*
 * Adapter over page.otherSources for the end page's list of other sites; a null list gives zero
 * rows. Each row reuses or inflates its layout and fills in the site name, a 新 line built from the
 * site's url, and a 共…章 line from getPriority and the type label. The name and title are coloured
 * by whether the site's source id equals page.sid.
 */
package com.zalratec.activity.readview;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalratec.view.SourceListDialog;
import com.shuqi.cont1.R;

/**
 * The end page's other sites of the book: site name, newest chapter, chapter count and update
 * time; the site being read is marked.
 */
class OtherSourceAdapter extends BaseAdapter {
    final EndPage page;

    OtherSourceAdapter(EndPage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return page.otherSources == null ? 0 : page.otherSources.size();
    }

    @Override
    public Object getItem(int position) {
        // Not null-checked; the list only asks for positions below getCount, which is 0 when
        // otherSources is null.
        return page.otherSources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching it, so the list adds the row itself.
            convertView = LayoutInflater.from(page.getContext()).inflate(R.layout.listview_item_changesource_list, parent, false);
        }
        SourceListDialog.SourceSite site = (SourceListDialog.SourceSite) getItem(position);
        TextView siteView = (TextView) convertView.findViewById(R.id.textview_site);
        TextView titleView = (TextView) convertView.findViewById(R.id.textview_title);
        TextView infoView = (TextView) convertView.findViewById(R.id.textview_info);
        siteView.setText(site.getSiteName());
        titleView.setText("新：" + site.getUrl());
        infoView.setText("共" + site.getPriority() + "章 / " + site.getTypeLabel(page.getContext()));
        // A site with a null source id never counts as the one being read.
        boolean current = site.getSourceId() != null && site.getSourceId().equals(page.sid);
        int color = ContextCompat.getColor(page.getContext(), current ? R.color.color_774e9c : R.color.text_brown);
        siteView.setTextColor(color);
        titleView.setTextColor(color);
        return convertView;
    }
}
