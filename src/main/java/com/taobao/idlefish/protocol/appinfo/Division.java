/*
 * Serializable value object for a location, holding display text, administrative names and codes,
 * coordinates and flags on how it was chosen. toString lists most fields one per line, but it
 * leaves out showText, area and selected.
 */
package com.taobao.idlefish.protocol.appinfo;

import java.io.Serializable;

/**
 * 地理位置信息
 */
public class Division implements Serializable {
	/**
	 * A fixed serial id keeps stored instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 7269308449258114529L;

	public String showText;// 位置显示全称，如北京市朝阳区
	public String area;// 按经纬度查到的行政区根节点名称

	public String locationId;// 行政单位代码
	public String country;
	public String district;// 行政单位名称，
	public String city;
	public String province;
	/**
	 * Boxed Doubles, so null means no coordinate rather than 0.0.
	 */
	public Double lat;// 纬度
	public Double lon;// 经度
	public boolean isDefault = false;
	public String citySpell;
	public String cityCode;
	public boolean fromList = false;// 是否是从列表页进入的修改位置
	public boolean fromEdit;// 是否是从设置页进入的修改位置
	/**
	 * Boxed Boolean, so it has three states: null, true and false.
	 */
	public Boolean selected;

	public Division() {
		// Sets fromEdit to the same false value the field would have by default.
		fromEdit = false;
	}

	@Override
	public String toString() {
		// Each entry ends with a newline and every entry after the first starts with a comma,
		// giving "Division{\nlocationId='x'\n, country='y'\n...}"; null fields print as null.
		final StringBuilder sb = new StringBuilder("Division{\n");
		sb.append("locationId='").append(locationId).append('\'').append("\n");
		sb.append(", country='").append(country).append('\'').append("\n");
		sb.append(", district='").append(district).append('\'').append("\n");
		sb.append(", city='").append(city).append('\'').append("\n");
		sb.append(", province='").append(province).append('\'').append("\n");
		sb.append(", lat=").append(lat).append("\n");
		sb.append(", lon=").append(lon).append("\n");
		sb.append(", isDefault=").append(isDefault).append("\n");
		sb.append(", citySpell='").append(citySpell).append('\'').append("\n");
		sb.append(", cityCode='").append(cityCode).append('\'').append("\n");
		sb.append(", fromList=").append(fromList).append("\n");
		sb.append(", fromEdit=").append(fromEdit).append("\n");
		sb.append('}').append("\n");
		return sb.toString();
	}

}
