/*
 * Response for the share password call; its typed result holds the generated password and related
 * strings, and it is Serializable so it can be stored or passed whole.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;

public class ApiShareTaoCodePasswordResponse extends ResponseParameter<ApiShareTaoCodePasswordResponse.ResultData>{

	public static class ResultData implements Serializable{
		public String password;	//生成的淘口令
		public String url;	//访问原始的调用方传递的地址
		public String createTime;	//创建淘口令的时间
		public String validDate;	//[保留]有效日期
		public String content;	//[保留]淘口令对应的跳转内容
	}
		
}
