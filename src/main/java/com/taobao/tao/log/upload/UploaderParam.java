/*
 * Upload request parameters: the protocol command fields inherited from CommandInfo, plus the
 * Android context, extra params, app version, temporary log file path and content type needed for
 * the upload.
 */
package com.taobao.tao.log.upload;

import android.content.Context;

import com.taobao.android.tlog.protocol.model.CommandInfo;

import java.util.Map;

public class UploaderParam extends CommandInfo{
	public Context context = null;
	public Map<String,String> params;
	public String appVersion = null;
	public String logFilePathTmp = null;
	public String fileContentType = null;
	/**
	 * Copies the command's identifying, reply and data fields into this object; a null command
	 * leaves them unchanged.
	 */
	public void build(CommandInfo ci){
		if(null != ci){
			super.appKey = ci.appKey;
			super.appId = ci.appId;
			super.userId = ci.userId;
			super.serviceId = ci.serviceId;
			super.requestId = ci.requestId;
			super.replyId = ci.replyId;
			super.sessionId = ci.sessionId;
			super.replyCode = ci.replyCode;
			super.replyMessage = ci.replyMessage;
			super.opCode = ci.opCode;
			super.data = ci.data;
		}
	}
}
