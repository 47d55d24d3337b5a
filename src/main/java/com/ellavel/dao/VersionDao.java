package com.ellavel.dao;

import com.ellavel.huanqiu.push.Version;
import com.utils.cache.PerfHelper;

/**
 * 保存版本检查的结果
 */
public class VersionDao {
	public static void AddVersionData(Version v) {
		PerfHelper.setInfo("version_update_url", v.update_url);
	}
}
