/*
 * Holds one order's details: id and text, start time, cost and whether it may change, taximeter
 * mode, tariff hash, route, phone numbers, app links, flags, status and source system. Most
 * members are plain getters and setters. copy and the copy constructor make a shallow copy that
 * shares the Route array and other references with the source.
 */
package sedi.android.net.transfer_object;

import org.joda.time.DateTime;

import sedi.android.orders.CostChangePermission;

public class MobileOrderInfo {
	public int OrderId;
	public String OfferOrderMessage;
	public DateTime StartTime;
	public double OrderCost;
	public CostChangePermission CostChangePermission_2;
	public TaximeterMode ControlTaximeter;
	public OrderType Type;
	public int TariffHashCode;
	public LatLong[] Route;
	public boolean NotifyDriverOfOrderAssigned;
	public boolean GetSearchNextOrderFlag;
	public String DispatcherPhone;
	public String CustomerPhone;
	public String DriverDispatcherPhone;
	public String CustomerAndroidAppUrl;
	public String CustomerIOSAppUrl;

	public boolean OrderFromYourGroup;
	public boolean OrderAppointed;
	public boolean CanUseCard;
	public int CouponDiscount;
    public OrderStatus Status;
	public ExternalSystem SourceSystem;

	public boolean IsCashlessOrder;

	public int GetOrderId() {
        return OrderId;
    }

    public String GetOrderText() {
        return OfferOrderMessage;
    }

    public OrderType GetOrderType() {
        return Type;
    }

    /**
     * Truncates the cost toward zero, so 149.9 becomes 149 and -0.5 becomes 0.
     */
    public int GetCost() {

        return (int)OrderCost;
    }

    /**
     * Allow and AllowToIncrease both permit a change; any other value, null included, gives false.
     */
    public boolean GetUseChangeCost() {
        return this.CostChangePermission_2 == CostChangePermission.Allow ||
               this.CostChangePermission_2 == CostChangePermission.AllowToIncrease;
    }

    public TaximeterMode getControlTaximeter() {
        return ControlTaximeter;
    }

    public int GetTariffHashCode() {
        return TariffHashCode;
    }

    public LatLong[] GetRoute() {
	    return Route;
    }

	public boolean GetSearchNextOrderFlag() {
        return GetSearchNextOrderFlag;
    }

	public void SetSearchNextOrderFlag(boolean m_showChangeStatus) {
        this.GetSearchNextOrderFlag = m_showChangeStatus;
    }

    public void SetNotifyDriverOfOrderAssigned(boolean NotifyDriverOfOrderAssigned) {
        this.NotifyDriverOfOrderAssigned = NotifyDriverOfOrderAssigned;
    }

    public boolean GetNotifyDriverOfOrderAssigned() {
        return NotifyDriverOfOrderAssigned;
    }

    public int getCouponDiscount(){
        return CouponDiscount;
    }

    public boolean isCashlessOrder(){
        return this.IsCashlessOrder;
    }

    public MobileOrderInfo copy(){
        return new MobileOrderInfo(this);
    }

    public void setStatus(OrderStatus status){
        Status = status;
    }

    /**
     * Rebuilds the instant through java.util.Date, so the result carries the default time zone
     * rather than the stored one. A null StartTime throws.
     */
    public DateTime getStartTime() {
        return new DateTime(StartTime.toDate());
    }

    /**
     * Calls equals on SourceSystem, so SourceSystem must be set before this is called.
     */
    public boolean isYandexOrder(){
        return SourceSystem.equals(ExternalSystem.YandexTaxi);
    }

	public OrderType getType() {
		return Type;
	}

	public OrderStatus getStatus() {
		return Status;
	}

	/**
	 * Copies all 23 fields one by one, so a field added to the class must also be added here or
	 * copies will lose it. The Route array is shared rather than duplicated, and a null argument
	 * throws.
	 */
	public MobileOrderInfo(MobileOrderInfo orderInfo) {
        OrderId = orderInfo.OrderId;
        OfferOrderMessage = orderInfo.OfferOrderMessage;
        StartTime = orderInfo.StartTime;
        OrderCost = orderInfo.OrderCost;
        CostChangePermission_2 = orderInfo.CostChangePermission_2;
        ControlTaximeter = orderInfo.ControlTaximeter;
        Type = orderInfo.Type;
        TariffHashCode = orderInfo.TariffHashCode;
        Route = orderInfo.Route;
        NotifyDriverOfOrderAssigned = orderInfo.NotifyDriverOfOrderAssigned;
        // Reads through the getter, which returns the same field value.
        GetSearchNextOrderFlag = orderInfo.GetSearchNextOrderFlag();
        CustomerPhone = orderInfo.CustomerPhone;
        DispatcherPhone = orderInfo.DispatcherPhone;
        DriverDispatcherPhone = orderInfo.DriverDispatcherPhone;
        CustomerAndroidAppUrl = orderInfo.CustomerAndroidAppUrl;
        CustomerIOSAppUrl = orderInfo.CustomerIOSAppUrl;
        OrderFromYourGroup = orderInfo.OrderFromYourGroup;
        OrderAppointed = orderInfo.OrderAppointed;
        CanUseCard = orderInfo.CanUseCard;
        CouponDiscount = orderInfo.CouponDiscount;
        Status = orderInfo.Status;
        SourceSystem = orderInfo.SourceSystem;
        IsCashlessOrder = orderInfo.IsCashlessOrder;
    }

	public MobileOrderInfo() {
	}
}
