/*
 * Settings screen with three toggles and a cache-clearing row. The stored SysSet is loaded through
 * SPUtils before the views are filled. Each switch change updates the matching field and writes
 * the whole SysSet back. The clear row empties the image loader's disk cache unless the displayed
 * size is "0.0B", then measures the cache directory again.
 */
package com.garsarel.yikeedu;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garsarel.yikeedu.bean.SysSet;
import com.garsarel.yikeedu.utils.DataCleanUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.view.CustomSwitchButton;

import java.io.File;

public class SysSetActivity extends BaseSwipeBackActivity implements
		CustomSwitchButton.OnChangeListener {
	
	private CustomSwitchButton switchButtonNoPic,switchButtonWifiPlay,switchButtonAutoPlay;
	private SysSet sysSet;
	private RelativeLayout rlClearCache;
	private TextView tvCacheLength;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_set);
		// Must run before initData, which reads the three flags from it to set the switch states.
		sysSet=SPUtils.getSysSet(this);
		initView();
		initEvent();
		initData();
	}
	
	private void initView(){
		switchButtonNoPic=(CustomSwitchButton) findViewById(R.id.switchNoPic);
		switchButtonWifiPlay=(CustomSwitchButton) findViewById(R.id.switchWifiModelPlayVideo);
		switchButtonAutoPlay=(CustomSwitchButton) findViewById(R.id.switchAutoPlay);
		rlClearCache=(RelativeLayout) findViewById(R.id.rlClearCache);
		tvCacheLength=(TextView) findViewById(R.id.tvCacheLength);
	}
	
	private void initEvent(){
		switchButtonNoPic.setOnChangeListener(this);
		switchButtonWifiPlay.setOnChangeListener(this);
		switchButtonAutoPlay.setOnChangeListener(this);
		rlClearCache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Decided from the label text. When it reads exactly "0.0B", only a notice is
				// shown and nothing is cleared.
				if (tvCacheLength.getText().equals("0.0B")) {
					PublicMethod.cusToast(SysSetActivity.this,getString(R.string.clearcace_not),Toast.LENGTH_SHORT);
				}else {
					ImageLoader.getInstance().clearDiskCache();
					PublicMethod.cusToast(SysSetActivity.this,getString(R.string.clearcace_sus),Toast.LENGTH_SHORT);
					// Re-measures the directory so the label reflects the size after clearing.
					getCache();
				}
			}
		});
	}
	
	private void initData(){
		switchButtonNoPic.setStatus(sysSet.getNoPicture());
		switchButtonWifiPlay.setStatus(sysSet.getWifiPlay());
		switchButtonAutoPlay.setStatus(sysSet.getAutoPlay());
		getCache();
	}
	
	private void getCache(){
		try{
			// The size shown is that of the "ykocc/cache" directory; any failure while measuring
			// it is only logged and the label keeps its old text.
			File cacheDir=StorageUtils.getOwnCacheDirectory(this, "ykocc/cache");
			tvCacheLength.setText(DataCleanUtils.getCacheSize(cacheDir));
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	//点击返回
	public void returnMainClick(View view){
		this.finish();
	}

	@Override
	public void onChange(CustomSwitchButton sb, boolean state) {
		switch (sb.getId()) {
		case R.id.switchNoPic:
			sysSet.setNoPicture(state);
			break;
		case R.id.switchWifiModelPlayVideo:
			sysSet.setWifiPlay(state);
			break;
		case R.id.switchAutoPlay:
			sysSet.setAutoPlay(state);
			break;
		default:
			break;
		}
		// Saved after every change, including an unmatched id, so the stored settings always match
		// the last toggle.
		SPUtils.setSysSetSp(sysSet, this);
	}

}
