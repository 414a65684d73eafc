/*
 * Lets an IRadioGroup react to a second click on its checked button: with re-click enabled, a
 * RadioButton whose id equals checkedId triggers onCheckedButtonReclicked.
 */
package com.zalratec.view;

import android.view.View;
import android.widget.RadioButton;

class RadioGroupClickListener implements View.OnClickListener{
    final IRadioGroup radioGroup;

    RadioGroupClickListener(IRadioGroup tag)
    {
        radioGroup = tag;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (radioGroup.reclickEnabled && (view instanceof RadioButton) && id == radioGroup.checkedId) {
            radioGroup.onCheckedButtonReclicked(id);
        }
    }
}
