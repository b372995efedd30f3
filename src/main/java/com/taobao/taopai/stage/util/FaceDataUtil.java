/*
 * Reads components 0, 1 and 2 of one indexed entry from a ResourceView as floats. Each getter
 * repeats the findAccessor lookup for key 0x0102 on every call and then reads its single
 * component.
 */
package com.taobao.taopai.stage.util;

import com.taobao.taopai.stage.content.ResourceView;

public class FaceDataUtil
{
	public static float getFaceX( ResourceView resourceView,int index){
		return resourceView.readf(resourceView.findAccessor( 0x0102 ), index, 0);
	}
	public static float getFaceY( ResourceView resourceView,int index){
		return resourceView.readf(resourceView.findAccessor( 0x0102 ), index, 1);
	}
	public static float getFaceZ( ResourceView resourceView,int index){
		return resourceView.readf(resourceView.findAccessor( 0x0102 ), index, 2);
	}
}
