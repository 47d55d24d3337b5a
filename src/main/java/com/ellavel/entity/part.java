package com.ellavel.entity;

/**
 * 栏目（二级菜单）
 */
public class part extends Entity {
	public String part_sa;
	public String part_name;
	public String part_type;
	public int part_index;
	public String part_choise;
}
