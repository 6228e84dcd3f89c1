/*
 * Checks the BluePay entry points that MainActivity offers the game, and the BluepayTypeSelectPage
 * that OpenBluePay starts, under Robolectric with a Thai SIM and a billing service that owns
 * nothing. Each payment path is expected to show an alert dialog whose title and message give its
 * outcome. Only a payment reported as finished through a callback reaches the "Unity" log.
 */
package com.ZalnoRix.LGameGoogle;

import static com.ZalnoRix.LGameGoogle.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.UnpaidBillingService;
import com.bluepay.pay.BlueMessage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluePayTest {
	@Test
	public void openBluePayShowsThePageAndPaysFromIt() {
		MainActivity activity = start("th", new UnpaidBillingService()).get();
		activity.OpenBluePay("T5", "35", "25000", "15000", "Gold", "zs_gold", "Shop", "OnBluePay");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		BluepayTypeSelectPage page = Robolectric.buildActivity(BluepayTypeSelectPage.class, intent).setup().get();

		LinearLayout buttons = (LinearLayout) ((ViewGroup) shadowOf(page).getContentView()).getChildAt(0);
		// The page's first child holds 11 buttons; their labels are built from the prices,
		// currencies and item name passed to OpenBluePay.
		assertEquals(11, buttons.getChildCount());
		assertEquals("Pay 35 THB or 25000 VND to buy Gold", ((Button) buttons.getChildAt(0)).getText());
		assertEquals("Use truemoney to buy Gold", ((Button) buttons.getChildAt(3)).getText());
		assertEquals("Pay 25000 VND on VND bank to buy Gold", ((Button) buttons.getChildAt(10)).getText());
		buttons.getChildAt(0).performClick();
		// In the test runtime the payment does not complete, so the first button is expected to
		// end in a "User cancel" dialog with result code 603.
		assertTrue(dialog(), dialog().startsWith("User cancel: result code:603"));

		// A BlueMessage with code 200 given to the page's callback must send
		// "code|price|channel|sku" to the Shop object's OnBluePay method; here that is 200, 35,
		// 12call and zs_gold, with no transaction id.
		page.callback.onFinished(new BlueMessage(200, "paid", "35", "12call", "T1"));
		assertEquals(Arrays.asList("Shop.OnBluePay: 200|35|12call|zs_gold"), unity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button is expected to finish the page once the looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void eachPaymentShowsItsAnswerAndAPaidOneGoesToUnity() {
		MainActivity activity = start("th", new UnpaidBillingService()).get();
		activity.MakeSMSForBluePay("T5", "Gold", "35", "Shop", "OnPaid", "zs_gold");
		assertTrue(dialog().startsWith("User cancel: "));
		activity.MakeCashcardForBluePay("35", "truemoney", "Shop", "OnPaid", "zs_gold");
		assertTrue(dialog().endsWith("Payment channel:truemoney"));
		activity.MakeIDBankForBluePay("THB", "35", "Gold", "Shop", "OnPaid", "zs_gold");
		assertTrue(dialog().endsWith("price:35 Payment channel:line"));
		activity.MakeIDBankForBluePay("VND", "25000", "Gold", "Shop", "OnPaid", "zs_gold");
		assertTrue(dialog().endsWith("Payment channel:vnbank"));
		activity.MakeIDBankForBluePay("IDR", "15000", "Gold", "Shop", "OnPaid", "zs_gold");
		assertTrue(dialog().endsWith("Payment channel:idbank"));
		activity.MakeOfflineATMForBluePay("Gold", "8800", "15000");
		assertTrue(dialog().startsWith("User cancel: "));
		// Six calls give six dialogs, and none reaches Unity because no payment finished.
		assertEquals(6, ShadowAlertDialog.getShownDialogs().size());
		assertTrue(unity().isEmpty());

		// The activity's own callback adds the transaction id, T9, as a fifth field.
		activity.callback.onFinished(new BlueMessage(200, "paid", "35", "line", "T9"));
		assertEquals(Arrays.asList("Shop.OnPaid: 200|35|line|zs_gold|T9"), unity());
	}

	@Test
	public void countryIdComesFromTheSim() {
		assertEquals("66", start("th", new UnpaidBillingService()).get().GetCountryID()[0]);
	}

	@Test
	public void pageInitShowsItsToastAndTakesTheMainActivity() {
		MainActivity activity = start("vn", new UnpaidBillingService()).get();
		ShadowToast.reset();
		// start already showed this toast, so ShadowToast.reset makes the assertion see only the
		// toast from this InitBluePay call.
		BluepayTypeSelectPage.InitBluePay(activity);
		assertEquals("BluePay Init Success", ShadowToast.getTextOfLatestToast());
		BluepayTypeSelectPage.SetMainActivity(activity);
		assertSame(activity, BluepayTypeSelectPage.mMainActivity);
	}
}
