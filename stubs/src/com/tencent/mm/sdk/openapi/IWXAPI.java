/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): only the members the share screen calls. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** true only when the WeChat app (package com.tencent.mm) is installed */
	boolean isWXAppInstalled();

	/** hands the request to the WeChat app by intent; false when it cannot be started */
	boolean sendReq(SendMessageToWX.Req req);
}
