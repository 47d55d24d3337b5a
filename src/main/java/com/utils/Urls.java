/*
 * Server addresses; list_url and draw_list are concatenated from main once, when the class loads,
 * and end in id= so callers append an id.
 */
package com.utils;

public class Urls {
	public static String main = "http://cms.example";// 与 R.string.main_url 相同
	public static String list_url = main + "/api_v2.php?action=list&id=";
	public static String draw_list = main + "/api_v2.php?action=drawlist&id=";
	public static String suggest_url = "http://dbms.newsapp.example/api/dbms2.php?action=dbms.suggest";
}
