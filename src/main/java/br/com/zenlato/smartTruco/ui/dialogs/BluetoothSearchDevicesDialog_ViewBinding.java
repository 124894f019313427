/*
 * Wires the device search dialog to its layout: it looks up each required view, casts it to its
 * field type, and attaches item and click listeners that call the dialog's handlers. It keeps the
 * views that received listeners so unbind can detach them and clear the dialog's fields.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.ProgressTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BluetoothSearchDevicesDialog_ViewBinding implements Unbinder {
  private BluetoothSearchDevicesDialog target;

  /**
   * Kept so unbind can remove the listeners; the close button has no field on the dialog, so this
   * is its only reference.
   */
  private View devicesListView;

  private View refreshButtonView;

  private View closeButtonView;

  public BluetoothSearchDevicesDialog_ViewBinding(BluetoothSearchDevicesDialog target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method if the id is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.devices_list, "field 'mListView' and method 'onDevicesListItemClicked'");
    target.mListView = Utils.castView(view, R.id.devices_list, "field 'mListView'", ListView.class);
    devicesListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onDevicesListItemClicked(position);
      }
    });
    target.mNoDevicesFoundView = Utils.findRequiredView(source, R.id.no_devices_found_text, "field 'mNoDevicesFoundView'");
    view = Utils.findRequiredView(source, R.id.refresh_button, "field 'mRefreshButton' and method 'onRefreshButtonClicked'");
    target.mRefreshButton = Utils.castView(view, R.id.refresh_button, "field 'mRefreshButton'", Button.class);
    refreshButtonView = view;
    // Butterknife's debouncing listener drops clicks that arrive before the main thread has
    // processed the first one, so a double tap on refresh starts one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRefreshButtonClicked();
      }
    });
    target.mSearchingText = Utils.findRequiredViewAsType(source, R.id.searching_text, "field 'mSearchingText'", TextView.class);
    target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressTextView'", ProgressTextView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BluetoothSearchDevicesDialog target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mNoDevicesFoundView = null;
    target.mRefreshButton = null;
    target.mSearchingText = null;
    target.mProgressTextView = null;
    ((AdapterView<?>) devicesListView).setOnItemClickListener(null);
    devicesListView = null;
    refreshButtonView.setOnClickListener(null);
    refreshButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
