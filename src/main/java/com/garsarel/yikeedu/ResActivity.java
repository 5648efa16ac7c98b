/*
 * Shows the details of one item handed over through the static PublicResUtil.res field. dataInit
 * takes that item, binds the views and resets the image position. showData fills each text view
 * and falls back to a fixed message when a value is null. Tapping the image steps through the
 * item's images in a loop, and the comment view opens CommentActivity after putting the item back
 * in the shared field.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garsarel.yikeedu.bean.Res;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.PublicResUtil;

import org.json.JSONObject;

public class ResActivity extends Activity implements View.OnClickListener {

	private RequestQueue queue=null;
	private ImageView resImg;
	private TextView sellPrice;
	private TextView resTitle;
	private TextView lookCount;
	private TextView publishTime;
	private TextView abrasion;
	private TextView dealType;
	private TextView summary;
	private TextView linkman;
	private TextView link_type;
	private TextView comment;
	private TextView leave_message;
	private Res res;
	/**
	 * Image count cached in dataInit and used as the modulus when cycling.
	 */
	private int imgs;
	/**
	 * Position of the shown image in res.getImgs(), starting at 0.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_res);
		dataInit();
		// dataInit may already have called finish with no item; skipping showData keeps the code
		// from reading the null res.
		if (res != null) {
			showData();
		}
	}

	private void showData() {
		// Shows the image at index, which is 0 on first display.
		PublicResUtil.setImgByUrl(resImg,res.getImgs().get(index));
		if(res.getName() != null){
			resTitle.setText(res.getName());
		}else{
			resTitle.setText("未能获取物品名称");
		}
		if(res.getClickRate() != null){
			lookCount.setText("浏览" + res.getClickRate() + "次");
		}else{
			lookCount.setText("浏览0次");
		}
		if(res.getAbrasion() != null){
			abrasion.setText(res.getAbrasion() + "成新");
		}else{
			abrasion.setText("未声明新旧程度");
		}
		if(res.getDealType() != null){
			dealType.setText(res.getDealType() + "交易模式");
		}else{
			dealType.setText("未声明交易方式");
		}
		if(res.getSummary() != null){
			summary.setText("简要描述：" + res.getSummary());
		}else{
			summary.setText("暂无物品描述");
		}
		if(res.getPublishTime() != null){
			publishTime.setText(res.getPublishTime());
		}else{
			publishTime.setText("暂无发布时间");
		}
		if(res.getLinkName() != null){
			// Each prefix is joined directly to the raw value, with no separator.
			linkman.setText("联系人" + res.getLinkName());
		}else{
			linkman.setText("未公布联系人");
		}
		if(res.getIssuerQQ() != null){
			link_type.setText("QQ" + res.getIssuerQQ());
		}else{
			link_type.setText("未公布联系方式");
		}
		if(res.getSellPrice()!= null){
			sellPrice.setText("售价" + res.getSellPrice());
		}else{
			sellPrice.setText("暂无报价");
		}
		
	}

	/**
	 * 初始化数据
	 */
	private void dataInit() {
		// Items arrive only through this static field; without one the user gets a toast and the
		// screen closes before any view is bound.
		if(PublicResUtil.res != null){
			res = PublicResUtil.res;
		}else{
			PublicMethod.cusToast(this, getString(R.string.not_data2), Toast.LENGTH_SHORT);
			finish(); //如果没有res获取成功则直接返回，停留在此界面也没有意义了
			// Returning here leaves the view fields unset, which is why onCreate checks res before
			// calling showData.
			return;
		}	
		resImg = (ImageView) findViewById(R.id.resImg);
		resImg.setOnClickListener(this);
		sellPrice = (TextView) findViewById(R.id.sellPrice);
		resTitle = (TextView) findViewById(R.id.resTitle);
		lookCount = (TextView) findViewById(R.id.lookCount);
		publishTime = (TextView) findViewById(R.id.creatTime);
		abrasion = (TextView) findViewById(R.id.abrasion);
		dealType = (TextView) findViewById(R.id.dealType);
		summary = (TextView) findViewById(R.id.summary);
		linkman = (TextView) findViewById(R.id.linkman);
		link_type = (TextView) findViewById(R.id.link_type);
		comment = (TextView) findViewById(R.id.comment);
		comment.setOnClickListener(this);
		leave_message = (TextView) findViewById(R.id.leave_message);
		leave_message.setOnClickListener(this);
		queue = Volley.newRequestQueue(this);
		imgs = res.getImgs().size();
		index = 0;
		
	}


	/**
	 * 返回按钮
	 * @param view
	 */
	public void back(View view) {
		// Clears the shared item so a later screen does not pick up this one.
		PublicResUtil.res = null;
		finish();
	}

	private void getDataFromJson(JSONObject objRes) {
	}

	private void listViewInit() {
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.comment:
			// Puts this item back in the shared field before starting CommentActivity.
			PublicResUtil.res=res;
			startActivity(new Intent(this, CommentActivity.class));
			break;
		case R.id.resImg:
			// 点击图片轮换显示下一张
			index = (index+1)%imgs;
			PublicResUtil.setImgByUrl(resImg, res.getImgs().get(index));
			break;
		}
	}

}
