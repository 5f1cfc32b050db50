/*
 * Checks the three data types that pass between Unity and the SDK, without starting the game:
 * PayParams parsed from a loose JSON string, PayResult and LoginResult written back as JSON, and
 * SdkConfigData's typed reads over a string map. Each test builds its object directly and asserts
 * on the getters or on the exact text of ToJson, which fixes the key order and the rules for
 * leaving keys out.
 */
package com.minelor.GamePlatformSdk;

import static org.junit.Assert.*;

import com.minelor.GameTest;

import java.util.Collections;

import org.junit.Test;

/** The data Unity and the SDK pass each other: pay parameters in, results and settings out. */
public class PlatformSdkDataTest extends GameTest {

	@Test
	public void payParamsFromUnity() {
		// Neither the keys nor the values are quoted, so the parser must accept the lenient form;
		// the numeric fields come back as ints through their own getters.
		PayParams p = PayParams.GetPayParams("{productId:a,productName:b,productDesc:c,price:99,buyNum:2,coinNum:300,"
				+ "serverId:s1,serverName:S,roleId:r1,roleName:R,roleLevel:7,payNotifyUrl:u,vip:v3,orderId:o,extension:x}");
		assertEquals("a b c s1 S r1 R u v3 o x", String.join(" ", p.GetProductId(), p.GetProductName(), p.GetProductDesc(),
				p.GetServerId(), p.GetServerName(), p.GetRoleId(), p.GetRoleName(), p.GetPayNotifyUrl(), p.GetVip(),
				p.GetOrderId(), p.GetExtension()));
		assertArrayEquals(new int[] {99, 2, 300, 7}, new int[] {p.GetPrice(), p.GetBuyNum(), p.GetCoinNum(), p.GetRoleLevel()});
		assertNull(PayParams.GetPayParams(""));
		assertNull(PayParams.GetPayParams(null));
		// Empty or null input gives no object, but text that is not JSON still gives an object,
		// and its fields stay null.
		assertNull(PayParams.GetPayParams("not json").GetProductId());
	}

	@Test
	public void resultsAsJsonLeaveOutWhatIsUnset() {
		PayResult pay = new PayResult();
		pay.SetProductID("a");
		pay.SetProductName("b");
		pay.SetExtension("x");
		pay.SetSignature("s");
		// Only the four fields that were set appear, in the order productId, productName,
		// extension, signature; orderId, once set, is appended last.
		assertEquals("{\"productId\":\"a\",\"productName\":\"b\",\"extension\":\"x\",\"signature\":\"s\"}", pay.ToJson());
		pay.SetOrderId("o");
		assertTrue(pay.ToJson().endsWith(",\"orderId\":\"o\"}"));
		assertEquals("{\"channel\":\"c\",\"sid\":\"s\",\"uid\":\"u\",\"expansion\":\"e\"}",
				new LoginResult("s", "u", "c", "e").ToJson());
		// The three-argument LoginResult has no uid, and that key is left out rather than written
		// as null.
		assertEquals("{\"channel\":\"c\",\"sid\":\"s\",\"expansion\":\"e\"}", new LoginResult("s", "c", "e").ToJson());
	}

	@Test
	public void configTypedGetters() {
		SdkConfigData c = new SdkConfigData(Collections.singletonMap("n", "12"));
		assertEquals(Integer.valueOf(12), c.GetInt("n"));
		assertEquals(Long.valueOf(12), c.GetLong("n"));
		assertEquals(Short.valueOf((short) 12), c.GetShort("n"));
		assertEquals(Byte.valueOf((byte) 12), c.GetByte("n"));
		assertEquals(12.0, c.GetDouble("n"), 0);
		assertEquals(12f, c.GetFloat("n"), 0);
		// "12" is not a boolean string, so GetBoolean gives false, while the upper-case "TRUE"
		// still reads as true; a missing key gives null from every getter.
		assertFalse(c.GetBoolean("n"));
		c.Put("b", "TRUE");
		assertTrue(c.GetBoolean("b"));
		assertNull(c.GetInt("none"));
		assertNull(c.GetBoolean("none"));
		assertNull(c.GetString("none"));
		c.Put("n", "12.5");
		assertEquals(12.5f, c.GetFloat("n"), 0);
		// Once "12.5" is stored, GetFloat reads it, but GetInt throws NumberFormatException
		// instead of truncating.
		try {
			c.GetInt("n");
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}
