/*
 * Pairs a name string with a librestreaming hardware video filter; the constructor sets both
 * public fields.
 */
package com.melribex.viscoop.model;

import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;

public class FilterItem {
	public FilterItem(String name, BaseHardVideoFilter filter) {
		this.name = name;
		this.filter = filter;
	}

	public String name;
	public BaseHardVideoFilter filter;
}
