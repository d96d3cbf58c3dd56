/*
 * Generated ButterKnife binder for FragmentSettingDesign. bind looks up each annotated view in the
 * inflated layout, casts it to the field's type and stores it on the target fragment, then wires
 * the save button to call the fragment's save method. unbind later clears the stored view fields.
 */
package sedi.driverclient.activities.settings;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.sedi.driver.blackcab.R;

public class FragmentSettingDesign$$ViewBinder<T extends sedi.driverclient.activities.settings.FragmentSettingDesign> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, so a renamed or removed view
    // fails at bind time with the quoted field name in the message.
    view = finder.findRequiredView(source, R.id.nightMode, "field 'cbNightMode'");
    target.cbNightMode = finder.castView(view, R.id.nightMode, "field 'cbNightMode'");
    view = finder.findRequiredView(source, R.id.sbFontSize, "field 'sbTextSize'");
    target.sbTextSize = finder.castView(view, R.id.sbFontSize, "field 'sbTextSize'");
    view = finder.findRequiredView(source, R.id.sbButtonFontSize, "field 'sbButtonTextSize'");
    target.sbButtonTextSize = finder.castView(view, R.id.sbButtonFontSize, "field 'sbButtonTextSize'");
    view = finder.findRequiredView(source, R.id.tv_exempleSize, "field 'tvTestText'");
    target.tvTestText = finder.castView(view, R.id.tv_exempleSize, "field 'tvTestText'");
    view = finder.findRequiredView(source, R.id.btnTestFontButton, "field 'btnTestText'");
    target.btnTestText = finder.castView(view, R.id.btnTestFontButton, "field 'btnTestText'");
    view = finder.findRequiredView(source, R.id.SaveSettingsButton, "method 'save'");
    // The debouncing listener drops rapid repeat taps, so save is not run twice from a double
    // click.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.save();
        }
      });
  }

  /**
   * Only the view fields are nulled; the click listener set on the save button stays attached to
   * that view.
   */
  @Override public void unbind(T target) {
    target.cbNightMode = null;
    target.sbTextSize = null;
    target.sbButtonTextSize = null;
    target.tvTestText = null;
    target.btnTestText = null;
  }
}
