package com.lormebex.promoter.model;

import java.util.List;

/**
 * The promoter page as the server describes it (page_info.do).
 */
public class PageInfo {
	/**
	 * Plain public fields that stay 0 or null until they are filled.
	 */
	public int expandCount;
	public int maxExpandCount;
	public int isHadReward;
	public int isToExpand;
	public int isToExpandReward;
	public String pageLeft;
	public String pageTop;
	public String pageDown;
	public List<RewardLevel> rewardLevels;
}
