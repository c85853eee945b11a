/*
 * Opens the shop dialog by hand on the splash activity, after putting a set-up billing helper and
 * the dialog into the activity's fields. It reads each product row's state from which of the row's
 * indicator views are visible. A click on Buy shows processing until the main looper runs, then
 * falls back to buy, and the ad-removal flag stays unseen. The row's info child opens its help
 * page. Only after the static bought state is set does Update All, confirmed in an alert, turn the
 * row to bought and mark the flag seen.
 */
package org.fenrenex.android.shop;

import static org.fenrenex.android.AppHarness.click;
import static org.fenrenex.android.AppHarness.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.R;
import org.fenrenex.android.billing3.BillingHelper;
import org.fenrenex.android.games.empire.EmpireApplication;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.HelpDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Empire switches purchases off, so the shop is opened directly, with the billing stand-in the
 * activity would have set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopDialogTest.ComingHintApplication.class)
public class ShopDialogTest {

	/** Empire's products and a hint that is still to come. */
	public static class ComingHintApplication extends EmpireApplication {
		@Override
		public List<Product> createProducts() {
			List<Product> products = super.createProducts();
			// Appended after Empire's own products; the test expects it in the shop's second row,
			// right after ad removal.
			products.add(new Product("hint", "Hints", "Coming soon", null, true));
			return products;
		}
	}

	/**
	 * Concatenates the names of every visible indicator. One visible view gives its name, none
	 * gives an empty string, and two give for instance "buyprocessing", which fails every equality
	 * check below.
	 */
	private static String state(ViewGroup row) {
		int[] ids = { R.id.g4a_shopDialogBuy, R.id.g4a_shopDialogProcessing, R.id.g4a_shopDialogBought,
				R.id.g4a_shopDialogComingSoon };
		String[] names = { "buy", "processing", "bought", "coming soon" };
		String state = "";
		for (int i = 0; i < ids.length; i++)
			if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE)
				state += names[i];
		return state;
	}

	@Test
	public void productsShowTheirStateAndNothingIsUnlockedUnpaid() {
		AppHarness app = new AppHarness().toSplash();
		BillingHelper billing = new BillingHelper(app.activity, app.activity.getGameApplication().getLegacyId());
		billing.startSetup(result -> {
		});
		// Both fields are set by name through reflection, so renaming them in the activity breaks
		// this test only when it runs.
		ReflectionHelpers.setField(app.activity, "billingHelper", billing);
		ShopDialog shop = new ShopDialog(app.activity);
		ReflectionHelpers.setField(app.activity, "shopDialog", shop);
		shop.show();
		AppHarness.idle();
		ViewGroup content = shop.findViewById(R.id.g4a_shopDialogContent);
		ViewGroup adRemoval = (ViewGroup) content.getChildAt(0);
		assertEquals("buy", state(adRemoval));
		assertEquals("coming soon", state((ViewGroup) content.getChildAt(1)));

		// the store answers later, on the main looper
		adRemoval.findViewById(R.id.g4a_shopDialogBuy).performClick();
		assertEquals("processing", state(adRemoval));
		AppHarness.idle();
		assertEquals("buy", state(adRemoval));
		assertFalse(app.activity.getGameApplication().isFlagSeen("ad_removal"));

		// The fourth child of the row is the one that opens the product's help.
		click(adRemoval.getChildAt(3));
		HelpDialog help = showing(HelpDialog.class);
		assertEquals("About: No ads", ((TextView) help.findViewById(R.id.g4a_helpTitle)).getText().toString());
		assertTrue(shadowOf((WebView) help.findViewById(R.id.g4a_helpContent)).getLastLoadDataWithBaseURL().data
				.contains("Removes all advertising from the game."));
		help.dismiss();

		BillingHelper.setBought("ad_removal", true);
		// The bought state is static, so the finally block clears it again for later tests.
		try {
			click(shop.findViewById(R.id.g4a_shopDialogUpdateAll));
			click(showing(GameAlertDialog.class).findViewById(R.id.g4a_dialogButton0));
			assertEquals("bought", state(adRemoval));
			assertTrue(app.activity.getGameApplication().isFlagSeen("ad_removal"));
		} finally {
			BillingHelper.setBought("ad_removal", false);
		}
	}
}
