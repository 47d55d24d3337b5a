/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): only the members the share screen calls. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title, description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
