/*
 * Robolectric test of how IRadioGroup reports changes. A group holds two RadioButtons with ids 1
 * and 2, and its ColorModeListener adds each reported id to a list. The test compares that list
 * after clicks and after a programmatic check.
 */
package com.zalratec.view;

import android.app.Activity;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * IRadioGroup, which the reader's colour-mode and role pickers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalWidgetsTest {
    /**
     * Built once per test instance, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private IRadioGroup groupWithTwoButtons(final List<Integer> reports) {
        IRadioGroup group = new IRadioGroup(activity);
        for (int id = 1; id <= 2; id++) {
            RadioButton button = new RadioButton(activity);
            button.setId(id);
            group.addView(button);
        }
        group.setOnCheckedChangeListener(new IRadioGroup.ColorModeListener() {
            @Override
            public void onColorModeChanged(IRadioGroup g, int checkedId) {
                reports.add(checkedId);
            }
        });
        activity.setContentView(group);
        return group;
    }

    @Test
    public void aNewCheckReportsOnceAndAReclickOnlyWhenEnabled() {
        List<Integer> reports = new ArrayList<Integer>();
        IRadioGroup group = groupWithTwoButtons(reports);
        group.findViewById(2).performClick();
        assertEquals("[2]", reports.toString());
        // A click on the button that is already checked reports nothing until
        // setSameCheckedEnable(true); check(1) reports just as a click does.
        group.findViewById(2).performClick();
        assertEquals("[2]", reports.toString());
        group.setSameCheckedEnable(true);
        group.findViewById(2).performClick();
        assertEquals("[2, 2]", reports.toString());
        group.check(1);
        assertEquals("[2, 2, 1]", reports.toString());
    }
}
