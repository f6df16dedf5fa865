// Stand-in for Umeng social's com.umeng.socialize.media.UMImage (not served by any registry): the
// image of a share, kept as its url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
