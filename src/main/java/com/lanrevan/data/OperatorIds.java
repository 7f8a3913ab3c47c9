package com.lanrevan.data;

/**
 * Operator ids the pay server knows.
 */
public final class OperatorIds {
	/**
	 * One operatorId value; Client.m_iOperatorId holds whichever operator is in use.
	 */
	public static final int BANK = 20;

	private OperatorIds() {
	}
}
