/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): only the members the share screen calls. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneSession = 0;
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
