package com.minelor.GamePlatformSdk;

/**
 * A product that Unity sells, and its pay type (0 a consumable).
 */
public class GamePlatformPayItem {
	private String _productId;
	private int _productPayType;

	public String GetProductId() { return _productId; }
	public void SetProductId(String productId) { _productId = productId; }

	public int GetProductPayType() { return _productPayType; }
	public void SetProductPayType(int productPayType) { _productPayType = productPayType; }
}
