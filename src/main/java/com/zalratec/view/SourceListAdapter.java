/*
 * Builds the dialog's mixed source list from three sections in order: dialog.sites, then
 * dialog.sourceNames, then the items of SourceListDialog.sharedTask. Each of the last two sections
 * gets a header row in front only when it is non-empty. getItemViewType maps a position to a row
 * type, getItemByType subtracts the rows before that section to find the item, and getView builds
 * or reuses a view for the type and highlights the row matching dialog.pendingKeyword. getCount,
 * getItemViewType and getItemByType all count sections the same way, so a change to one has to be
 * made in all three.
 */
package com.zalratec.view;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.extract.search.WebBookItem;

class SourceListAdapter extends BaseAdapter {
    final SourceListDialog dialog;

    SourceListAdapter(SourceListDialog dialog1)
    {
        dialog = dialog1;
    }

    // Rows: sites, then a header with the used source names, then a header with the web search results
    @Override
    public int getItemViewType(int i)
    {
        // Types are 0 for a site, 1 for a used-source name, 2 for a web result and 3 for a header.
        // With 2 sites, 3 names and 4 web items: positions 0 to 1 are type 0, 2 is a header, 3 to
        // 5 are type 1, 6 is a header, and 7 to 10 are type 2, for 11 rows in all.
        int sourceNameRows = 0;
        int siteCount;
        if (dialog.sites != null) {
            siteCount = dialog.sites.size();
            if (i < dialog.sites.size())
                return 0;
        } else {
            siteCount = 0;
        }
        if (dialog.sourceNames != null) {
            sourceNameRows = dialog.sourceNames.size();
            if (sourceNameRows > 0) {
                if (i == siteCount)
                    return 3;
                // The increment counts the header row, so the web section starts one row further
                // on.
                sourceNameRows++;
                if (i < siteCount + sourceNameRows)
                    return 1;
            }
        }
        // sharedTask is a static field of SourceListDialog, so the web section reflects whatever
        // task that field holds at the time.
        if (SourceListDialog.sharedTask != null) {
            int webRows = SourceListDialog.sharedTask.items.size();
            if (webRows > 0) {
                if (i == siteCount + sourceNameRows)
                    return 3;
                webRows++;
                if (i < siteCount + sourceNameRows + webRows)
                    return 2;
            }
        }
        // Any position past every section falls back to the header type.
        return 3;
    }

    @Override
    public int getViewTypeCount()
    {
        return 4;
    }

    @Override
    public int getCount()
    {
        int webRows = 0;
        // Uses the same rule as getItemViewType: each non-empty names or web section adds one
        // header row, and an empty one adds nothing.
        int siteCount = dialog.sites != null ? dialog.sites.size() : 0;
        int sourceNameRows;
        if (dialog.sourceNames != null) {
            sourceNameRows = dialog.sourceNames.size();
            if (sourceNameRows > 0)
                sourceNameRows++;
        } else {
            sourceNameRows = 0;
        }
        if (SourceListDialog.sharedTask != null) {
            webRows = SourceListDialog.sharedTask.items.size();
            if (webRows > 0)
                webRows++;
        }
        return siteCount + sourceNameRows + webRows;
    }

    @Override
    public Object getItem(int i)
    {
        // The type is resolved first, so a header position returns an Integer marker that
        // SourceItemClickListener ignores.
        return getItemByType(i, getItemViewType(i));
    }

    public Object getItemByType(int i, int j)
    {
        int sourceNameCount = 0;
        Object obj;
        switch (j) {
            case 0:
                obj = dialog.sites.get(i);
                break;
            case 1: {
                int siteCount = dialog.sites != null ? dialog.sites.size() : sourceNameCount;
                // The extra 1 skips the header. With 2 sites, position 3 gives name index 3 - 2 -
                // 1 = 0.
                obj = dialog.sourceNames.get(i - siteCount - 1);
                break;
            }
            case 2: {
                int siteCount = dialog.sites == null ? 0 : dialog.sites.size();
                if (dialog.sourceNames != null)
                    sourceNameCount = dialog.sourceNames.size();
                int sourceNameRows = sourceNameCount > 0 ? sourceNameCount + 1 : sourceNameCount;
                // With 2 sites and 3 names (4 rows including the header), position 7 gives web
                // index 7 - 2 - 4 - 1 = 0.
                obj = SourceListDialog.sharedTask.items.get(i - siteCount - sourceNameRows - 1);
                break;
            }
            // With no used names, every header is the web one. Otherwise only the header at the
            // site count is the used-source one.
            case 3:
                // 1 marks the header of the used sources, 0 the header of the web search results
                obj = (dialog.sourceNames == null ? 0 : dialog.sourceNames.size()) == 0 ? Integer.valueOf(0)
                        : i == (dialog.sites == null ? 0 : dialog.sites.size()) ? Integer.valueOf(1) : Integer.valueOf(0);
                break;
            default:
                obj = 0;
                break;
        }
        return obj;
    }

    @Override
    public long getItemId(int i)
    {
        return (long)i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        // Each case reuses convertView for its own type only; because getViewTypeCount returns 4,
        // the list keeps recycled views apart by type.
        switch (getItemViewType(i)) {
            case 0: {
                SourceListDialog.SourceSite sourcesite = (SourceListDialog.SourceSite)getItemByType(i, 0);
                if (view == null) {
                    view = dialog.inflater.inflate(R.layout.listview_item_changesource_list, viewgroup, false);
                    ViewHolder holder = new ViewHolder();
                    holder.titleView = (TextView)view.findViewById(R.id.textview_title);
                    holder.siteView = (TextView)view.findViewById(R.id.textview_site);
                    holder.infoView = (TextView)view.findViewById(R.id.textview_info);
                    view.setTag(holder);
                }
                ViewHolder sourceitemholder = (ViewHolder)view.getTag();
                sourceitemholder.siteView.setText(sourcesite.getSiteName());
                // The title is a fixed prefix followed by the site URL; the info line puts
                // getPriority between two fixed strings and then adds the type label.
                sourceitemholder.titleView.setText("\u65B0\uFF1A" + sourcesite.getUrl());
                sourceitemholder.infoView.setText("\u5171" + sourcesite.getPriority() + "\u7AE0 / " + sourcesite.getTypeLabel(dialog.context));
                // A site matching the pending keyword is drawn fully in the highlight color, and
                // the break skips the default colors below.
                if (dialog.pendingKeyword != null && dialog.pendingKeyword.equals(sourcesite.getSourceId())) {
                    sourceitemholder.titleView.setTextColor(ContextCompat.getColor(dialog.context, dialog.highlightColor));
                    sourceitemholder.siteView.setTextColor(ContextCompat.getColor(dialog.context, dialog.highlightColor));
                    sourceitemholder.infoView.setTextColor(ContextCompat.getColor(dialog.context, dialog.highlightColor));
                    break;
                }
                // Default colors are set on every bind because a recycled row may still be
                // highlighted.
                sourceitemholder.titleView.setTextColor(ContextCompat.getColor(dialog.context, R.color.text_brown));
                sourceitemholder.siteView.setTextColor(ContextCompat.getColor(dialog.context, R.color.gray));
                sourceitemholder.infoView.setTextColor(ContextCompat.getColor(dialog.context, R.color.gray));
                break;
            }
            case 1: {
                View itemView;
                if (view == null) {
                    // Name rows are plain TextViews built in code with 5 dp vertical and 15 dp
                    // horizontal padding, small text and a single line, so they need no holder.
                    TextView textView = new TextView(dialog.context);
                    itemView = textView;
                    int vertical = DensityUtils.dpToPx(5.0F);
                    int horizontal = DensityUtils.dpToPx(15.0F);
                    textView.setPadding(horizontal, vertical, horizontal, vertical);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialog.context.getResources().getDimension(R.dimen.small_text_size));
                    textView.setBackgroundResource(R.drawable.clickable);
                    textView.setMaxLines(1);
                } else {
                    itemView = view;
                }
                TextView textView = (TextView)itemView;
                String sourceName = String.valueOf(getItemByType(i, 1));
                textView.setText(sourceName);
                // The name itself is compared with the pending keyword, since
                // SourceItemClickListener uses that string as the source id.
                if (dialog.pendingKeyword != null && dialog.pendingKeyword.equals(sourceName)) {
                    textView.setTextColor(ContextCompat.getColor(dialog.context, dialog.highlightColor));
                    view = itemView;
                    break;
                }
                textView.setTextColor(ContextCompat.getColor(dialog.context, R.color.text_brown));
                view = itemView;
                break;
            }
            case 2: {
                WebBookItem webbookitem = (WebBookItem)getItemByType(i, 2);
                if (view == null) {
                    view = dialog.inflater.inflate(R.layout.listview_item_changesource_list_web, viewgroup, false);
                    ViewHolder holder = new ViewHolder();
                    holder.titleView = (TextView)view.findViewById(R.id.textview_title);
                    holder.infoView = (TextView)view.findViewById(R.id.textview_info);
                    // In the web layout, the site field of the holder holds the jump URL view.
                    holder.siteView = (TextView)view.findViewById(R.id.textView_jumpurl);
                    view.setTag(holder);
                }
                ViewHolder sourceitemholder = (ViewHolder)view.getTag();
                sourceitemholder.titleView.setText(webbookitem.title);
                sourceitemholder.infoView.setText(webbookitem.desc);
                sourceitemholder.siteView.setText(webbookitem.jumpUrl);
                // A web item without a source is never highlighted.
                if (dialog.pendingKeyword != null && webbookitem.source != null && dialog.pendingKeyword.equals(webbookitem.source.sourceId)) {
                    sourceitemholder.titleView.setTextColor(ContextCompat.getColor(dialog.context, dialog.highlightColor));
                    sourceitemholder.infoView.setTextColor(ContextCompat.getColor(dialog.context, dialog.highlightColor));
                    sourceitemholder.siteView.setTextColor(ContextCompat.getColor(dialog.context, dialog.highlightColor));
                    break;
                }
                sourceitemholder.titleView.setTextColor(ContextCompat.getColor(dialog.context, R.color.text_brown));
                sourceitemholder.infoView.setTextColor(ContextCompat.getColor(dialog.context, R.color.gray));
                sourceitemholder.siteView.setTextColor(ContextCompat.getColor(dialog.context, R.color.gray));
                break;
            }
            case 3: {
                View itemView;
                if (view == null) {
                    // Headers are non-clickable gray TextViews with 15 dp vertical and 10 dp left
                    // padding and micro-sized text.
                    TextView textView = new TextView(dialog.context);
                    itemView = textView;
                    int vertical = DensityUtils.dpToPx(15.0F);
                    textView.setPadding(DensityUtils.dpToPx(10.0F), vertical, 0, vertical);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialog.context.getResources().getDimension(R.dimen.micro_text_size));
                    textView.setTextColor(ContextCompat.getColor(dialog.context, R.color.gray));
                    textView.setClickable(false);
                } else {
                    itemView = view;
                }
                // Marker 0 selects the web search header text, and marker 1 the used-source header
                // text.
                if (((Integer)getItemByType(i, 3)).intValue() == 0) {
                    ((TextView)itemView).setText("\u4EE5\u4E0B\u4E3A\u5168\u7F51\u641C\u7D22\u7ED3\u679C");
                    view = itemView;
                    break;
                }
                ((TextView)itemView).setText("\u4EE5\u4E0B\u66FE\u7ECF\u7528\u8FC7\u7684\u6765\u6E90");
                view = itemView;
                break;
            }
            default:
                break;
        }
        view.setId(i);
        return view;
    }

    class ViewHolder {
        TextView infoView;
        TextView siteView;
        TextView titleView;
    }
}
