/*
 * Shows a list of web tags taken from WebConfig, topped by a row of up to six buttons for recent
 * WebHistory entries, and turns a tap on either into a search or a web page. The shared items list
 * holds RowItem entries copied from WebConfig and any ad Views the adapter inserts, so list
 * positions include ads. A grid button's tag holds its adapter position, and a history button's
 * tag holds its history entry. onClick turns either tag into a ReaderConfig.Item, records it in
 * history and opens it. configVersion lets onResume spot a newer WebConfig and rebuild the list,
 * and rootView is kept so later onCreateView calls reuse the same hierarchy.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.control.WebHistory;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.AdSlot;
import com.zalratec.widget.CustomTextView;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.config.WebConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import proto.ReaderConfig;

public class BookWebFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the left padding of buttons with an icon: full rows get the 28dp value and other
     * rows the 41dp value (see getView).
     */
    private static final int leftPaddingNoIcon = DensityUtils.dpToPx(41.0F);
    private static final int leftPaddingWithIcon = DensityUtils.dpToPx(28.0F);

    static final int whiteColor = Color.parseColor("#ffffffff");
    static final int accentColor = Color.parseColor("#fff86442");
    static final int spacingLarge = DensityUtils.dpToPx(22.0F);
    static final int spacingMedium = DensityUtils.dpToPx(18.0F);
    static final int spacingSmall = DensityUtils.dpToPx(6.0F);
    static final int spacingTiny = DensityUtils.dpToPx(10.0F);


    protected ListView listView;
    /**
     * Mixed list of RowItem objects and inserted ad Views, read and changed directly by
     * BookWebAdapter; the Integer tags on grid buttons are indexes into it.
     */
    private List<Object> items;
    TextPaint textPaint = new TextPaint();
    Rect textBounds = new Rect();
    private BookWebAdapter adapter;

    /**
     * Exactly six slots, filled by refreshHistoryButtons from the last index backwards.
     */
    private TextView historyButtons[] = new TextView[6];
    private View historyContainer;

    private View rootView;
    private Activity activity;
    /**
     * WebConfig version the items list was last built from; onResume and clearADView compare or
     * update it.
     */
    private int configVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        configVersion = WebConfig.getInstance().getVersion();
        // Copies the tag list into a new ArrayList so ad views can be inserted without changing
        // WebConfig's own list.
        items = new ArrayList<Object>(WebConfig.getInstance().getTagList());

        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(DensityUtils.dpToPx(3.0F));
    }

    /**
     * Set when setUserVisibleHint has already reported visibility on an existing view, so the next
     * onResume skips its own report; onPause clears it.
     */
    private boolean skipNextVisibleReport = false;
    @Override
    public void setUserVisibleHint(boolean userVisibleHint) {
        super.setUserVisibleHint(userVisibleHint);
        if (getUserVisibleHint()) {
            // With no view yet there is no adapter to report, so the report is left to onResume.
            if (rootView == null) {
                skipNextVisibleReport = false;
            } else {
                skipNextVisibleReport = true;
                reportAdapterVisible();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing here means the next resume reports visibility again even though the hint was
        // set before the pause.
        skipNextVisibleReport = false;
    }

    private void reportAdapterVisible() {
        // Only a MainActivity host gets the call, which passes the constant 11 and this adapter to
        // its left slide panel; other hosts get nothing.
        if (activity instanceof MainActivity) {
            MainActivity act = (MainActivity) activity;
            act.getLeftSlidePanel().cancelAd(act, 11, adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A newer config replaces items, which also drops any inserted ad views, then asks the
        // left panel to prepare again; adapter is non-null here because onCreateView runs before
        // onResume.
        if (configVersion < WebConfig.getInstance().getVersion()) {
            configVersion = WebConfig.getInstance().getVersion();
            items = new ArrayList<Object>(WebConfig.getInstance().getTagList());

            adapter.notifyDataSetChanged();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).getLeftSlidePanel().prepare();
            }
        }

        // Example: the hint turns true while the view exists, so setUserVisibleHint reports and
        // sets the flag, and this resume only clears the flag instead of reporting a second time.
        if (getUserVisibleHint()) {
            if (skipNextVisibleReport) {
                skipNextVisibleReport = false;
            } else {
                reportAdapterVisible();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the view; later calls detach the kept rootView from its old
        // parent, because a View with a parent cannot be added to another one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_book_web, container, false);
            listView = (ListView) rootView.findViewById(R.id.list_view);

            View headView = inflater.inflate(R.layout.web_history_line, null);
            historyContainer = headView.findViewById(R.id.base);
            historyButtons[0] = (TextView) headView.findViewById(R.id.web_history_btn1);
            historyButtons[1] = (TextView) headView.findViewById(R.id.web_history_btn2);
            historyButtons[2] = (TextView) headView.findViewById(R.id.web_history_btn3);
            historyButtons[3] = (TextView) headView.findViewById(R.id.web_history_btn4);
            historyButtons[4] = (TextView) headView.findViewById(R.id.web_history_btn5);
            historyButtons[5] = (TextView) headView.findViewById(R.id.web_history_btn6);
            for (TextView btn : historyButtons) {
                btn.setOnClickListener(this);
            }
            // Needs historyContainer and all six buttons assigned above, so it must run after the
            // lookups.
            refreshHistoryButtons();
            // The header takes ListView position 0, so ListView positions run one ahead of the
            // adapter positions stored in button tags.
            listView.addHeaderView(headView);

            if (activity instanceof MainActivity) {
                // Under MainActivity the left slide panel serves as the adapter's ad source;
                // otherwise the adapter gets none.
                adapter = new BookWebAdapter(activity, ((MainActivity) activity).getLeftSlidePanel());
            } else {
                adapter = new BookWebAdapter(activity, null);
            }
            listView.setAdapter(adapter);
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    private void refreshHistoryButtons() {
        LinkedHashMap<String, String> map = WebHistory.getInstance().getHistory();
        // A null or empty history hides the whole history row and leaves the buttons untouched.
        if (map == null || map.size() == 0) {
            historyContainer.setVisibility(View.GONE);
            return;
        } else if (historyContainer.getVisibility() == View.GONE) {
            historyContainer.setVisibility(View.VISIBLE);
        }

        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        int length = historyButtons.length;
        // i is the last button index to fill. Example: 3 entries give i = 2, buttons 3 to 5 are
        // hidden, and the entries fill buttons 2, 1, 0; 9 entries give i = 5, and only the first
        // six the iterator yields are shown.
        int i = Math.min(length, map.size()) - 1;
        for (int j = i + 1; j < length; ++j) {
            historyButtons[j].setVisibility(View.GONE);
        }

        // newest entries fill the buttons from the last one backwards
        for (; iterator.hasNext() && i >= 0; i--) {
            Map.Entry<String, String> entry = iterator.next();
            String query = entry.getKey();
            String name = entry.getValue();
            // An empty query hides its button but still uses up that slot, since i is still
            // decremented.
            if (query.length() == 0) {
                historyButtons[i].setVisibility(View.GONE);
                continue;
            } else if (name.length() == 0) {
                // With no name, a query of 8 or more characters shows a fixed placeholder label; a
                // shorter one such as "abc" is shown as is.
                if (query.length() >= 8) {
                    name = "未知";
                } else {
                    name = query;
                }
            }
            historyButtons[i].setVisibility(View.VISIBLE);
            historyButtons[i].setText(name);
            // The entry is kept as the tag so onClick can rebuild an Item from its key and value.
            historyButtons[i].setTag(entry);
        }
    }

    @Override
    public void onClick(View v) {
        ReaderConfig.Item item = null;
        // The tag type tells the two button kinds apart: Integer for grid buttons, Map.Entry for
        // history buttons; any other tag or none leaves item null and the click does nothing.
        if (v.getTag() != null) {
            if (v.getTag() instanceof Integer) {
                int position = (Integer) v.getTag();
                // Positions outside items are ignored, and a position now holding an ad View fails
                // the RowItem check below and also does nothing.
                if (position < 0 || position >= items.size()) {
                    return;
                }
                Object obj = items.get(position);
                if (obj instanceof RowItem) {
                    RowItem rowItem = (RowItem) obj;

                    if (rowItem.isHeader) {
                        return;
                    }
                    // The button id picks the column; an empty column gives a null item.
                    switch (v.getId()) {
                        case R.id.web_grid_view_button1:
                            item = rowItem.items[0] == null ? null : rowItem.items[0].getItem();
                            break;
                        case R.id.web_grid_view_button2:
                            item = rowItem.items[1] == null ? null : rowItem.items[1].getItem();
                            break;
                        case R.id.web_grid_view_button3:
                            item = rowItem.items[2] == null ? null : rowItem.items[2].getItem();
                            break;
                        case R.id.web_grid_view_button4:
                            item = rowItem.items[3] == null ? null : rowItem.items[3].getItem();
                            break;
                    }
                }
            } else if (v.getTag() instanceof Map.Entry) {
                try {
                    // Unchecked cast of the tag; any exception while building leaves item null, so
                    // the click is dropped.
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) v.getTag();
                    item = ReaderConfig.Item.newBuilder()
                            .setQuery(entry.getKey())
                            .setName(entry.getValue())
                            .build();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        if (item == null) {
            return;
        }

        // The tap is recorded and the history row redrawn before navigation starts.
        WebHistory.getInstance().addHistory(item.getQuery(), item.getName());
        refreshHistoryButtons();

        String query = item.getQuery();
        // Any query starting with "http", including "https", opens in the web view; everything
        // else opens the tag list with the full item.
        if (query.startsWith("http")) {
            DiscoverWebViewActivity.openUrl(activity, query);
        } else {
            BookTagsListActivity.start(activity, item);
        }
    }



    /**
     * A list row: header rows use title and subtitle, line rows use up to four tag slots, and
     * fullRow decides whether an empty fourth slot stays visible and which icon padding is used.
     */
    public static class RowItem {
        boolean isHeader;
        String title;
        String subtitle;
        boolean fullRow;
        ReaderConfig.WebTagItem[] items = new ReaderConfig.WebTagItem[4];

        public RowItem(boolean isHeader, boolean fullRow,
                       String title, String subtitle,
                       ReaderConfig.WebTagItem item1,
                       ReaderConfig.WebTagItem item2,
                       ReaderConfig.WebTagItem item3,
                       ReaderConfig.WebTagItem item4) {
            this.isHeader = isHeader;
            this.fullRow = fullRow;
            this.title = title;
            this.subtitle = subtitle;
            items[0] = item1;
            items[1] = item2;
            items[2] = item3;
            items[3] = item4;
        }
    }

    /**
     * Works on the fragment's items list directly; as the AdSlot callback it lets the ad source
     * insert and remove ad views by position.
     */
    public class BookWebAdapter extends BaseAdapter implements AdSlot.AdCallback {

        private LayoutInflater mInflater;
        private Context mContext;
        private CustomTextView.DrawCallback adClickListener;
        private CustomTextView.DrawCallback hotClickListener;
        private AdSlot adSource;

        public BookWebAdapter(Context context, AdSlot adSource) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            this.adSource = adSource;

            adClickListener = new WebHeadDrawCallback(this);
            hotClickListener = new WebTagDrawCallback(this);
        }

        @Override
        public int getViewTypeCount() {
            // Must match getItemViewType: 0 header, 1 line, 2 ad view, so recycled convertViews
            // always come from the same layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Any entry that is not a View is cast to RowItem.
            Object object = items.get(position);
            if (object instanceof View) {
                return 2;
            }
            return ((RowItem) object).isHeader ? 0:1;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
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
            Object object = getItem(position);
            // Ad views are returned as they are and convertView is ignored, because type 2 rows
            // are never inflated here.
            if (object instanceof View) {
                // inserted ad view
                return (View) object;
            }
            RowItem item = (RowItem) object;
            if (item.isHeader) {
                // 列表项头
                HeaderHolder headerHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listview_item_book_web_head, parent, false);

                    headerHolder = new HeaderHolder();
                    headerHolder.titleView = (CustomTextView) convertView.findViewById(R.id.web_list_text_list_type);
                    headerHolder.emptyView = convertView.findViewById(R.id.web_list_text_empty);
                    convertView.setTag(headerHolder);
                } else {
                    headerHolder = (HeaderHolder) convertView.getTag();
                }

                // An empty title hides the title, clears its draw callback and shows the empty
                // placeholder instead.
                if (StringUtils.isEmpty(item.title)) {
                    headerHolder.titleView.setText(null);
                    headerHolder.titleView.setDrawCallback(null);
                    headerHolder.titleView.setVisibility(View.GONE);
                    headerHolder.emptyView.setVisibility(View.VISIBLE);
                } else {
                    headerHolder.titleView.setText(item.title);
                    headerHolder.titleView.setDrawCallback(adClickListener, item.subtitle);
                    headerHolder.titleView.setVisibility(View.VISIBLE);
                    headerHolder.emptyView.setVisibility(View.GONE);
                }

            } else {
                // 外链行
                LineHolder lineHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listview_item_book_web_line, parent, false);

                    lineHolder = new LineHolder();
                    lineHolder.buttons[0] = (CustomTextView) convertView.findViewById(R.id.web_grid_view_button1);
                    lineHolder.buttons[1] = (CustomTextView) convertView.findViewById(R.id.web_grid_view_button2);
                    lineHolder.buttons[2] = (CustomTextView) convertView.findViewById(R.id.web_grid_view_button3);
                    lineHolder.buttons[3] = (CustomTextView) convertView.findViewById(R.id.web_grid_view_button4);
                    convertView.setTag(lineHolder);
                } else {
                    lineHolder = (LineHolder) convertView.getTag();
                }

                for (int i = 0; i < lineHolder.buttons.length; i++) {
                    ReaderConfig.WebTagItem column = item.items[i];
                    // An empty slot loses its tag and listener; the fourth slot is hidden unless
                    // fullRow, so a non-full row with items[3] null shows three columns.
                    if (column == null) {
                        lineHolder.buttons[i].setTag(null);
                        lineHolder.buttons[i].setOnClickListener(null);
                        lineHolder.buttons[i].setVisibility(i == 3 && !item.fullRow ? View.GONE : View.VISIBLE);
                        lineHolder.buttons[i].setBackgroundResource(R.color.white);
                        lineHolder.buttons[i].setText(null);
                        lineHolder.buttons[i].setDrawCallback(null);
                    } else {
                        ReaderConfig.Item tagItem = column.getItem();
                        // The adapter position goes in the tag so onClick can find this row in
                        // items.
                        lineHolder.buttons[i].setTag(position);
                        lineHolder.buttons[i].setOnClickListener(BookWebFragment.this);
                        lineHolder.buttons[i].setVisibility(View.VISIBLE);
                        lineHolder.buttons[i].setBackgroundResource(R.drawable.clickable_white);
                        // Falls back to the query when the name is empty.
                        lineHolder.buttons[i].setText(StringUtils.isEmpty(tagItem.getName()) ? tagItem.getQuery() : tagItem.getName());
                        lineHolder.buttons[i].setDrawCallback(hotClickListener, column.getIshot(), column.getIco());

                        // Padding and gravity are reset on every bind because recycled buttons may
                        // carry the other setting: no icon gives centred text with no padding, an
                        // icon gives left padding and vertical centring.
                        if (StringUtils.isEmpty(column.getIco())) {
                            lineHolder.buttons[i].setPadding(0, 0, 0, 0);
                            lineHolder.buttons[i].setGravity(Gravity.CENTER);
                        } else {
                            lineHolder.buttons[i].setPadding(item.fullRow ? leftPaddingWithIcon : leftPaddingNoIcon, 0, 0, 0);
                            lineHolder.buttons[i].setGravity(Gravity.CENTER_VERTICAL);
                        }
                    }
                }
            }
            return convertView;
        }

        public int getDataCount() {
            return items.size();
        }

        /**
         * Rebuilds items from WebConfig, which drops every inserted ad view, and syncs
         * configVersion so onResume won't rebuild again; it does not notify the list.
         */
        public void clearADView() {
            WebConfig config = WebConfig.getInstance();
            configVersion = config.getVersion();
            items = new ArrayList<Object>(config.getTagList());
        }

        public void addADViewToPosition(int position, View adView) {
            // Only inserts strictly inside the current range, so position == size (an append) is
            // rejected; the list is not notified here.
            if (position >= 0 && position < items.size() && adView != null) {
                items.add(position, adView);
            }
        }

        public void removeADView(int position, View adView) {
            // No bounds check, and adView is not compared with what is removed: whatever sits at
            // position goes.
            items.remove(position);
            notifyDataSetChanged();
        }

        public void notifyUpdate() {
            notifyDataSetChanged();
        }

        private class HeaderHolder {
            CustomTextView titleView;
            View emptyView;
        }

        private class LineHolder {
            CustomTextView[] buttons = new CustomTextView[4];
        }
    }
}
