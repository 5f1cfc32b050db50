/*
 * Exercises DBUtils over the game's SQLite order table, and GameConfig's product lookup for
 * analytics. Orders are saved for each user with a serial number and an item name, read back as
 * lists of unclosed orders, then closed by user and order together. One close runs under a shifted
 * default time zone to check how the close time is written. The product test builds each
 * wz_NNNN_diamond name from its price, checks the event id, name and price for it, and checks that
 * an unknown product gives empty values.
 */
package com.minelor.engine.utils.db;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.minelor.GameTest;
import com.minelor.engine.consts.GameConfig;
import com.minelor.engine.consts.PaymentChannel;
import com.minelor.engine.utils.store.OrderInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** The order records in gamedata.sqlite, and the products' analytics data. */
public class OrderRecordsTest extends GameTest {

	private static void save(String user, String order, String item) {
		// Every order here uses the google_play channel; the item name and serial number are built
		// from the ids, so each read can be checked by value.
		OrderInfo info = new OrderInfo(user, order, item, PaymentChannel.google_play);
		info.setItemName(item + " name");
		info.setSerialNum("s-" + order);
		DBUtils.saveOrderInfo(info);
	}

	@Test
	public void ordersAreSavedReadAndClosedPerUser() {
		// The game is started first so the shared database exists in this test's data folder.
		startGame();
		save("ann", "o1", "wz_0099_diamond");
		save("ann", "o2", "wz_0199_diamond");
		save("bob", "o3", "wz_0499_diamond");
		DBUtils db = new DBUtils();
		assertTrue(db.isOrderSaved("o3"));
		assertFalse(db.isOrderSaved("o4"));
		assertEquals("wz_0099_diamond name", DBUtils.getOrderItemName("ann", "o1"));
		// The item-name lookup matches user and order together, so bob gets null for ann's o1.
		assertNull(DBUtils.getOrderItemName("bob", "o1"));

		ArrayList<OrderInfo> ann = DBUtils.getUnclosedOrder("ann");
		assertEquals(2, ann.size());
		// The test expects ann's unclosed orders with o1 first, followed by o2.
		OrderInfo o1 = ann.get(0);
		assertEquals("o1", o1.getOrderId());
		assertEquals("wz_0099_diamond", o1.getItemId());
		assertEquals("s-o1", o1.getSerialNum());
		assertEquals(PaymentChannel.google_play, o1.getPaymentChannel());
		assertFalse(o1.isSucceeded() || o1.isClosed());
		// createDate is text to the second, in the form yyyy-MM-dd HH:mm:ss, and a new order is
		// neither succeeded nor closed.
		assertTrue(o1.getCreateDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("orderId: o1, itemName: wz_0099_diamond name, userName: ann, paymentChannel: google_play,"
				+ " serialNum: s-o1, isSuccessed: false, isClosed: false, createDate: " + o1.getCreateDate()
				+ ", closeDate: null \n", o1.toString());

		// closing needs both the user and the order
		DBUtils.closeOrder("bob", "o1", true);
		assertEquals(2, DBUtils.getUnclosedOrder("ann").size());
		// closed in a zone where it is evening: the close time is a 24-hour time
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset puts local time near 18:00: at 09 UTC the zone becomes GMT+9 and the local
		// hour is 18. The pattern below also allows 19 in case the hour turns before the close
		// runs.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 18 - utcHour)));
		try {
			DBUtils.closeOrder("ann", "o1", true);
		} finally {
			// Restoring the zone in finally keeps the shift from leaking into later tests, even if
			// the close throws.
			TimeZone.setDefault(zone);
		}
		Cursor closed = GameDB.sharedDB().getReadableDatabase()
				.rawQuery("SELECT close_date FROM order_info WHERE order_id = ?", new String[] { "o1" });
		assertTrue(closed.moveToNext());
		// A 12-hour format would write 06 or 07 here, so this pattern holds only for a 24-hour
		// close time.
		assertTrue(closed.getString(0), closed.getString(0).matches("\\d{4}-\\d\\d-\\d\\d 1[89]:\\d\\d:\\d\\d"));
		closed.close();
		ann = DBUtils.getUnclosedOrder("ann");
		assertEquals(1, ann.size());
		assertEquals("o2", ann.get(0).getOrderId());
		assertEquals(1, DBUtils.getUnclosedOrder("bob").size());
	}

	@Test
	public void productEventData() {
		String[] ids = { "932996972", "932996984", "932996916", "932996918", "932996920", "932996922", "932996924" };
		String[] prices = { "0.99", "1.99", "4.99", "9.99", "19.99", "49.99", "99.99" };
		for (int i = 0; i < ids.length; i++) {
			// The name holds the price in cents as four digits: 0.99 gives wz_0099_diamond and
			// 99.99 gives wz_9999_diamond.
			String product = String.format("wz_%04d_diamond", Math.round(Double.parseDouble(prices[i]) * 100));
			assertEquals(product, ids[i], GameConfig.getEventID(product));
			assertEquals(product, "IAP" + prices[i], GameConfig.getEventName(product));
			assertEquals(product, Double.parseDouble(prices[i]), GameConfig.getEventPrice(product), 0);
		}
		// An unknown product gives an empty id and name and a price of 0.
		assertEquals("", GameConfig.getEventID("wz_0000_diamond"));
		assertEquals("", GameConfig.getEventName("wz_0000_diamond"));
		assertEquals(0.0, GameConfig.getEventPrice("wz_0000_diamond"), 0);
	}
}
