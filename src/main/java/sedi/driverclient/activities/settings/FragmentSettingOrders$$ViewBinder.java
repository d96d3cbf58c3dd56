/*
 * Wires the views of the order-settings layout into a FragmentSettingOrders instance and routes
 * two clicks to its methods. bind looks up each view id in the source, casts it to the field's
 * type and assigns it; the quoted text names the field or method in the error raised if a required
 * view is absent. Clicks on the disallow-optimal-tariff check box and on the save button go
 * through debouncing listeners, so a rapid second tap is dropped. unbind nulls the same twelve
 * fields that bind filled, so the fragment holds no views after its layout is gone, and it leaves
 * both click listeners on their views.
 */
package sedi.driverclient.activities.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.sedi.driver.blackcab.R;

public class FragmentSettingOrders$$ViewBinder<T extends FragmentSettingOrders> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the inflated layout, so any layout
    // change must keep every id looked up below.
    view = finder.findRequiredView(source, R.id.autoAddOrderOnList, "field 'cbAutoaddOnList'");
    target.cbAutoaddOnList = finder.castView(view, R.id.autoAddOrderOnList, "field 'cbAutoaddOnList'");
    view = finder.findRequiredView(source, R.id.moveOnBoursePage, "field 'cbMoveOnBoursePage'");
    target.cbMoveOnBoursePage = finder.castView(view, R.id.moveOnBoursePage, "field 'cbMoveOnBoursePage'");
    view = finder.findRequiredView(source, R.id.cbRoadDistance, "field 'cbRoadDistance'");
    target.cbRoadDistance = finder.castView(view, R.id.cbRoadDistance, "field 'cbRoadDistance'");
    view = finder.findRequiredView(source, R.id.showOfferWindow, "field 'cbShowOfferWindow'");
    target.cbShowOfferWindow = finder.castView(view, R.id.showOfferWindow, "field 'cbShowOfferWindow'");
    view = finder.findRequiredView(source, R.id.etCountdownTime, "field 'etCountdownTime'");
    target.etCountdownTime = finder.castView(view, R.id.etCountdownTime, "field 'etCountdownTime'");
    view = finder.findRequiredView(source, R.id.cbShowForcedTaximeterOrderDialog, "field 'cbShowForcedTaximeterOrderDialog'");
    target.cbShowForcedTaximeterOrderDialog = finder.castView(view, R.id.cbShowForcedTaximeterOrderDialog, "field 'cbShowForcedTaximeterOrderDialog'");
    view = finder.findRequiredView(source, R.id.cbYandexOrderInOneTouch, "field 'cbYandexOrderInOneTouch'");
    target.cbYandexOrderInOneTouch = finder.castView(view, R.id.cbYandexOrderInOneTouch, "field 'cbYandexOrderInOneTouch'");
    view = finder.findRequiredView(source, R.id.cbShowOrderAboveOtherWindows, "field 'cbShowOrderAboveOtherWindows'");
    target.cbShowOrderAboveOtherWindows = finder.castView(view, R.id.cbShowOrderAboveOtherWindows, "field 'cbShowOrderAboveOtherWindows'");
    view = finder.findRequiredView(source, R.id.cbShowTaximeterOnStart, "field 'cbShowTaximeterOnStart'");
    target.cbShowTaximeterOnStart = finder.castView(view, R.id.cbShowTaximeterOnStart, "field 'cbShowTaximeterOnStart'");
    view = finder.findRequiredView(source, R.id.cbIgnoreAuction, "field 'cbIgnoreAuction'");
    target.cbIgnoreAuction = finder.castView(view, R.id.cbIgnoreAuction, "field 'cbIgnoreAuction'");
    view = finder.findRequiredView(source, R.id.cbYandexTaximeterAutorun, "field 'cbYandexTaximeterAutorun'");
    target.cbYandexTaximeterAutorun = finder.castView(view, R.id.cbYandexTaximeterAutorun, "field 'cbYandexTaximeterAutorun'");
    // This view both fills a field and gets a click listener, which is why its description names
    // both; the listener is attached to the same view reference that is cast on the next line.
    view = finder.findRequiredView(source, R.id.cbDisallowOptimalTariff, "field 'cbDisallowOptimalTariff' and method 'changeDisallowValue'");
    target.cbDisallowOptimalTariff = finder.castView(view, R.id.cbDisallowOptimalTariff, "field 'cbDisallowOptimalTariff'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Every click reaches changeDisallowValue, whether it checks or unchecks the box, and that
        // method only records that the box was touched.
        target.changeDisallowValue();
      }
    });
    // The save button is not kept in a field; only its click is wired.
    view = finder.findRequiredView(source, R.id.SaveSettingsButton, "method 'save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.save();
      }
    });
  }

  /**
   * Takes the same target that was passed to bind; after this runs, any use of these fields by the
   * fragment would hit null.
   */
  @Override public void unbind(T target) {
    target.cbAutoaddOnList = null;
    target.cbMoveOnBoursePage = null;
    target.cbRoadDistance = null;
    target.cbShowOfferWindow = null;
    target.etCountdownTime = null;
    target.cbShowForcedTaximeterOrderDialog = null;
    target.cbYandexOrderInOneTouch = null;
    target.cbShowOrderAboveOtherWindows = null;
    target.cbShowTaximeterOnStart = null;
    target.cbIgnoreAuction = null;
    target.cbYandexTaximeterAutorun = null;
    target.cbDisallowOptimalTariff = null;
  }
}
