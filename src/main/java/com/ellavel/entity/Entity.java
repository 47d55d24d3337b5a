package com.ellavel.entity;

import java.io.Serializable;

/**
 * 实体基类：可在Intent中传递，公有字段即数据库列和json键
 */
public class Entity implements Serializable {
	private static final long serialVersionUID = 1L;
}
