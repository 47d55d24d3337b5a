package com.ellavel.entity;

public class info extends Entity {
	public String code;
	public String msg;
}
