/*
 * Bean contract for the result of a payment account check: whether it is enabled, the account
 * name, a redirect URL, bid texts, the user type, and a message code and text. It is Serializable
 * so implementations can be stored or passed between components.
 */
package com.taobao.idlefish.protocol.appinfo;

import java.io.Serializable;

public interface ICheckAlipayBean extends Serializable{
    /**
     * Returns a boxed Boolean, so it may be null, and unboxing it directly would throw.
     */
    public Boolean getAlipayEnable();
    public void setAlipayEnable(Boolean alipayEnable);


    public String getAlipayName();
    public void setAlipayName(String alipayName);

    public String getRedirectUrl();
    public void setRedirectUrl(String redirectUrl);

    public String getBidDesc();
    public void setBidDesc(String bidDes);

    public String getBidTitle();
    public void setBidTitle(String bidTitle);

    public String getBidTips();
    public void setBidTips(String bidTips);


    public int getBidUserType();
    public void setBidUserType(int bidUserType);

	public String getMsgCode();
	public void setMsgCode(String msgCode);
    public String getMsgInfo() ;
    public void setMsgInfo(String msgInfo) ;

}
