/*
 * Stores in-app purchase orders in the order_info table of the SQLite database that GameDB opens,
 * and reads them back. init must run first: it sets the shared static handle used by every other
 * method, and purge releases it. A purchase row is inserted open by saveOrderInfo, marked closed
 * with a timestamp and success flag by closeOrder, and listed by getUnclosedOrder while still
 * open. The read methods return false, null or an empty list while the handle is null.
 */
package com.minelor.engine.utils.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.minelor.engine.consts.PaymentChannel;
import com.minelor.engine.utils.store.OrderInfo;
import com.minelor.enginenew.utils.system.DebugUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DBUtils {
	private static final String TAG = "DBUtils";

	private static final boolean DEBUG = false;

	/**
	 * Shared writable connection for all methods; set by init and cleared by purge.
	 */
	private static SQLiteDatabase mDb = null;

	public static void init() {
		mDb = GameDB.sharedDB().getWritableDatabase();
	}

	/**
	 * Counts the rows with this order id, so a true result also covers duplicate rows for one
	 * order.
	 */
	public boolean isOrderSaved(String order_id) {
		boolean isSaved = false;
		if (mDb != null) {
			Cursor mCursor = mDb
					.rawQuery(
							"SELECT count(*) FROM order_info where order_id = ?",
							new String[] { order_id });
			if (mCursor.moveToFirst()) {
				if (mCursor.getInt(0) > 0) {
					isSaved = true;
				}
			}
			mCursor.close();
		}
		return isSaved;
	}

	/**
	 * Synchronized with closeOrder so writes happen one at a time. is_succeeded, is_closed and
	 * create_date are not given, so the table defaults apply: 0, 0 and the local time of
	 * insertion. The channel is stored as its integer value(). A SQLException is logged and
	 * swallowed, so callers get no failure signal.
	 */
	public static synchronized void saveOrderInfo(OrderInfo orderInfo) {
		try {
			if (mDb != null) {
				mDb.execSQL(
						"INSERT INTO order_info(order_id, item_id, user_name, payment_channel, item_name, serial_num) VALUES(?, ?, ?, ?, ?, ?);",
						new Object[] { orderInfo.getOrderId(),
								orderInfo.getItemId(), orderInfo.getUserName(),
								orderInfo.getPaymentChannel().value(),
								orderInfo.getItemName(), orderInfo.getSerialNum() });
			}
		} catch (SQLException e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	public static synchronized void closeOrder(String user_name,
			String order_id, boolean isSucceed) {
		try {
			// Both user name and order id must match; if no row matches, nothing changes. A
			// success stores is_succeeded=1 and a failure stores 0, with close_date in the same
			// "yyyy-MM-dd HH:mm:ss" shape as the create_date default.
			mDb.execSQL(
					"UPDATE order_info SET is_closed=1 , close_date=? , is_succeeded=? WHERE user_name = ? and order_id = ?",
					new Object[] {
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.format(new Date()), isSucceed ? 1 : 0,
							user_name, order_id });
		} catch (SQLException e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	/**
	 * Returns the item name of the first row matching both ids. The cursor is closed on both the
	 * found and not-found paths.
	 */
	public static String getOrderItemName(String user_name, String order_id) {
		if (mDb != null) {
			Cursor mCursor = mDb
					.rawQuery(
							"SELECT item_name FROM order_info WHERE order_id = ? AND user_name = ?",
							new String[] { order_id, user_name });
			if (mCursor.moveToNext()) {
				String itemName = mCursor.getString(0);
				mCursor.close();
				return itemName;
			}
			mCursor.close();
		}
		return null;
	}

	/**
	 * Rebuilds one OrderInfo per open row of this user, reading each column by name. The integer
	 * flags map 0 to false and any other value to true. payment_channel is turned back into the
	 * enum with PaymentChannel.valueOf(int).
	 */
	public static ArrayList<OrderInfo> getUnclosedOrder(String user_name) {
		ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
		if (mDb != null) {
			Cursor mCursor = mDb.rawQuery(
					"SELECT * FROM order_info WHERE user_name = ? AND is_closed = 0",
					new String[] { user_name });
			while (mCursor.moveToNext()) {
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setOrderId(mCursor.getString(mCursor
						.getColumnIndex("order_id")));
				orderInfo.setItemId(mCursor.getString(mCursor
						.getColumnIndex("item_id")));
				orderInfo.setUserName(mCursor.getString(mCursor
						.getColumnIndex("user_name")));
				orderInfo.setPaymentChannel(PaymentChannel
						.valueOf(mCursor.getInt(mCursor
								.getColumnIndex("payment_channel"))));
				orderInfo.setItemName(mCursor.getString(mCursor
						.getColumnIndex("item_name")));
				orderInfo.setSerialNum(mCursor.getString(mCursor
						.getColumnIndex("serial_num")));
				orderInfo.setSucceeded(mCursor.getInt(mCursor
						.getColumnIndex("is_succeeded")) == 0 ? false : true);
				orderInfo.setCreateDate(mCursor.getString(mCursor
						.getColumnIndex("create_date")));
				orderInfo.setCloseDate(mCursor.getString(mCursor
						.getColumnIndex("close_date")));
				orderInfo.setClosed(mCursor.getInt(mCursor
						.getColumnIndex("is_closed")) == 0 ? false : true);
				orders.add(orderInfo);
			}
			mCursor.close();
		}
		return orders;
	}

	public static void purge() {
		// After this the handle is null, so init must be called again before further use.
		mDb.close();
		mDb = null;
	}
}
