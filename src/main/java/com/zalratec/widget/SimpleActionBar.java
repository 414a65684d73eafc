package com.zalratec.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuqi.cont1.R;

/**
 * A screen's top bar: a back button that closes the screen, the title, and up to two action
 * icons and a right button (an icon or a word) set by the screen.
 */
public class SimpleActionBar extends LinearLayout {
    private final TextView titleView;
    private final ImageView actionButton;
    private final ImageView secondActionButton;
    private final TextView rightButton;

    public SimpleActionBar(Context context) {
        this(context, null);
    }

    public SimpleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background from the layout's attributes is kept; the default is used only when there
        // is none.
        if (getBackground() == null) {
            setBackgroundResource(R.color.main_actionbar_bg);
        }
        // attachToRoot is true, so the inflated views become children of this bar. The
        // findViewById calls below rely on that.
        LayoutInflater.from(context).inflate(R.layout.view_simple_action_bar, this, true);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        actionButton = (ImageView) findViewById(R.id.actionbar_action);
        secondActionButton = (ImageView) findViewById(R.id.actionbar_second_action);
        rightButton = (TextView) findViewById(R.id.actionbar_right);
        findViewById(R.id.actionbar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only works when the context is an Activity; in any other context
                // a tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    /** The word shows over the picture; a tap on it reaches the button below. */
    public void setActionButton(int drawableId, int wordId, OnClickListener listener) {
        actionButton.setImageResource(drawableId);
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(VISIBLE);
        showWord(R.id.actionbar_action_word, wordId);
    }

    public void setSecondActionButton(int drawableId, int wordId, OnClickListener listener) {
        secondActionButton.setImageResource(drawableId);
        secondActionButton.setOnClickListener(listener);
        secondActionButton.setVisibility(VISIBLE);
        showWord(R.id.actionbar_second_action_word, wordId);
    }

    /**
     * wordId must name a string resource, because setText(int) throws for an unknown id.
     */
    private void showWord(int id, int wordId) {
        TextView word = (TextView) findViewById(id);
        word.setText(wordId);
        word.setVisibility(VISIBLE);
    }

    /**
     * The right button shows a word for a string resource and an icon for a drawable.
     */
    public void setRightButton(int resId, OnClickListener listener) {
        // getResourceTypeName throws for an unknown id. Any type other than string, such as a
        // drawable or mipmap, is used as the icon.
        if ("string".equals(getResources().getResourceTypeName(resId))) {
            rightButton.setText(resId);
            // This clears an icon left by an earlier call, so the word and the icon never show
            // together.
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            rightButton.setText(null);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(VISIBLE);
    }
}
