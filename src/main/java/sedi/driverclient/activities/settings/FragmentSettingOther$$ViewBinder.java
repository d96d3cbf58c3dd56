/*
 * Binds the developer-mode check box and language spinner of the other-settings layout into a
 * FragmentSettingOther and sends debounced save-button clicks to its save method. findRequiredView
 * throws if an id is absent. unbind nulls both fields and leaves the save listener in place.
 */
package sedi.driverclient.activities.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.sedi.driver.blackcab.R;

public class FragmentSettingOther$$ViewBinder<T extends FragmentSettingOther> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.developerMode, "field 'cbDebugMode'");
    target.cbDebugMode = finder.castView(view, R.id.developerMode, "field 'cbDebugMode'");
    view = finder.findRequiredView(source, R.id.LanguageSpiner, "field 'spnrLanguage'");
    target.spnrLanguage = finder.castView(view, R.id.LanguageSpiner, "field 'spnrLanguage'");
    // The button itself is not stored in any field.
    view = finder.findRequiredView(source, R.id.SaveSettingsButton, "method 'save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override public void unbind(T target) {
    target.cbDebugMode = null;
    target.spnrLanguage = null;
  }
}
