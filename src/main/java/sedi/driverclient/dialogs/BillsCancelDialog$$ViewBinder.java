/*
 * ButterKnife binder for BillsCancelDialog. bind routes clicks on the required btnClose view to
 * onCloseClick through a debouncing listener. unbind does nothing, since no fields are bound.
 */
package sedi.driverclient.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.sedi.driver.blackcab.R;

public class BillsCancelDialog$$ViewBinder<T extends BillsCancelDialog> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if btnClose is absent; the string names the target in that error.
        view = finder.findRequiredView(source, R.id.btnClose, "method 'onCloseClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onCloseClick();
            }
        });
    }

    @Override public void unbind(T target) {
    }
}
