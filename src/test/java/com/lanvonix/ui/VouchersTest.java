package com.lanvonix.ui;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanvonix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Vouchers, opened from the profile: the list, an empty code, and a code the server refuses. */
public class VouchersTest extends AccountScreens {

    @Test
    public void showsTheListAndTheServersRefusal() throws Exception {
        MainActivity main = main();
        drawer(main, 0);
        click(main, R.id.llVouchers);
        toMain(main);
        until(() -> main.findViewById(R.id.svMainContainer) != null && main.findViewById(R.id.svMainContainer).getVisibility() == View.VISIBLE);

        click(main, R.id.btnActivateCode);
        assertEquals(app().getString(R.string.warning_empty_voucher_code), alertMessage().replaceAll("\\.$", ""));
        // A soft keyboard's Enter: action 0 without a key event.
        ((TextView) main.findViewById(R.id.etVoucherCode)).onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
        assertEquals(app().getString(R.string.warning_empty_voucher_code), alertMessage().replaceAll("\\.$", ""));

        ((TextView) main.findViewById(R.id.etVoucherCode)).setText("VARA2024");
        click(main, R.id.btnActivateCode);
        assertEquals("Codul „VARA2024” nu este valid sau a expirat.", alertMessage());
    }
}
