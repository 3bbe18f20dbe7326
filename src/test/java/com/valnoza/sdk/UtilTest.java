/*
 * Plain-value checks of the SDK helpers: DataFormat's card-form rules, the MD5 and DES helpers
 * against the JDK, PayResult's status parsing and NetAnalytic's JSON reading. Most checks pair an
 * accepted input with a refused one, so a rule made looser or stricter fails one of them.
 */
package com.valnoza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnoza.sdk.entities.Netable;
import com.valnoza.sdk.entities.PayResult;
import com.valnoza.sdk.net.NetAnalytic;
import com.valnoza.sdk.util.DataFormat;
import com.valnoza.sdk.util.encode.CryptTool;
import com.valnoza.sdk.util.encode.DESCoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the card form, the signatures, the card encryption and the gateway replies rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void dataFormatAcceptsAndRefusesPerRule() {
		// 15 digits pass while 11 digits fail; the ID check takes 18 characters ending in X but
		// not 16.
		assertTrue(DataFormat.checkCard("622202000000123"));
		assertFalse(DataFormat.checkCard("62220200000"));
		assertTrue(DataFormat.checkIdCard("11010119900101123X"));
		assertFalse(DataFormat.checkIdCard("1101011990010112"));
		// Two Chinese characters pass as a name while six fail; a phone number passes starting
		// with 1 but not with 2.
		assertTrue(DataFormat.checkName("张三"));
		assertFalse(DataFormat.checkName("张三李四王五"));
		assertTrue(DataFormat.checkPhone("13800138000"));
		assertFalse(DataFormat.checkPhone("23800138000"));
		// 0914 passes while 1314, whose first two digits exceed 12, fails; cvv2 takes three digits
		// and refuses a letter.
		assertTrue(DataFormat.checkVALIDTHRU("0914"));
		assertFalse(DataFormat.checkVALIDTHRU("1314"));
		assertTrue(DataFormat.checkCvv2("123"));
		assertFalse(DataFormat.checkCvv2("12a"));
	}

	@Test
	public void md5AndDesMatchTheStandardAlgorithms() throws Exception {
		// This is the standard MD5 test vector for "abc", and md5Digest must give it as lowercase
		// hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptTool.md5Digest("abc"));
		// The SDK's encrypt plus Base64 is undone by the JDK's DES/ECB/PKCS5Padding in
		// Screens.desDecrypt, so both sides must agree on mode, padding and the 8-byte key.
		String cipher = DESCoder.encryptBASE64(DESCoder.desEncrypt("6222020012345678".getBytes(), "k8bytes!".getBytes()));
		assertEquals("6222020012345678", Screens.desDecrypt(cipher, "k8bytes!"));
	}

	@Test
	public void payResultReadsTheStatus() {
		// The status is found by its key and braces, not by position: it is read whether
		// resultStatus comes first or second.
		assertEquals("9000", new PayResult("resultStatus={9000};memo={ok};result={x=1}").getResultStatus());
		assertEquals("6001", new PayResult("memo={};resultStatus={6001};result={}").getResultStatus());
	}

	@Test
	public void netAnalyticReadsNestedRepliesAndRefusesBrokenOnes() throws Exception {
		// One reply covers a nested object, an object array, a string array, a numeric field and a
		// free map, each read back below.
		Netable n = new NetAnalytic().jsonObj("{\"code\":\"0000\",\"merinfo\":{\"merid\":\"88\",\"productname\":\"p\"},"
				+ "\"paychannelinfo\":[{\"paychannel\":\"100005\"}],\"phonecardmoney\":[\"10\",\"20\"],"
				+ "\"gamecardtype\":[{\"stockname\":\"a\",\"bizclass\":\"01\",\"quotavalue\":5}],"
				+ "\"wechatpayorderinfo\":{\"token_id\":\"t\"},\"mchid\":\"m\"}");
		assertEquals("88", n.getMerinfo().getMerid());
		assertEquals("100005", n.getPaychannelinfo().get(0).getPaychannel());
		assertEquals("20", n.getPhonecardmoney()[1]);
		assertEquals(5, n.getGamecardtype()[0].getQuotavalue());
		assertEquals("t", n.getWechatpayorderinfo().get("token_id"));
		assertEquals("m", n.getMchId());
		// Empty, null and non-JSON replies must each throw. fail throws an AssertionError, which
		// catch (Exception) does not catch, so a reply that is accepted still fails the test.
		for (String broken : new String[]{"", null, "<html>error</html>"}) {
			try {
				new NetAnalytic().jsonObj(broken);
				fail("accepted " + broken);
			} catch (Exception expected) {
			}
		}
	}
}
