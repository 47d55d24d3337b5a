package com.ellavel.entity;

public class Items extends Entity {
	public String nid;
	public String title;
	public String des;
	public String icon;
	public String other;
	public int c_id;
}
