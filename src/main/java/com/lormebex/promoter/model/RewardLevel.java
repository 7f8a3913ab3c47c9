package com.lormebex.promoter.model;

/**
 * One reward step: the number of invited users that reaches it.
 */
public class RewardLevel {
	/**
	 * Stays 0 when it is never set.
	 */
	public int count;
}
