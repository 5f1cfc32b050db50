package com.minelor.engine.consts;

/**
 * How an order was paid; value() is what order_info.payment_channel stores.
 */
public enum PaymentChannel {
	google_play(1);

	private final int value;

	PaymentChannel(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/**
	 * null for a value that no channel has.
	 */
	public static PaymentChannel valueOf(int value) {
		for (PaymentChannel channel : values()) {
			if (channel.value == value) {
				return channel;
			}
		}
		return null;
	}
}
