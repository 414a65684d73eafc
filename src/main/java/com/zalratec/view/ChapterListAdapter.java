/*
 * Supplies the rows of the dialog's chapter list straight from dialog.chapterSources, each showing
 * a site name on the left and a chapter title on the right. A row is drawn in the dialog's
 * highlight color when its chapter id equals dialog.chapterId, the id that
 * ChapterItemClickListener records, and in brown otherwise.
 */
package com.zalratec.view;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.shuqi.cont1.R;

class ChapterListAdapter extends
        BaseAdapter {

    final SourceListDialog dialog;

    ChapterListAdapter(SourceListDialog tag) {
        dialog = tag;
    }

    public Object getItem(int i) {
        return getChapter(i);
    }

    /**
     * A null list counts as zero rows.
     */
    public int getCount() {
        if (dialog.chapterSources == null)
            return 0;
        else
            return dialog.chapterSources.size();
    }

    public SourceListDialog.ChapterSource getChapter(int i) {
        return (SourceListDialog.ChapterSource) dialog.chapterSources.get(i);
    }

    /**
     * The id is the position, which ChapterItemClickListener then uses as an index into
     * chapterSources.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        SourceListDialog.ChapterSource chaptersource = getChapter(i);
        // A newly inflated row stores its holder in the view tag, so the two text views are looked
        // up only once per row view, not on every bind.
        if (view == null) {
            view = dialog.inflater.inflate(R.layout.listview_item_changesource_chapter, viewgroup, false);
            ChapterItemHolder chapteritemholder = new ChapterItemHolder();
            chapteritemholder.leftView = (TextView) view.findViewById(R.id.textview_left);
            chapteritemholder.rightView = (TextView) view.findViewById(R.id.textview_right);
            view.setTag(chapteritemholder);
        }
        ChapterItemHolder tag = (ChapterItemHolder) view.getTag();
        tag.leftView.setText(chaptersource.mSiteName);
        tag.rightView.setText(chaptersource.mTitle);
        // Both branches set the color because a recycled row may still carry the highlight from
        // the chapter it showed before.
        if (dialog.chapterId != null
                && dialog.chapterId.equals(chaptersource.getCid())) {
            tag.leftView.setTextColor(ContextCompat.getColor(dialog.context,
                    dialog.highlightColor));
            tag.rightView.setTextColor(ContextCompat.getColor(dialog.context,
                    dialog.highlightColor));
        } else {
            tag.leftView.setTextColor(ContextCompat.getColor(dialog.context,
                    R.color.text_brown));
            tag.rightView.setTextColor(ContextCompat.getColor(dialog.context,
                    R.color.text_brown));
        }
        view.setId(i);
        return view;
    }

    class ChapterItemHolder {
        TextView leftView;
        TextView rightView;
    }
}
