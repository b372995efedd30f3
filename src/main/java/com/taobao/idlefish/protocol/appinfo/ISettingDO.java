/*
 * Contract for user and app settings as a Protocol service, covering a first-launch flag, receiver
 * mode, an open count, integer switches for immersion, video play environment and picture
 * download, guide and feedback flags, and process-kill and compressed-publish flags. How
 * updateFitstInstance and updateData change or save state is left to implementations.
 */
package com.taobao.idlefish.protocol.appinfo;

import com.taobao.idlefish.protocol.Protocol;

public interface ISettingDO extends Protocol {
	
	public boolean getFirstInstanced() ;

	public void setFirstInstanced(boolean firstInstanced) ;

	public boolean getReceivermode() ;

	public void setReceivermode(boolean receivermode);
	
	public int getOpenCount();

	public void setOpenCount(int openCount) ;
	
	/**
	 * These settings are ints rather than booleans, so they can hold more than two states.
	 */
	public int getImmerseSwitch() ;
	
	public void setImmerseSwitch(int immerseSwitch);
	
	public int getVideoPlayEnvironment();
	
	public void setVideoPlayEnvironment(int videoPlayEnvironment);
	
	public int getDownLoadPic() ;
	
	public void setDownLoadPic(int downLoadPic);
	
	public boolean isShowCardType();

	public void setShowCardType(boolean showCardType);
	
	public boolean getFeedback();
	
	public void setFeedback(boolean needfeedback) ;
	
	public boolean getShowHomeGuide() ;
	
	public void setShowHomeGuide(boolean exhibitGuide);

	public void updateFitstInstance();

	public String getId();

	public void setId(String id);
	

	/**
	 * Sits beside getFeedback, and the interface does not define how the two relate.
	 */
	public boolean needFeedBack();
	
	public boolean isNeedKillProcess();

	public void setNeedKillProcess(boolean needKillProcess) ;
	
	public boolean getCompresspublish() ;
	
	public void setCompresspublish(boolean compresspublish) ;


	public void updateData();

}
