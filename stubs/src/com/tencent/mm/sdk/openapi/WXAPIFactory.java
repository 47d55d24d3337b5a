/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): only the members the share screen calls. */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WX_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			// This stub ignores the id and only reports whether WeChat is installed, unlike the
			// real SDK, which registers the app id with WeChat.
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage m = req.message;
				Intent i = new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE)
						.putExtra("appId", appId)
						.putExtra("transaction", req.transaction).putExtra("scene", req.scene)
						.putExtra("title", m.title).putExtra("description", m.description)
						.putExtra("thumbData", m.thumbData);
				if (m.mediaObject instanceof WXWebpageObject)
					i.putExtra("webpageUrl", ((WXWebpageObject) m.mediaObject).webpageUrl);
				else if (m.mediaObject instanceof WXImageObject)
					i.putExtra("imageUrl", ((WXImageObject) m.mediaObject).imageUrl);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(i);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
