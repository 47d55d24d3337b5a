/*
 * Data holder with public fields and bean accessors for one post or one user entry. retweeted
 * nests the reposted post as another WeiboItemInfor, and WeiboInfoActivity shows it in its retweet
 * block when it is not null. Counts are strings passed to TextView.setText unchanged. created_at
 * and created_str keep the time as a Date and as text, and neither is derived from the other here.
 */
package com.ellavel.weibo;

import com.ellavel.entity.Entity;

import java.util.Date;

/**
 * 一条微博，或微人物/微博群列表中的一个用户
 */
public class WeiboItemInfor extends Entity {
	/**
	 * In WeiboInfoActivity, cCount fills the pinglun_count view and rCount the zhuanfa_count view.
	 * A null or empty thumbnail_pic hides the image box there. original_pic and retweetedID have
	 * setters but no getters.
	 */
	public String id, name, text, source, cCount, rCount, created_str, userImg, profile_image_url,
			thumbnail_pic, bmiddle_pic, original_pic, retweetedID, userID;
	public Date created_at;
	/**
	 * Only one level is read: WeiboInfoActivity shows the retweet's name, text and images, but
	 * never the retweet's own retweeted.
	 */
	public WeiboItemInfor retweeted;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public String getcCount() { return cCount; }
	public void setcCount(String cCount) { this.cCount = cCount; }
	public String getrCount() { return rCount; }
	public void setrCount(String rCount) { this.rCount = rCount; }
	public Date getCreated_at() { return created_at; }
	public void setCreated_at(Date created_at) { this.created_at = created_at; }
	public String getCreated_str() { return created_str; }
	public void setCreated_str(String created_str) { this.created_str = created_str; }
	public String getUserImg() { return userImg; }
	public void setUserImg(String userImg) { this.userImg = userImg; }
	public String getProfile_image_url() { return profile_image_url; }
	public void setProfile_image_url(String url) { this.profile_image_url = url; }
	public String getThumbnail_pic() { return thumbnail_pic; }
	public void setThumbnail_pic(String thumbnail_pic) { this.thumbnail_pic = thumbnail_pic; }
	public String getBmiddle_pic() { return bmiddle_pic; }
	public void setBmiddle_pic(String bmiddle_pic) { this.bmiddle_pic = bmiddle_pic; }
	public void setOriginal_pic(String original_pic) { this.original_pic = original_pic; }
	public WeiboItemInfor getRetweeted() { return retweeted; }
	public void setRetweeted(WeiboItemInfor retweeted) { this.retweeted = retweeted; }
	public void setRetweetedID(String retweetedID) { this.retweetedID = retweetedID; }
	public String getUserID() { return userID; }
	public void setUserID(String userID) { this.userID = userID; }
}
