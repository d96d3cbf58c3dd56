package sedi.jobs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.driverclient.activities.partner_program_activity.PartnerProgramMainScreen;
import stubs.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer app link with the account code, as a QR code and by SMS to a validated phone; no SMS without a SIM. */
public class PartnerProgramTest extends AppTestBase {
    private PartnerProgramMainScreen open() {
        click(app.findViewById(R.id.menu_llServices));
        click(StartedScreens.next(sedi.driverclient.activities.GroupingActivity.GroupingActivity.class).findViewById(R.id.btnPartnerProg));
        return StartedScreens.next(PartnerProgramMainScreen.class);
    }

    /** The phone's SMS service, which SmsManager asks for the SIM to send with (subscription 1, no IMS). */
    private static void addSmsService() {
        Binder binder = new Binder();
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            return method.getName().equals("asBinder") ? binder : method.getName().equals("getPreferredSmsSubscription") ? (Object) 1
                    : type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
        });
        binder.attachInterface(sms, "com.android.internal.telephony.ISms");
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    @Test
    public void linkAsQrCodeAndBySms() throws Exception {
        String link = "http://127.0.0.1:" + StandInServers.webPort() + "/store/apps/details?id=customer.app.standin";
        signIn();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        PartnerProgramMainScreen partner = open();
        assertTrue(((TextView) partner.findViewById(R.id.spm_tvDriverId)).getText().toString().endsWith("131"));
        assertEquals(View.INVISIBLE, partner.findViewById(R.id.spm_btnSendBySms).getVisibility());
        click(partner.findViewById(R.id.spm_btnGenerateQrCode));
        Bitmap qr = ((BitmapDrawable) ((ImageView) partner.findViewById(R.id.spm_ivQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        partner.finish();

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        addSmsService();
        partner = open();
        click(partner.findViewById(R.id.spm_btnSendBySms));
        type(partner.findViewById(R.id.spm_etPhone), "89995550000");
        click(partner.findViewById(R.id.spm_btnSendSms));
        assertTrue(onScreen().contains(partner.getString(R.string.IncorrerctPhoneNumber)));
        click(dialog().findViewById(android.R.id.button1));
        type(partner.findViewById(R.id.spm_etPhone), "+79995550000");
        click(partner.findViewById(R.id.spm_btnSendSms));
        ShadowSmsManager.TextMultipartParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+79995550000", sms.getDestinationAddress());
        assertEquals(String.format(partner.getString(R.string.PartnerCodeForApp), 131, link), String.join("", sms.getParts()));
    }
}
