/*
 * Shows a full-window dialog with one offered order's details and the buttons to take it, bid on
 * it, offer a percentage or close it. The constructor loads the layout, stretches the window,
 * stores the order and then runs initUiElement. Each of its Set* methods reads the order and
 * reveals and fills one row; most rows use fields pulled from the offer message by numeric key
 * through Utils.GetTextByKey. The rows share two scratch view fields, so each method looks up its
 * own views before writing to them. Button handlers call into SeDiDriverClient.Instance and end by
 * closing or dismissing this dialog.
 */
package sedi.driverclient;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.IAction;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.BourseOrderType;
import sedi.android.net.transfer_object.ExternalSystem;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.DateHelper;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.TimeFilingCarDialog;

public class OrderFullInformationForm extends ChoiceDialog
{
	/**
	 * Added to the theme text size for value texts only; captions use the plain theme size, so
	 * values render one unit larger.
	 */
	final int extraFontSize=1;
	private BourseOrderInfo mBourseOrder;
	private RelativeLayout backgroundLayout;
	/**
	 * Scratch view reused by the row methods; it holds only the last view looked up and carries
	 * nothing from one method to the next.
	 */
	private TextView tvTextViewElement;
	private LinearLayout llOrderFormElementLayout;
	/**
	 * Kept for the bet form and the arrival-time dialog, which are opened from button clicks after
	 * construction.
	 */
	private Context mContext;

	public OrderFullInformationForm(Context context, BourseOrderInfo bourseOrder)
	{
		super(context,R.style.NoTitleDialog);
		
		// The layout must be set before windowConfigure and initUiElement, because findViewById
		// finds nothing until then.
		setDialogView(R.layout.activity_order_full_info);

		windowConfigure();
		// Stored before initUiElement because the row and button methods read it; mContext is
		// likewise set before any button can be clicked.
		this.mBourseOrder = bourseOrder;
		mContext=context;
		initUiElement();
	}

	/**
	 * Stretches the dialog window to fill its parent in both directions; FILL_PARENT is the older
	 * name of MATCH_PARENT.
	 */
	private void windowConfigure()
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
	}

	
	/**
	 * The row methods have no outer try, so an exception in one of them propagates out of the
	 * constructor, while the four button methods catch their own errors and report them with a
	 * toast.
	 */
	private void initUiElement() 
	{
		
		backgroundLayout=(RelativeLayout)findViewById(R.id.newOrderForm);
		backgroundLayout.setBackgroundColor(ThemeSelector.GetBackgroundColor());  
		SetIdLayout();
		SetDateTimeLayout();
		SetAddressLayout();
		SetRouteLayout();
		SetOwnerLayout();
		SetCostLayout();
		SetTariffLayout();
		SetCustomerPhoneLayout();
		SetDistanceLayout();
		SetDescriptionLayout();
		SetPaymentTypeLayout();
		SetBtnCancelAction();
		SetBtnTakeOrder();
		SetBtnRateAction();
		SetBtnOfferPercent();

		// Cancelling the dialog goes through close(), the same as the cancel button.
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				OrderFullInformationForm.this.close();
			}
		});

	}

	/**
	 * Shown only when the order carries a minimum percent above -1 (so 0 counts) and is not an
	 * auction; otherwise the button stays GONE from the first step.
	 */
	private void SetBtnOfferPercent()
	{
		try{
			ImageButton btnOfferPercent=(ImageButton)findViewById(R.id.btnOFI_OfferPercent);
			btnOfferPercent.setVisibility(View.GONE);
			if(mBourseOrder.GetMinAllowedPercentForGreenOrder()>-1&&!mBourseOrder.IsAuction())
			{
				btnOfferPercent.setVisibility(View.VISIBLE);
				btnOfferPercent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The callback closes this form once the percent form reports back; the
						// percent form is built on SeDiDriverClient.Instance rather than on this
						// dialog's context.
						OfferPercentForm opf =new OfferPercentForm(SeDiDriverClient.Instance, mBourseOrder.GetOrderId(), mBourseOrder.MinAllowedPercentForGreenOrder, new IAction() {
							@Override
							public void Action(Object object) {
								OrderFullInformationForm.this.close();
							}
						});
						opf.Show();
					}
				});

			}
		} catch (Exception e) {
			ToastHelper.showError(173, e);
		}
	}

	/**
	 * Hidden unless the IGNORE_AUCTION preference is off and the order is a bourse order, one the
	 * driver takes part in, or an auction.
	 */
	private void SetBtnRateAction()
	{
		try {
			Button btnRate = (Button) findViewById(R.id.btnOFI_SetRate);
			btnRate.setVisibility(View.GONE);
			if(!Prefs.getBool("IGNORE_AUCTION")&& (mBourseOrder.isBourseOrder() || mBourseOrder.IsTakingPart()||mBourseOrder.IsAuction()))
			{
				btnRate.setBackgroundResource(ThemeSelector.GetAttantionButton());
				btnRate.setVisibility(View.VISIBLE);
				// Replaces the label with StartAuctionWithholding and blanks it when that is null,
				// unlike the take button, which appends to its label.
				btnRate.setText(mBourseOrder.StartAuctionWithholding==null?"":mBourseOrder.StartAuctionWithholding);
				btnRate.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view)
					{
						// For BourseOrderType.BourseOrder the take request starts an auction, whose
						// bet is placed from its own row; other orders open the bet form.
						if(mBourseOrder.GetBourseOrderType()== BourseOrderType.BourseOrder)
							SeDiDriverClient.Instance.takeBourseOrder(mBourseOrder.GetOrderId());
						else
							new AuctionBetForm(mContext,mBourseOrder).show();
						// Closes after either branch, so the bet form stays open after this dialog
						// is gone.
						OrderFullInformationForm.this.close();
					}
				});
			}
		} catch (Exception e) {
			ToastHelper.showError(174, e);
		}
	}

	/**
	 * Offered only for fixed-cost orders. A click takes one of three paths: a one-touch take for
	 * Yandex Taxi external orders when YANDEX_ORDER_IN_ONE_TOUCH is set, an arrival-time dialog
	 * for rush orders when approximate arrival time is in use, or otherwise a Yes/No confirmation
	 * before the take request.
	 */
	private void SetBtnTakeOrder()
	{
		try
		{
			Button btnTakeOrder = (Button) findViewById(R.id.btnOFI_Take);
			btnTakeOrder.setVisibility(View.GONE);
			if(mBourseOrder.GetTakeFixedCost())
			{
				btnTakeOrder.setBackgroundResource(ThemeSelector.GetAcceptButton());
				btnTakeOrder.setVisibility(View.VISIBLE);
				// Appends the withholding to the layout label with no separator, e.g. label "Take"
				// and TakeWithholding "5%" give "Take5%"; null adds nothing.
				btnTakeOrder.setText(btnTakeOrder.getText().toString()+ (mBourseOrder.TakeWithholding==null?"":mBourseOrder.TakeWithholding));
				btnTakeOrder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The null check must come first, because equalsIgnoreCase is called on
						// the type string; the match ignores case against the enum constant's
						// name.
						if(mBourseOrder.GetExternalOrderType()!=null
								&& mBourseOrder.GetExternalOrderType().equalsIgnoreCase(ExternalSystem.YandexTaxi.name())
								&& Prefs.getBool("YANDEX_ORDER_IN_ONE_TOUCH"))
						{
							SeDiDriverClient.Instance.takeExternalOrder(mBourseOrder.GetOrderId(), mBourseOrder.GetExternalOrderType());
							// Also closes the last offer held by OrdersOfferManager, since this
							// path takes the order without confirmation.
							OrdersOfferManager.CloseLastOffer();
							dismiss();
						}
						else if(SeDiDriverClient.UseApproximateArrivalTime && mBourseOrder.GetOrderType()== OrderType.Rush)
						{
							TimeFilingCarDialog timeDialog = new TimeFilingCarDialog(mContext,mBourseOrder);
							timeDialog.show();
						}
						else
						{
							MessageBox.show(SeDiDriverClient.Instance.getString(R.string.GetOrderMessage), null, new UserChoiseListener() {
								@Override
								public void OnOkClick() {
									super.OnOkClick();
                                    // The two tests exclude each other, so at most one take
                                    // request is sent: a general order, or a fixed-cost order of
                                    // any type but external, goes through takeGeneralOrder, and an
                                    // external order goes through takeExternalOrder with its
                                    // external type; any other order sends nothing.
                                    if (mBourseOrder.GetBourseOrderType()== BourseOrderType.GeneralOrder ||
											mBourseOrder.GetTakeFixedCost()&& mBourseOrder.GetBourseOrderType()!= BourseOrderType.ExternalOrder)
                                    {
                                        SeDiDriverClient.Instance.takeGeneralOrder(mBourseOrder.GetOrderId());
                                        OrderFullInformationForm.this.close();
                                    }

                                    if (mBourseOrder.GetBourseOrderType()== BourseOrderType.ExternalOrder)
                                    {
                                        SeDiDriverClient.Instance.takeExternalOrder(mBourseOrder.GetOrderId(), mBourseOrder.GetExternalOrderType());

                                        OrderFullInformationForm.this.close();
                                    }
								}
							},  true, new int[]{R.string.Yes, R.string.No});
						}
						// Runs after whichever branch was taken, so this form is gone while the
						// time dialog or the confirmation box stays open; the confirmation's OK
						// handler still calls close() on this instance.
						dismiss();
					}
				});
			}
		} catch (Exception e) {
			ToastHelper.showError(175, e);
		}
	}

	private void SetBtnCancelAction()
	{
		try
		{
			// The cancel button only closes the form; it sends no order action.
			ImageButton btnCancel = (ImageButton) findViewById(R.id.btnOFI_Cancel);
			btnCancel.setBackgroundResource(ThemeSelector.GetCancelButton());
			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					close();
				}
			});
		} catch (Exception e) {
			ToastHelper.showError(172, e);
		}
	}

	private void SetTariffLayout()
	{
		// TextUtils.isEmpty treats null and "" alike, so the tariff row stays hidden in both
		// cases.
		String tariff = Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(), 10);
		if(!TextUtils.isEmpty(tariff))
		{
			llOrderFormElementLayout=(LinearLayout)findViewById(R.id.llTariffLayout);
			llOrderFormElementLayout.setVisibility(View.VISIBLE);
			tvTextViewElement=(TextView)findViewById(R.id.tvTariffCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());
			tvTextViewElement=(TextView)findViewById(R.id.tvTariffName);
			tvTextViewElement.setText(tariff);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize() + extraFontSize);
			tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
		}

	}

	/**
	 * Always shown: cashless orders read NonCashShort in red, and other orders read CashShort in
	 * the theme colour.
	 */
	private void SetPaymentTypeLayout()
	{
		//PaymentType
			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderPaymentTypeCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());


			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_PaymentType);

			tvTextViewElement.setText(mBourseOrder.IsCashlessOrder()
					? AppContext.getInstance().getString(R.string.NonCashShort)
					:AppContext.getInstance().getString(R.string.CashShort));
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize()+extraFontSize);
			if(mBourseOrder.IsCashlessOrder())
				tvTextViewElement.setTextColor(android.graphics.Color.RED);
			else
				tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
	}

	private void SetDescriptionLayout()
	{
		// Shown when key 7 or key 13 holds text; the value is key 7 followed directly by key 13
		// with no separator, e.g. "A" and "B" give "AB".
		if(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),7).length()>0
				||Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),13).length()>0)
		{
			llOrderFormElementLayout=(LinearLayout)findViewById(R.id.llOFI_orderAnotherInfo);
			llOrderFormElementLayout.setVisibility(View.VISIBLE);

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderAnotherInfoCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());

			String info= Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(), 7);
			if (Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(), 13).length() > 0)
				info+= Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),13);

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderAnotherInfo);
			tvTextViewElement.setText(info);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize()+extraFontSize);
			tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
		}
	}

	/**
	 * The distance row is always made visible; its caption and its value depend on whether the
	 * order has a route length.
	 */
	private void SetDistanceLayout()
	{
		//DistanceToOrder
		llOrderFormElementLayout=(LinearLayout)findViewById(R.id.llOFI_distanceToOrder);
		llOrderFormElementLayout.setVisibility(View.VISIBLE);

		tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderDistaneceCaption);
		tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());
		// Literal fallback that stays in place if anything in the try throws, for example a format
		// mismatch.
		String distanceValue = "Неизв.";
		try
        {
			StringBuilder result = new StringBuilder();
			// One decimal in the default locale: distance 2.36 with route 5 gives "≈2.4+5.0км",
			// and with route 0 it gives "≈2.4км.".
			result.append(String.format("≈%.1f", mBourseOrder.getDistanceToOrder()));
			if(mBourseOrder.getRouteLenght()>0)
			{
				// The caption switches together with the value, so it always matches whether a
				// route length is shown.
				tvTextViewElement.setText(AppContext.getInstance().getText(R.string.DistanceToOrderAndRoute_));
				result.append(String.format("+%.1fкм", mBourseOrder.getRouteLenght()));
			}
			else
			{
				tvTextViewElement.setText(AppContext.getInstance().getText(R.string.DistanceToOrder));
				result.append("км.");
			}

			distanceValue = result.toString();
        }
		catch (Exception e)
		{
		}

		tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderDistance);
		tvTextViewElement.setText(distanceValue);
		tvTextViewElement.setTextSize(ThemeSelector.GetTextSize() + extraFontSize);
		tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
	}

	private void SetCustomerPhoneLayout()
	{
		//Customer phone
		if(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),3).length()>0)
		{
			llOrderFormElementLayout = (LinearLayout) findViewById(R.id.llOFI_orderCustomerPhone);
			llOrderFormElementLayout.setVisibility(View.VISIBLE);

			tvTextViewElement = (TextView) findViewById(R.id.tvOFI_orderCustomerPhoneCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());

			tvTextViewElement = (TextView) findViewById(R.id.tvOFI_orderCustomerPhone);
			tvTextViewElement.setText(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(), 3));
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize() + extraFontSize);
			tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
		}
	}

	private void SetCostLayout()
	{
		//Cost
		if(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),8).length()>0)
		{
			llOrderFormElementLayout=(LinearLayout)findViewById(R.id.llOFI_orderCost);
			llOrderFormElementLayout.setVisibility(View.VISIBLE);

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderCostCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderCost);
			String costValue;
			try
			{
				// Key 8 loses its semicolons and key 9 goes in brackets, e.g. "300;" and "X" give
				// "300(X);"; a positive coupon discount then appends the OfferCoupon text, the
				// amount and "p.".
				costValue = String.format("%s(%s);",
						Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(), 8).replace(";",""),
						Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(), 9));
				if(mBourseOrder.getCouponDiscount() > 0)
					costValue = costValue + AppContext.getInstance().getString(R.string.OfferCoupon) + mBourseOrder.getCouponDiscount() + "p.";
			} catch (Exception e) {
				// On failure the raw key 8 text is shown, semicolons included.
				costValue=Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),8);
			}
			tvTextViewElement.setText(costValue);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize() + extraFontSize);
			tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
		}
	}

	private void SetOwnerLayout()
	{
		//Owner
		if(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),11).length()>0)
		{
			llOrderFormElementLayout=(LinearLayout)findViewById(R.id.llOFI_orderOwner);
			llOrderFormElementLayout.setVisibility(View.VISIBLE);

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderOwnerCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderOwner);
			String owner=Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),11);
			// Removes every occurrence of the literal prefix and every colon, but not the spaces
			// around them, e.g. "Заказ от: X" becomes " X".
			owner=owner.replace("Заказ от","").replace(":","");
			tvTextViewElement.setText(owner);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize() + extraFontSize);
			tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
		}
	}

	/**
	 * The visibility test ignores semicolons, so a value of only ";" keeps the row hidden; the
	 * shown text keeps its semicolons and has each "->" turned into an arrow.
	 */
	private void SetRouteLayout()
	{
		//Route
		if(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),6).replace(";", "").length()>0)
		{
			llOrderFormElementLayout=(LinearLayout)findViewById(R.id.llOFI_orderRoute);
			llOrderFormElementLayout.setVisibility(View.VISIBLE);

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderRouteCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderRoute);
			tvTextViewElement.setText(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),6).replace("->", "→"));
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize() + extraFontSize);
			tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
		}
	}

	private void SetAddressLayout()
	{
		if(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),5).length()>0)
		{
			llOrderFormElementLayout=(LinearLayout)findViewById(R.id.llOFI_orderAddress);
			llOrderFormElementLayout.setVisibility(View.VISIBLE);

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderAddressCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderAddress);
			String address=Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),5);
			tvTextViewElement.setText(address);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize() + extraFontSize);
			tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
		}
	}

	/**
	 * Splits the key 4 value, with semicolons removed, on single spaces: the first token goes to
	 * the date field, replaced by the Today string when DateHelper.isToday accepts the raw value,
	 * and the second token goes to the time field.
	 */
	private void SetDateTimeLayout()
	{
		if(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),4).length()>0)
		{
			llOrderFormElementLayout=(LinearLayout)findViewById(R.id.llOFI_orderStartTime);
			llOrderFormElementLayout.setVisibility(View.VISIBLE);

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderDateCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderTimeCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderDate);
			TextView tvOFITime=(TextView)findViewById(R.id.tvOFI_orderTime);
			String[] orderTime=Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),4).replace(";","").split(" ");
			try
			{
				tvTextViewElement.setText(DateHelper.isToday(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),4))
										? AppContext.getInstance().getString(R.string.Today)
										: orderTime[0]);
				tvTextViewElement.setTextSize(ThemeSelector.GetTextSize()+extraFontSize);
				tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());

				tvOFITime.setText(orderTime[1]);
				tvOFITime.setTextSize(ThemeSelector.GetTextSize()+extraFontSize);
				tvOFITime.setTextColor(ThemeSelector.GetTextColor());
			}
			catch(Exception ex)
			{
				// Reached when the value has fewer than two tokens, so orderTime[1] throws, or
				// when anything else in the try fails; the whole raw value, semicolons included,
				// then fills the date field and the time field is hidden.
				tvTextViewElement.setText(Utils.GetTextByKey(mBourseOrder.GetOfferOrderMessage(),4));
				tvTextViewElement.setTextSize(ThemeSelector.GetTextSize()+extraFontSize);
				tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
				tvOFITime.setVisibility(View.GONE);
			}
		}
	}

	private void SetIdLayout()
	{
		// Shown when the id is above -1, so an id of 0 is still displayed.
		if(mBourseOrder.GetOrderId()>-1)
		{
			llOrderFormElementLayout=(LinearLayout)findViewById(R.id.llOFI_orderId);
			llOrderFormElementLayout.setVisibility(View.VISIBLE);

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderIdCaption);
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize());

			tvTextViewElement=(TextView)findViewById(R.id.tvOFI_orderId);
			tvTextViewElement.setText(String.valueOf(mBourseOrder.GetOrderId()));
			tvTextViewElement.setTextSize(ThemeSelector.GetTextSize() + extraFontSize);
			tvTextViewElement.setTextColor(ThemeSelector.GetTextColor());
		}
	}

}
