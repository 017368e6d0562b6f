/*
 * Clears an EditText the moment it gains focus, but only while it still holds the placeholder text
 * "NAME".
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.widget.EditText;

// Erases the initial "NAME" text when the field gains focus.
public final class ClearDefaultNameOnFocusListener implements View.OnFocusChangeListener {

    public final EditText editText;

    public ClearDefaultNameOnFocusListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The match is exact and case-sensitive, so any text the user typed stays.
        if (hasFocus && editText.getText().toString().equals("NAME")) {
            editText.setText("");
        }
    }
}
