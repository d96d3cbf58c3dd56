/*
 * Lists the states an order can move through, from creation and driver search to the trip, its
 * completed, failed or cancelled outcomes, and exchange or auction searches.
 */
package sedi.android.net.transfer_object;

public enum OrderStatus {
	New,                // Новый
	Search,
	WaitExecute,		// Ждет исполнения
	WaitTaxi,			// Ждет назначения водителя
	InWay,              // Едет заказчику
	NearCustomer,
	Execute,
	DoneOk,
	DoneFail,
	TryCancel,
	Cancelled,
	DoneNoDriver,
	DoneNoClient,
	Unknown,
    NeedsDispatcherIntervention,
    InEditMode,
    SearchInOtherGroups,
    ExecutorNotFound,
    SearchOnExchange,
    Auction,
    SearchOnRBTaxiExchange,
    ExecutorNotFoundOnRbt,
	DriverWaitCustomer,
	WaitComplete;
}
