/*
 * Lets a driver view and edit the order filter kept on the server. On creation the screen fetches
 * the filter, fills the form from it, and sends a rebuilt filter back when Save is pressed. Cost
 * rows, one per tariff type, live only as inflated child views of llFiltersView, so that container
 * is the sole store of row data between loading and saving, and saving reads each child back by
 * position. The Save listener is attached only after a filter arrives, so pressing Save before the
 * fetch returns does nothing.
 */
package sedi.driverclient.activities.driver_filter_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.orders.MobileOrderPaymentType;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.MobileDriverFilter;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class DriverFilterActivity extends BaseActivity {
	
	private Button btnSave;
	private LinearLayout llFiltersView;
	private EditText etSeat;
	private EditText et_MinDistanceToOrder;
	private CheckBox cbOnlyGroupOrder;  
	private CheckBox cbDisallowOptimalTariff;
	private Spinner spinner;
	private MobileOrderPaymentType mPaymentType;
	
	private LayoutInflater mInflater;
	
	/**
	 * Payment spinner labels; the selected position is passed straight to
	 * MobileOrderPaymentType.GetMobileOrderPaymentType, so this order must match that mapping.
	 */
	String[] mPaymentTypes = new String[] { AppContext.getInstance().getString(R.string.All),
								  AppContext.getInstance().getString(R.string.Cash),
								  AppContext.getInstance().getString(R.string.NonCash)};
	/**
	 * Row spinner labels indexed by TariffType.getPosition (All=0, City=1, Intercity=2,
	 * Transfer=3, Rent=4); the duplicate-type error also looks up a label here by that position.
	 */
	String[] mTransferType = new String[] { AppContext.getInstance().getString(R.string.All),
			  AppContext.getInstance().getString(R.string.City),
			  AppContext.getInstance().getString(R.string.Intercity),
			  AppContext.getInstance().getString(R.string.Transfer),
			  AppContext.getInstance().getString(R.string.Rent)};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_driver_filter);
		updateTitleInfoWithBack(R.drawable.ic_white_empty_filter, R.string.Filters);

		// Views are looked up before the fetch starts because the fetch callback writes into them.
		initUiElements();
		getDriverFilter();
	}
	
	private void initUiElements() {
		mInflater = getLayoutInflater();

		llFiltersView = (LinearLayout) findViewById(R.id.llFilters);		
		
		etSeat = (EditText) findViewById(R.id.editText1);
		et_MinDistanceToOrder = (EditText) findViewById(R.id.editText8);
		
		cbOnlyGroupOrder = (CheckBox) findViewById(R.id.checkBox);
		cbDisallowOptimalTariff = (CheckBox) findViewById(R.id.cbDisallowOptimalTariff);
		
		btnSave = (Button) findViewById(R.id.SaveSettingsButton);
		
		spinner = (Spinner) findViewById(R.id.spinner);			
		spinner.setAdapter(getSpinnerAdapter(mPaymentTypes));
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {			
				// Each selection overwrites mPaymentType, and updateDriverFilter sends this field
				// rather than reading the spinner again.
				mPaymentType = MobileOrderPaymentType.GetMobileOrderPaymentType(position);			
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {			
			}
		});
	}
	
	/**
	 * Plain text adapter used both for the payment spinner and for each cost row's tariff spinner.
	 */
	private ArrayAdapter<String> getSpinnerAdapter(String[] data) {
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);						
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return mAdapter;
	}
	
	/**
	 * A null filter leaves the form blank and the Save button without a listener.
	 */
	private void updateUiData(final MobileDriverFilter mDriverFilter) {
		if (mDriverFilter != null) {
			
				updateCostFilterView(mDriverFilter);			
				
				
				et_MinDistanceToOrder.setText(String.valueOf(mDriverFilter.MaxDistanceToOrder));
				etSeat.setText(String.valueOf(mDriverFilter.MinimumSeatCount));				
				cbOnlyGroupOrder.setChecked(mDriverFilter.GetOrderOnlyDriverGorup);
				cbDisallowOptimalTariff.setChecked(mDriverFilter.DisallowOptimalTariff);							
				
				// GetIndex turns the stored payment type back into a spinner position in
				// mPaymentTypes order.
				spinner.setSelection(mDriverFilter.PaymentType.GetIndex());
				
				btnSave.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener captures the fetched filter so each save keeps its
						// DriverFilterId.
						updateDriverFilter(mDriverFilter);
						
					}
				});				
				
		}
	}

 /**
  * Rebuilds the cost rows, one per non-empty detail, in the order City, Intercity, Transfer, Rent,
  * then All. Example: a filter with only City costs set yields one City row; a filter whose
  * details are all zero yields a single zero-valued All row through the fallback below.
  */
 private void updateCostFilterView(MobileDriverFilter mDriverFilter) {
	 
	 // Clears rows from an earlier load so repeated calls do not stack duplicates.
	 llFiltersView.removeAllViews();
	 
	 if(!mDriverFilter.getCity().isEmpty())
		 addNewView(mDriverFilter.getCity());
	 
	 if (!mDriverFilter.getIntercity().isEmpty())
		 addNewView(mDriverFilter.getIntercity());

	 if (!mDriverFilter.getTransfer().isEmpty())
		 addNewView(mDriverFilter.getTransfer());

	 if (!mDriverFilter.getRent().isEmpty())
		 addNewView(mDriverFilter.getRent());
	 
	 // Always keep at least one row in the list
	 if (!mDriverFilter.getAll().isEmpty() || llFiltersView.getChildCount() < 1)
		 addNewView(mDriverFilter.getAll());
	
}

	/**
	 * Inflates one editable row prefilled from fcd and appends it. Its add button appends a blank
	 * All row; its remove button deletes this row unless it is the only one left.
	 */
	private void addNewView(final FilterCostDetail fcd) {
		
		final View inflate = mInflater.inflate(R.layout.list_driver_filter, null);
		
		((EditText) inflate.findViewById(R.id.etMinCost)).setText(String.valueOf(fcd.getMinCost()));
		((EditText) inflate.findViewById(R.id.etIncluded)).setText(String.valueOf(fcd.getIncluded()));
		((EditText) inflate.findViewById(R.id.etKmCost)).setText(String.valueOf(fcd.getKmCost()));	
		
		((Spinner) inflate.findViewById(R.id.spnrFilterType)).setAdapter(getSpinnerAdapter(mTransferType));;		
		((Spinner) inflate.findViewById(R.id.spnrFilterType)).setSelection(TariffType.getPosition(fcd.getTariffType()));
		
		inflate.findViewById(R.id.btnAddNew).setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// The child count is read at click time, so the limit applies to the rows present
				// then.
				if (llFiltersView.getChildCount() <= 4)
					addNewView(new FilterCostDetail(0, 0, 0, TariffType.All));
			}
		});
		
		// Visibility uses the count before this row is added: the first four rows show the add
		// button, later rows hide it. Existing rows keep the visibility they got when created.
		inflate.findViewById(R.id.btnAddNew).setVisibility(llFiltersView.getChildCount() < 4 ? View.VISIBLE : View.GONE);
		inflate.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// At least one row must remain, matching the fallback in updateCostFilterView.
				if (llFiltersView.getChildCount() > 1) {
					llFiltersView.removeView(inflate);
					llFiltersView.invalidate();
				}
			}
		});
			
		llFiltersView.addView(inflate);		
		llFiltersView.invalidate();
	}

	/**
	 * Reads every row and the other fields into a new MobileDriverFilter and posts it. A repeated
	 * tariff type returns with an error naming that type, and any parse failure jumps to the
	 * catch, so the request goes out only after every row and field has been read.
	 */
	private void updateDriverFilter(MobileDriverFilter mDriverFilter) {
		try {
			QueryList<FilterCostDetail> list = new QueryList<FilterCostDetail>(); 
			for (int i = 0; i < llFiltersView.getChildCount(); i++) {
				
				final View v = llFiltersView.getChildAt(i);
				
				// Spinner position maps to a type through getTariff, using the same order as
				// mTransferType.
				final TariffType type = TariffType.getTariff(((Spinner) v.findViewById(R.id.spnrFilterType)).getSelectedItemPosition());
									
				// Each tariff type may appear only once
				boolean containType = list.Contains(new IWhere<FilterCostDetail>() {				
					@Override
					public boolean Condition(FilterCostDetail item) {					
						return item.getTariffType() == type;
					}
				});
				
				if (containType) {
					// Example: two rows both set to City (position 1) show this error followed by
					// the City label.
					MessageBox.show(getString(R.string.TariffHavingError_) + mTransferType[TariffType.getPosition(type)]);
					return;
				}
				
				// Empty or non-numeric text throws NumberFormatException. The catch below logs
				// it and tells the driver the value is wrong, so nothing is sent.
				int minCost = Integer.parseInt(((EditText) v.findViewById(R.id.etMinCost)).getText().toString());
				int included = Integer.parseInt(((EditText) v.findViewById(R.id.etIncluded)).getText().toString());
				int kmCost = Integer.parseInt(((EditText) v.findViewById(R.id.etKmCost)).getText().toString());
								
				list.add(new FilterCostDetail(minCost, included, kmCost, type));									
			}
			
			// Seat count and distance are parsed the same way, so an empty field here also ends in
			// the catch.
			int seatPlace = Integer.parseInt(etSeat.getText().toString()); 
			boolean onlyDriverGroup = cbOnlyGroupOrder.isChecked();	
			boolean disallowOptimalTariff = cbDisallowOptimalTariff.isChecked();
			int distanceToOrder = Integer.parseInt(et_MinDistanceToOrder.getText().toString());
			
			// Reassigning the parameter keeps only the old DriverFilterId; the filter captured by
			// the Save listener is unchanged, so a later save still uses the same id.
			mDriverFilter = new MobileDriverFilter(mDriverFilter.DriverFilterId, list, seatPlace, onlyDriverGroup, mPaymentType, distanceToOrder, disallowOptimalTariff);			
			
			// The progress dialog is hidden in both branches of the callback.
			ProgressDialogHelper.Show(getString(R.string.SavingTariffs));					
			ServerProxy.GetInstance().SaveDriverFilter(mDriverFilter, new IRemoteCallback() {

				@Override
				public void Callback(Exception ex, Object result) throws Exception {
					if (ex != null) {						
						ProgressDialogHelper.Hide();
						MessageBox.show(ex.getMessage());
					} else {
						ProgressDialogHelper.Hide();
						ToastHelper.showShort(getString(R.string.FilterSaveSuccess));
					}

				}
			});					
			
		}catch (Exception e) {
			LogUtil.log(2, e.getMessage());
			MessageBox.show(getString(R.string.IncorrectValue));
		}
	}
	
	/**
	 * On success the form is filled through updateUiData; on failure the error is shown as a toast
	 * and a message box and the form stays blank.
	 */
	public void getDriverFilter() {
		ServerProxy.GetInstance().GetDriverFilter(new IRemoteCallback<MobileDriverFilter>() {
			@Override
			public void Callback(Exception ex, MobileDriverFilter result) {
				if (ex != null) {
					ToastHelper.showError(114, ex);
					MessageBox.show(ex.getMessage());
				} else {               
					updateUiData(result);
				}

			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The home button closes the screen without saving.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
