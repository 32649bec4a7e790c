/*
 * Checks order and account screens: the unpaid-orders fragment hosted in a plain FragmentActivity,
 * payment choice, order detail, the count and date picker on the fill-order form, and the address
 * and integral titles. Launches are followed by taking the next started intent and opening it with
 * ChatTest.open. shows is also used by ChatTest.
 */
package com.ws.smarttravel.social;

import static com.ws.smarttravel.social.ChatTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.smarttravel.TestSupport;
import com.ws.smarttravel.activity.ChooseDateActivity;
import com.ws.smarttravel.activity.FillOrderActivity;
import com.ws.smarttravel.activity.MyAddressActivity;
import com.ws.smarttravel.activity.MyIntegralActivity;
import com.ws.smarttravel.activity.OrderDtlActivity;
import com.ws.smarttravel.activity.PayOrderActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.fgmnt.FgmntNotPaid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.GregorianCalendar;

/** Unpaid orders, pay order, order detail, fill order, address and integral screens. */
public class OrdersTest extends TestSupport {

	/** Whether the screen shows a view with this text. */
	static boolean shows(android.app.Activity a, String text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		// findViewsWithText matches views whose text contains the string, ignoring case, anywhere
		// under the decor view.
		a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void unpaidOrdersGoToPaymentAndDetail() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment synchronously so its views can be found on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FgmntNotPaid()).commitNow();
		TextView total = host.findViewById(R.id.ll_price).findViewById(R.id.tv_total_charge);
		waitFor(() -> total.getText().length() > 0);
		// The total is filled in after the orders load; the amount and the five rows come from the
		// test server.
		assertEquals("￥780.0元", total.getText().toString());
		assertEquals(5, ((ListView) host.findViewById(R.id.lv_orders)).getCount());

		host.findViewById(R.id.btn_pay).performClick();
		PayOrderActivity pay = open(PayOrderActivity.class, shadowOf(host).getNextStartedActivity());
		// The first payment way starts selected and choosing the third one deselects it.
		assertTrue(pay.findViewById(R.id.iv_payway_01).isSelected());
		pay.findViewById(R.id.rl_03).performClick();
		assertFalse(pay.findViewById(R.id.iv_payway_01).isSelected());
		assertTrue(pay.findViewById(R.id.iv_payway_03).isSelected());
		pay.findViewById(R.id.tv_order_dtl).performClick();
		OrderDtlActivity dtl = open(OrderDtlActivity.class, shadowOf(pay).getNextStartedActivity());
		assertEquals("订单详情", text(dtl, R.id.tv_top_title));
	}

	@Test
	public void fillOrderTakesTheDateAndCount() {
		FillOrderActivity fill = open(FillOrderActivity.class, new Intent());
		// Reduce starts disabled; two adds then one reduce leaves "1", so the count starts at 0.
		assertFalse(fill.findViewById(R.id.ib_reduce).isEnabled());
		fill.findViewById(R.id.ib_add).performClick();
		fill.findViewById(R.id.ib_add).performClick();
		fill.findViewById(R.id.ib_reduce).performClick();
		assertEquals("1", text(fill, R.id.tv_count));

		fill.findViewById(R.id.rl_choose_date).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(fill).getNextStartedActivityForResult();
		assertEquals(ChooseDateActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(fill).receiveResult(pick.intent, 1,
				new Intent().putExtra("selecteddate", new GregorianCalendar(2015, 9, 1).getTime()));
		assertTrue(text(fill, R.id.tv_date).startsWith("2015年10月01日"));
	}

	@Test
	public void addressAndIntegralScreensShow() {
		// Each screen is checked only by finding its title text.
		assertTrue(shows(open(MyAddressActivity.class, new Intent()), "我的地址"));
		assertTrue(shows(open(MyIntegralActivity.class, new Intent()), "我的积分"));
	}
}
