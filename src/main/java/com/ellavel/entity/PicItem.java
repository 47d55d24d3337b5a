package com.ellavel.entity;

/**
 * 图集
 */
public class PicItem extends Entity {
	public String nid;
	public String cid;
	public String title;
	public String des;
	public String icon;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PicItem))
			return false;
		PicItem p = (PicItem) o;
		return String.valueOf(title).equals(String.valueOf(p.title)) && String.valueOf(icon).equals(String.valueOf(p.icon));
	}

	@Override
	public int hashCode() {
		return String.valueOf(title).hashCode() * 31 + String.valueOf(icon).hashCode();
	}
}
