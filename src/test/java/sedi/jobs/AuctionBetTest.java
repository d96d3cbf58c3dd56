package sedi.jobs;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ru.sedi.driver.blackcab.R;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.objects.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bets in an auction from the exchange row and from the order's full information form. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the row's texts as the device does
public class AuctionBetTest extends ExchangeSteps {
    @Test
    public void betsNotAboveTheRecommendedValueAreRefusedAndAcceptedBetsReachTheAuction() throws Exception {
        signIn();
        openExchange();
        int first = server.startAuction(server.createOrder("Tverskaya St 1", "Gorky Park", 500), 300, false);
        int second = server.startAuction(server.createOrder("Arbat St 10", "Kursky Station", 600), 300, false);
        waitFor("both auctions on the exchange page", () -> list().getAdapter().getCount() == 2);

        // from the row: the bet form is prefilled with the recommended value, which it refuses
        View row = list().getAdapter().getView(position(first), null, list());
        click(row.findViewById(R.id.boli_btnSetRate));
        Dialog form = dialogWith(R.id.etBet);
        click(form.findViewById(R.id.btnSetBet));
        waitFor("the refusal", () -> onScreen().contains(String.format("Укажите значение более %.1f", 0.0)));
        assertTrue(form.isShowing());
        yes();
        assertFalse(server.describe().contains("bids {1="));
        // a lone separator is refused too, and nothing is sent
        type(form.findViewById(R.id.etBet), ",");
        click(form.findViewById(R.id.btnSetBet));
        waitFor("the incorrect value message", () -> onScreen().contains(app.getString(R.string.IncorrectValue)));
        yes();
        assertFalse(server.describe().contains("bids {1="));
        type(form.findViewById(R.id.etBet), "450");
        click(form.findViewById(R.id.btnSetBet));
        waitFor("the bet at the server", () -> server.describe().contains("auction " + first + " order") && server.describe().contains("bids {1=450.0}"));
        waitFor("the result shown", () -> app.getString(R.string.OfferBest).equals(toast()));
        View shown = list().getAdapter().getView(position(first), null, list()); // the best bet shows whole, beside the bet button
        shown.measure(View.MeasureSpec.makeMeasureSpec(list().getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        shown.layout(0, 0, shown.getMeasuredWidth(), shown.getMeasuredHeight());
        assertTrue(shown.findViewById(R.id.boli_tvBestAuctionPrice).getRight() <= shown.findViewById(R.id.boli_btnSetRate).getLeft());

        // from the full information form
        tapRow(auctionOrder(second));
        Button rate = dialogWith(R.id.btnOFI_SetRate).findViewById(R.id.btnOFI_SetRate); // an auction carries no sum: the button shows a word
        assertTrue(rate.getText().length() == 0 && rate.getHint().toString().matches("\\p{L}+"));
        assertTrue(ColorUtils.calculateContrast(rate.getCurrentHintTextColor(), ((GradientDrawable) rate.getBackground().getCurrent()).getColor().getDefaultColor()) > 4.5);
        click(rate);
        Dialog bet = dialogWith(R.id.etBet);
        type(bet.findViewById(R.id.etBet), "550");
        click(bet.findViewById(R.id.btnSetBet));
        waitFor("the second bet at the server", () -> server.describe().contains("auction " + second + " order " + auctionOrder(second) + " bids {1=550.0}"));
        assertEquals(2, server.describe().split("bids \\{1=").length - 1);

        // a plain exchange order: the bet starts its auction, which the list shows with its own bet button
        int plain = server.createOrder("Lubyanka Sq 2", "Paveletsky Station", 400);
        server.putOnExchange(plain);
        tapRow(plain);
        Button start = dialogWith(R.id.btnOFI_SetRate).findViewById(R.id.btnOFI_SetRate);
        assertEquals("40.00", start.getText().toString());
        click(start);
        waitFor("the withholding in the balance", () -> Driver.getInstance().getBalance() == -40);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.etBet) != null));
        waitFor("the started auction listed", () -> java.util.stream.IntStream.range(0, list().getAdapter().getCount())
                .mapToObj(i -> (BourseOrderInfo) list().getAdapter().getItem(i)).anyMatch(o -> o.GetOrderId() == plain && o.IsAuction()));
    }

    private int position(int auctionId) {
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            if (((sedi.android.bourse.BourseOrderInfo) list().getAdapter().getItem(i)).GetAuctionID() == auctionId)
                return i;
        throw new AssertionError("no auction " + auctionId);
    }

    private int auctionOrder(int auctionId) {
        return ((sedi.android.bourse.BourseOrderInfo) list().getAdapter().getItem(position(auctionId))).GetOrderId();
    }
}
