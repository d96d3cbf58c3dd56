package sedi.android.net.transfer_object;

/**
 * How the taximeter works for an order. ManualTurnOn: the driver starts it and its cost is the
 * fare. AutoTurnOnAndUseWhenRouteChanged: it starts by itself, and its cost counts only after a
 * route change (checked by the caller).
 */
public enum TaximeterMode {
    ManualTurnOn(false, true),
    AutoTurnOnAndUseWhenRouteChanged(true, false);

    private final boolean autostartTaximeter;
    private final boolean useTaximeterCost;

    TaximeterMode(boolean autostartTaximeter, boolean useTaximeterCost) {
        this.autostartTaximeter = autostartTaximeter;
        this.useTaximeterCost = useTaximeterCost;
    }

    public boolean isAutostartTaximeter() {
        return autostartTaximeter;
    }

    public boolean isUseTaximeterCost() {
        return useTaximeterCost;
    }
}
