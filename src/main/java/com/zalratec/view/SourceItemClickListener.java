/*
 * Handles taps on the source list. It derives a source id from the tapped row's item and, when
 * that id differs from the dialog's pending keyword, shows a notice dialog. That dialog's confirm
 * click is a ChangeSourceClickListener carrying the id.
 */
package com.zalratec.view;

import android.view.View;
import android.widget.AdapterView;

import com.shuqi.cont1.R;
import com.utils.extract.search.WebBookItem;

class SourceItemClickListener implements AdapterView.OnItemClickListener {
        final SourceListDialog dialog;
        
        SourceItemClickListener(SourceListDialog tag)
        {
            dialog = tag;
        }

        public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
        {
            Object obj = adapterview.getItemAtPosition(i);
            // SourceListAdapter returns Integer markers for header rows, so taps on headers and on
            // null items do nothing.
            if (obj != null && !(obj instanceof Integer)) {
                String s = null;
                // Site rows give their source id, web results give the id of their source if they
                // have one, and used-source rows are strings used as the id directly.
                if (obj instanceof SourceListDialog.SourceSite) {
                    s = ((SourceListDialog.SourceSite)obj).getSourceId();
                } else {
                    if (obj instanceof WebBookItem) {
                        WebBookItem webbookitem = (WebBookItem)obj;
                        if (webbookitem.source != null)
                            s = webbookitem.source.sourceId;
                    } else {
                        if (obj instanceof String)
                            s = String.valueOf(obj);
                    }
                }
                // Tapping the source that is already pending shows nothing.
                if (s != null && !s.equals(dialog.pendingKeyword)) {
                    dialog.showErrorDialog(R.string.change_source_notice, new ChangeSourceClickListener(this, s));
                }
            }
        }
}
