/*
 * Carries one resource listing: who posted it and how to reach them, its title, prices, images,
 * counters and trade details. Bitmaps for the poster's avatar and the item images are stored next
 * to their string addresses. The class has no logic. Values come in through the full constructor
 * or through setters one at a time and are read back by the list adapter, which formats counts,
 * prices and text. Prices, times and trade codes are stored as strings and counts as ints.
 */
package com.garsarel.yikeedu.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Res {
	private String id;
	private String name;// 用户名字
	private String linkName;// 用于联系的名字
	private String contactName;
	private String contactPhone;// 手机号码
	private String issuerQQ;
	private String title;// 标题
	private String primePrice;// 原价格
	private String sellPrice;// 定价格
	/**
	 * This capitalised field is read and written through two accessor pairs:
	 * getIssuerImg/setIssuerImg and getGetIssuerImg/setGetIssuerImg.
	 */
	private String IssuerImg;// 发布人图片
	private String issuerName;// 发布人名字
	private String publishTime;// 发布时间
	/**
	 * Web addresses of the item's pictures, stored apart from the decoded bitmaps in imgBitmaps.
	 */
	private ArrayList<String> imgs;// 图片地址
	/**
	 * Int counters start at 0 when not given, and the adapter shows that as "0".
	 */
	private int collectCount;// 收藏数
	private int commentCounnt;// 评论次数
	private int relayCount;// 被转发次数
	private int lookCount;// 浏览次数
	private String summary;// 摘要
	private String style;// 风格样式 (学校地点)
	/**
	 * Neither constructor sets this; only setIssuerBitmap fills it, otherwise it is null.
	 */
	private Bitmap issuerBitmap;// 发布人头像bitmap
	/**
	 * The list adapter shows only the first element of this list.
	 */
	private ArrayList<Bitmap> imgBitmaps;// 图片bitmap
	private String issuerType;// 0->教育机构 1->个人

	// 交易有关
	private String dealType;// 0,求购 1，出售 2，供给
	private String abrasion; // 磨损程度
	private String dealState;// 交易状态 (0,交易中 1,已下架 )
	private String clickRate;// 点击量
	private String goodsTypes;// 商品列表

	public ArrayList<Bitmap> getImgBitmaps() {
		return imgBitmaps;
	}

	public Bitmap getIssuerBitmap() {
		return issuerBitmap;
	}

	public void setGoodsTypes(String goodsTypes) {
		this.goodsTypes = goodsTypes;
	}

	public String getGoodsTypes() {
		return goodsTypes;
	}

	public void setClickRate(String clickRate) {
		this.clickRate = clickRate;
	}

	public String getClickRate() {
		return clickRate;
	}

	public void setDealState(String dealState) {
		this.dealState = dealState;
	}

	public String getDealState() {
		return dealState;
	}

	public void setAbrasion(String abrasion) {
		this.abrasion = abrasion;
	}

	public String getAbrasion() {
		return abrasion;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public String getDealType() {
		return dealType;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setIssuerType(String issuerType) {
		this.issuerType = issuerType;
	}

	public String getIssuerType() {
		return issuerType;
	}

	public void setIssuerBitmap(Bitmap issuerBitmap) {
		this.issuerBitmap = issuerBitmap;
	}

	// issuerImg url
	public void setIssuerImg(String issuerImg) {
		IssuerImg = issuerImg;
	}

	public void setIssuerQQ(String issuerQQ) {
		this.issuerQQ = issuerQQ;
	}

	public String getIssuerImg() {
		return IssuerImg;
	}

	public String getIssuerQQ() {
		return issuerQQ;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getPrimePrice() {
		return primePrice;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public int getCommentCounnt() {
		return commentCounnt;
	}

	/**
	 * Leaves every reference field null and every counter at 0 until setters run.
	 */
	public Res() {
		super();
	}

	/**
	 * Parameter order differs from field order: prime fills primePrice, collectcount fills
	 * collectCount and comentCount fills commentCounnt. linkName, issuerQQ, issuerType, both
	 * bitmaps and the trade fields are not parameters and stay null.
	 */
	public Res(String id, String publishTime, ArrayList<String> imgs, String prime, String sellPrice, String issuerName, String IssuerImg,
			String title, int collectcount, int comentCount, int relayCount, int lookCount, String summary, String name, String style,
			String contactName, String contactPhone) {
		this.id = id;
		this.publishTime = publishTime;
		this.imgs = imgs;
		this.primePrice = prime;
		this.sellPrice = sellPrice;
		this.issuerName = issuerName;
		this.IssuerImg = IssuerImg;
		this.title = title;
		this.collectCount = collectcount;
		this.commentCounnt = comentCount;
		this.relayCount = relayCount;
		this.lookCount = lookCount;
		this.summary = summary;
		this.name = name;
		this.style = style;
		this.contactName = contactName;
		this.contactPhone = contactPhone;
	}

	public int getRelayCount() {
		return relayCount;
	}

	public int getLookCount() {
		return lookCount;
	}

	public String getSummary() {
		return summary;
	}

	public String getName() {
		return name;
	}

	public String getStyle() {
		return style;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}

	public void setPrimePrice(String primePrice) {
		this.primePrice = primePrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public void setCommentCounnt(int commentCounnt) {
		this.commentCounnt = commentCounnt;
	}

	public void setRelayCount(int relayCount) {
		this.relayCount = relayCount;
	}

	public void setLookCount(int lookCount) {
		this.lookCount = lookCount;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	/**
	 * Writes the same IssuerImg field as setIssuerImg, so each setter replaces what the other
	 * stored.
	 */
	public void setGetIssuerImg(String getIssuerImg) {
		IssuerImg = getIssuerImg;
	}

	public String getIssuerName() {
		return issuerName;
	}

	/**
	 * Returns the same value as getIssuerImg.
	 */
	public String getGetIssuerImg() {
		return IssuerImg;
	}

}
