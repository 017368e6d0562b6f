/*
 * Keeps the address search controls in step with the address field. After each edit, a blank field
 * resets the label and details, dims the clear and search buttons to 0.3 and wipes the searched
 * and stored map addresses in PreferencesManager. Any other text restores both buttons to full
 * opacity.
 */
package app.filter;

import android.text.Editable;
import android.text.TextWatcher;

import app.prefs.PreferencesManager;
import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.components.FilterViewFast;

public final class SearchTextWatcher implements TextWatcher {
    public final FilterViewFast filterView;

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The text is trimmed, so a field of only spaces counts as empty and also clears the saved
        // addresses.
        if (this.filterView.addressInput.getText().toString().trim().isEmpty()) {
            this.filterView.addressLabel.setText(this.filterView.getResources().getString(R.string.search_by_address));
            this.filterView.addressDetails.setText("");
            this.filterView.clearAddressButton.setAlpha(0.3f);
            this.filterView.searchAddressButton.setAlpha(0.3f);
            PreferencesManager.instance.setSearchedAddressOnMap("");
            PreferencesManager.instance.clearStoredAddressesOnMap();
            return;
        }
        // Reached for any non-blank text, so the buttons are set fully opaque on every edit.
        this.filterView.clearAddressButton.setAlpha(1.0f);
        this.filterView.searchAddressButton.setAlpha(1.0f);
    }

    public SearchTextWatcher(FilterViewFast filterView) {
        this.filterView = filterView;
    }
}
