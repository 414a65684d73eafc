/*
 * Builds a dialog that lists string-resource items as tappable rows separated by one-pixel
 * dividers, where each row's view id equals its position. Tapping a row reports that position to
 * the ItemSelectListener and closes the dialog. Callers can mark rows checked, which draws a
 * shared indicator icon at the row's right edge, and can relabel rows by position. Every lookup by
 * position relies on the item/divider interleaving built in the constructor.
 */
package com.zalratec.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;

/**
 * 选项列表对话框
 */
public class SelectContentDialog extends Dialog implements View.OnClickListener{

    private ItemSelectListener listener = null;
    protected Context context;
    protected LinearLayout itemContainer;
    /**
     * Shared by every row and loaded lazily the first time any row is checked.
     */
    protected Drawable indicatorDrawable = null;

    public SelectContentDialog(Context context, int[] items) {
        super(context, R.style.CustomDialog);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_content);
        itemContainer = ((LinearLayout)findViewById(R.id.layout_items));
        // Clears whatever the layout file placed in the container so that child positions follow
        // the pattern item, divider, item, and so on.
        itemContainer.removeAllViews();
        for(int i = 0; i < items.length; ++i) {
            CheckableTextView itemView = new CheckableTextView(context, i);
            itemContainer.addView(itemView);
            itemView.setText(items[i]);
            itemView.setOnClickListener(this);
            // No divider follows the last item, so for three items the children are item0,
            // divider, item1, divider, item2, and item n sits at child n*2.
            if(i != items.length - 1) {
                DividerView dividerView = new DividerView(context);
                itemContainer.addView(dividerView);
            }
        }
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onClick(View view) {
        if (view instanceof CheckableTextView && listener != null) {
            listener.onItemSelected(view.getId());
        }
        // The dialog closes on any click it handles, even when no listener is set.
        super.dismiss();
    }

    public void setItemChecked(int index, boolean checked) {
        // The drawable is loaded before the row is marked checked because CheckableTextView.onDraw
        // uses it without a null check.
        if (checked && indicatorDrawable == null) {
            indicatorDrawable = ContextCompat.getDrawable(context, R.drawable.point_indicator);
        }
        // Index 2 maps to child 4; an index past the last item gets null from getChildAt and is
        // ignored.
        View view = itemContainer.getChildAt(index * 2);
        if (view != null && view instanceof CheckableTextView) {
            ((CheckableTextView) view).setChecked(checked);
        }
    }

    public boolean isItemChecked(int index) {
        View view = itemContainer.getChildAt(index * 2);
        if (view != null && view instanceof CheckableTextView) {
            return ((CheckableTextView) view).isChecked();
        }
        return false;
    }

    public void setItemText(int index, int stringId) {
        View view = itemContainer.getChildAt(index * 2);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(stringId);
        }
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 可选中的选项文本，选中时在右侧绘制指示图标
     */
    private class CheckableTextView extends TextView {
        private boolean checked = false;
        public CheckableTextView(Context context, int index) {
            super(context);

            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.medium_text_size));
            setBackgroundResource(R.drawable.clickable);

            setPadding(DensityUtils.dpToPx(15.0F), 0, 0, 0);
            setClickable(true);
            setHeight(DensityUtils.dpToPx(45.0F));
            setGravity(Gravity.CENTER_VERTICAL);
            setTextColor(ContextCompat.getColor(context, R.color.text_brown));
            // The position doubles as the view id so onClick can report it through getId.
            this.setId(index);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (checked) {
                int height = getMeasuredHeight();
                int width = getMeasuredWidth();

                int indicatorHeight = indicatorDrawable.getIntrinsicHeight();
                int indicatorWidth = indicatorDrawable.getIntrinsicWidth();
                // Places the icon 15dp from the right edge and vertically centred, one pixel
                // lower; for example width 300, height 90, a 20x20 icon and 15dp = 30px give x =
                // 250 and y = 36.
                int indicatorX = width - indicatorWidth - DensityUtils.dpToPx(15.0F);
                int indicatorY = (height - indicatorHeight) / 2 + 1;
                indicatorDrawable.setBounds(
                        indicatorX, indicatorY, indicatorX + indicatorWidth, indicatorY + indicatorHeight);
                indicatorDrawable.draw(canvas);
            }
            super.onDraw(canvas);
        }

        public void setChecked(boolean isChecked) {
            checked = isChecked;
        }

        public boolean isChecked() {
            return checked;
        }
    }
    private class DividerView extends View {
        public DividerView(Context context) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    1));

            TypedValue typedValue = new TypedValue();
            // The divider colour comes from the theme_dialog_divider_bg attribute of the dialog
            // context's theme.
            getContext().getTheme().resolveAttribute(R.attr.theme_dialog_divider_bg, typedValue, true);
            setBackgroundResource(typedValue.resourceId);
        }
    }
    public interface ItemSelectListener {
        public void onItemSelected(int index);
    }
}
