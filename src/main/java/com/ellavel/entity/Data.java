package com.ellavel.entity;

import java.util.List;

/**
 * 一次读取的结果：列表、附加对象（头条等）和日期/总数
 */
public class Data extends Entity {
	public List list;
	public Object obj;
	public Object obj1;
	public String date;
}
