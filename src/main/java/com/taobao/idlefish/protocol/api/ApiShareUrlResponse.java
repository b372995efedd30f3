/*
 * Response for the share data call; its typed result is ShareShortUrlDo, which carries the short
 * URL, share text and title, code pieces, an image and per-channel block flags. The other nested
 * classes are not Serializable, and ShareShortUrlDo does not reference them.
 */
package com.taobao.idlefish.protocol.api;

import com.alibaba.idlefish.proto.domain.base.IdleUserUniversalShowTagInfo;
import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;
import java.util.Map;

public class ApiShareUrlResponse extends ResponseParameter<ApiShareUrlResponse.ShareShortUrlDo>{

	public static class ShareShortUrlDo implements Serializable{
		
		public String shareText;
		
		public String shareShortUrl;
		
		public String channelType;
		
		/**
		 * Unlike the request's extra string, this extra is a map of loosely typed values.
		 */
		public Map<String, Object> extra;
		
		public String shareTitle;
		
        public String taocodeHead;

        public String taocodePrefix;

        public String taocodeSubfix;
        
        public String imgUrl;
		
        /**
         * Starts false, so the short link stays off unless the response sets it.
         */
        public boolean showTaocodeShortLink = false;

        public boolean blockadeWxAppId; // 腾讯微信屏蔽
        public boolean blockadeQQAppId;  // 腾讯QQ屏蔽
		
	}

	public static class UserPageDO {
		public String bgImg;
		public IdleUserUniversalShowTagInfo rankTitleInfo;
	}

	public static class DetailDO {
		public String price;
	}

	public static class XianyuDetailDO {
	   public String tips;
	}
}
