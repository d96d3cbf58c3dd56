/*
 * Connects a CreateMessageForm to its inflated views: bind finds each required view by id, casts
 * two of them into the target's message field and background layout, and forwards clicks on the
 * send and speech buttons to the target's send and callSpeech methods. unbind nulls the two view
 * fields so the form stops holding those views.
 */
package sedi.driverclient;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.sedi.driver.blackcab.R;

public class CreateMessageForm$$ViewBinder<T extends CreateMessageForm> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etMessage, "field 'etMessage'");
    target.etMessage = finder.castView(view, R.id.etMessage, "field 'etMessage'");
    view = finder.findRequiredView(source, R.id.createMessageLayout, "field 'llBackgroung'");
    target.llBackgroung = finder.castView(view, R.id.createMessageLayout, "field 'llBackgroung'");
    view = finder.findRequiredView(source, R.id.btnSend, "method 'send'");
    // The debouncing listener drops a click that comes right after another, so a quick double tap
    // does not start two sends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.send();
      }
    });
    view = finder.findRequiredView(source, R.id.btnCallSpeech, "method 'callSpeech'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.callSpeech();
      }
    });
  }

  @Override public void unbind(T target) {
    target.etMessage = null;
    target.llBackgroung = null;
  }
}
