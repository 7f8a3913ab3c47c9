package com.lanrevan.pay;

/**
 * The pay client's settings: the operator in use, the product and its signing secret, and
 * whether bank charging is on.
 */
public final class Client {
	/**
	 * Static and unset here; these must be assigned before a request, or a null becomes "null" in
	 * signatures.
	 */
	public static int m_iOperatorId;
	public static String m_sProductId;
	public static String m_sEncrypt;
	public static final BankChargeInfo m_BankChargeInfo = new BankChargeInfo();

	private Client() {
	}

	public static String getProductId() {
		return m_sProductId;
	}

	public static String getEncrypt() {
		return m_sEncrypt;
	}

	public static class BankChargeInfo {
		public boolean enabled;
	}
}
