/*
 * Holds a social type with its share and like counts.
 */
package im.civo.client.ui;

/**
 * 分享数与喜欢数统计
 * 
 */
public class ShareLikeStats {
	SocialType type;
	int shareOut;
	int likeOut;

	/**
	 * The fields keep the values given here.
	 */
	ShareLikeStats(SocialType type, int shareOut, int likeOut) {
		this.type = type;
		this.shareOut = shareOut;
		this.likeOut = likeOut;
	}

	@Override
	public String toString() {
		// For shareOut 2 and likeOut 5 this begins "[shareOut:2 likeOut:5 type:".
		return "[shareOut:" + shareOut + " likeOut:" + likeOut + " type:"
				+ type + "]";
	}
}
