/*
 * Holds one subscription record, with its publication guid and end date as strings plus a flag,
 * alongside int constants naming subscription kinds from ERROR (-1) to FREE_TRIAL (4).
 */
package com.sollario.subscription;

public class PS_Subscription
{
	public static final int ERROR = -1;
    public static final int SINGLE_EDITION = 0;
    public static final int DATE_DAY = 1;
    public static final int DATE_MONTH = 2;
    public static final int DATE_YEAR = 3;
    public static final int FREE_TRIAL = 4;
    public boolean isSollario;
    public String publicationGuid;
    public String endDate;
    
    public PS_Subscription(String publicationGuid, String endDate)
    {
    	this.publicationGuid = publicationGuid;
    	this.endDate = endDate;
    }
}
