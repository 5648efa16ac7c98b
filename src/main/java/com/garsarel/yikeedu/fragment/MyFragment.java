/*
 * Shows the user's profile tab. It fills the avatar, account name and user-type badge from the
 * user cached by SPUtils, and sends each row tap to another screen. Changing the avatar runs
 * through a chain of activity results: a gallery pick or a camera shot goes to the system crop,
 * and the cropped bitmap is uploaded as a PNG with xUtils. The server's returned path is then
 * saved back into SPUtils. mfilePath and Image_File_Name tie the camera capture to the cleanup
 * after a successful upload. A version check posts the installed version through Volley and can
 * open a dialog that starts UpdateService.
 */
package com.garsarel.yikeedu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsarel.yikeedu.AboutMeActivity;
import com.garsarel.yikeedu.FeelBackActivity;
import com.garsarel.yikeedu.InviteFrdActivity;
import com.garsarel.yikeedu.LoginActivity;
import com.garsarel.yikeedu.PersonActivity;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.RecordCourseActivity;
import com.garsarel.yikeedu.SysSetActivity;
import com.garsarel.yikeedu.UpdatePwdActivity;
import com.garsarel.yikeedu.UsersActivity;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.services.UpdateService;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.FileUtils;
import com.garsarel.yikeedu.utils.Md5Utils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment{

	@ViewInject(R.id.tvAccount)
	private TextView tvAccount;
	@ViewInject(R.id.rlMyCourse)
	private RelativeLayout rlMyCourse;
	@ViewInject(R.id.ivUserPic)
	private RoundImageView ivUserPic;
	@ViewInject(R.id.ivUserType)
	private TextView ivUserType;

	/**
	 * Avatar source chooser; it is rebuilt on every call to showPicDialog and dismissed by
	 * whichever option is tapped.
	 */
	private Dialog mDialog;
	/**
	 * Name of the camera output file, the MD5 of the login number plus ".png", so each account
	 * reuses one file.
	 */
	private String Image_File_Name;
	/**
	 * Directory of the camera file. It is assigned only when the camera option runs with external
	 * storage mounted, and is later read to locate and delete that file.
	 */
	private String mfilePath;
	private Users mUsers;
	/**
	 * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
	 */
	private static final int Image_Request_Code=0;
	private static final int Camera_Request_Code=1;
	private static final int Crop_Request_Code=2;
	@ViewInject(R.id.tvMesNum)
	private TextView tvMesNum;
	@ViewInject(R.id.rlAsk)
	private RelativeLayout rlAsk;
	public static UsersActivity usersActivityInstance;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_my, container,false);
		ViewUtils.inject(this,view);
		initDatas();
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Called once per view creation. The three user-type branches differ only in badge background
	 * and text; all of them show the course row and hide the ask row.
	 */
	private void initDatas() {
		mUsers = SPUtils.getUsers(getActivity());
		//头像图片名称
		Image_File_Name = Md5Utils.md5(mUsers.getLoginNum()) + ".png";
		String photo_url = "http://www.edu-portal.example/education_resources/" + mUsers.getPhoto();
		ImageLoader.getInstance().displayImage(photo_url, ivUserPic,WebConfig.mImageOptionsUserPic);

		if(mUsers.getUserType().equals("教师")){
			rlMyCourse.setVisibility(View.VISIBLE);
			rlAsk.setVisibility(View.GONE);
			ivUserType.setBackgroundResource(R.drawable.shape_teacher);
			ivUserType.setText(getString(R.string.teacher));
		}else if(mUsers.getUserType().equals("学生")){
			rlMyCourse.setVisibility(View.VISIBLE);
			rlAsk.setVisibility(View.GONE);
			ivUserType.setBackgroundResource(R.drawable.shape_student);
			ivUserType.setText(getString(R.string.student));
		}else{
			rlMyCourse.setVisibility(View.VISIBLE);
			rlAsk.setVisibility(View.GONE);
			ivUserType.setBackgroundResource(R.drawable.shape_shehui);
			ivUserType.setText(getString(R.string.shehui));
		}
		// A nickname takes priority; an empty one falls back to the login number.
		tvAccount.setText(TextUtils.isEmpty(mUsers.getNickName())?mUsers.getLoginNum():mUsers.getNickName());
	}

	/**
	 * Rereads the cached user so a nickname edited on another screen is shown on return; only the
	 * account text is refreshed here, not the avatar or badge.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mUsers = SPUtils.getUsers(getActivity());
		mUsers =  SPUtils.getUsers(getActivity());
		tvAccount.setText( TextUtils.isEmpty(mUsers.getNickName())?mUsers.getLoginNum():mUsers.getNickName());
	}

	private void showPicDialog() {
		mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_selectimg);
		TextView tvChooseExsitImg=(TextView)mDialog.findViewById(R.id.tvChooseImg);
		TextView tvCamerImg=(TextView)mDialog.findViewById(R.id.tvCamerImg);
		tvChooseExsitImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, Image_Request_Code);
				mDialog.dismiss();
			}
		});

		tvCamerImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The capture target lives on external storage, so without mounted storage no
				// camera intent is sent and a toast is shown instead.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try{
						mfilePath = Environment.getExternalStorageDirectory()
								+ "/ykocc/header";
						File dir = new File(mfilePath);
						if(!dir.exists()) {
							dir.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(dir, Image_File_Name);
						Uri uri = Uri.fromFile(file);
						intent.putExtra("orientation", 0);
						// EXTRA_OUTPUT makes the camera write the full image to the file instead
						// of returning a thumbnail, which is why the camera result carries no data
						// to read.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, Camera_Request_Code);
					} catch (ActivityNotFoundException e) {
						PublicMethod.cusToast(getActivity(), getString(R.string.not_storage), Toast.LENGTH_SHORT);
					}
				} else {
					PublicMethod.cusToast(getActivity(), getString(R.string.not_sdcard), Toast.LENGTH_SHORT);
				}
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}
	
	/**
	 * Gallery results are used whenever data is present, whatever the result code. Camera results
	 * need RESULT_OK because the image is read from mfilePath, not from the intent. Crop results
	 * carry the bitmap in their extras.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Image_Request_Code:
			//相册取出图片
			if(data!=null){
				Uri uri=data.getData();
				startPicZoom(uri);
			} 
			break;
		case Camera_Request_Code:
			//拍摄照片
			if(resultCode!=Activity.RESULT_OK){
				break;
			}
			File file=new File(mfilePath+"/"+Image_File_Name);
			Uri uri;
			try {
				// Inserting the captured file into MediaStore yields a content Uri for the crop
				// activity. A missing file raises FileNotFoundException, which is logged, and no
				// crop starts.
				uri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), file.getAbsolutePath(), null, null));
				startPicZoom(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
			break;
		case  Crop_Request_Code:
			//裁剪完的照片
			if(data!=null){
				try {
					uploadImage(data);
				} catch (IOException e) {
					e.printStackTrace();
				}		
			}
			break;
		default :
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Relies on the crop intent's return-data flag; the cropped image arrives as the "data"
	 * parcelable. The bitmap is shown at once, before the upload finishes.
	 */
	private void uploadImage(Intent data) throws IOException{
		Bundle extras = data.getExtras();
		if (extras != null) {
			try{
				Bitmap bmp = extras.getParcelable("data");
				ivUserPic.setImageBitmap(bmp);
				uploadFile(bmp);
			}catch(Exception ex){
				ex.printStackTrace();
			}	
		}
	}
	
	/**
	 * Each upload overwrites the same cache file, ykocc.png, which is sent as the multipart "file"
	 * field.
	 */
	private void uploadFile(Bitmap bmp){
		try{
			 File file=new File(getActivity().getCacheDir(), "ykocc.png");
			 file.createNewFile();
			
			 //将bitmap转换为字节流
			 ByteArrayOutputStream bos = new ByteArrayOutputStream();
			 // PNG is lossless, so the quality argument 0 has no effect on the output.
			 bmp.compress(Bitmap.CompressFormat.PNG, 0, bos);
			 byte[] bitmapdata = bos.toByteArray();
			 
			//写入到文件
			 FileOutputStream fos = new FileOutputStream(file);
			 try{
				 fos.write(bitmapdata);
				 fos.flush();
			 }finally{
				 fos.close();
			 }
			 
			 RequestParams params=new RequestParams();
			 Users temp = SPUtils.getUsers(getActivity());
			 params.addHeader("X-Requested-With", "XMLHttpRequest");
			 // The sid header is added only when the cached user has non-empty cookies, while the
			 // URL always carries the sid as a query parameter.
			 if (temp != null && !temp.getCookies().equals("")) {
				params.addHeader("sid", temp.getSid());
			}
			 params.addBodyParameter("file", file);
			 HttpUtils http = new HttpUtils();
			 String url="http://www.edu-portal.example/education_v4/app/userSetting/personalCenter/saveImg.html?sid="+temp.getSid();
			 http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>(){

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(!TextUtils.isEmpty(responseInfo.result)){
								try {
									JSONObject obj = new JSONObject( responseInfo.result );
									// The response is expected as {"data":{"path":...}}. A missing
									// data or path value leaves nothing saved, and parse errors
									// are only logged.
									JSONObject objTemp=new JSONObject(obj.isNull("data")?"":obj.getString("data"));
									String s=objTemp.isNull("path")?"":objTemp.getString("path");
									if(!TextUtils.isEmpty(s)){
										mUsers = SPUtils.getUsers(getActivity());
										mUsers.setPhoto(s);
										PublicMethod.cusToast(getActivity(),getString(R.string.update_pic_succes),Toast.LENGTH_SHORT);
										SPUtils.putUsersSp(mUsers, getActivity());
										// After the new path is saved, the local camera capture is
										// removed; the cached ykocc.png is kept.
										FileUtils.deleteFile(mfilePath + "/" + Image_File_Name);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						// Upload failures are ignored, so the avatar already shown stays on screen
						// even though the server was not updated.
						@Override
						public void onFailure(HttpException error, String msg) {
						}
			 });
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送意图  启动系统裁剪方法
	 * @param uri
	 */
	public void startPicZoom(Uri uri) {
		// Asks for a square (aspectX and aspectY both 1) 300 by 300 crop returned inline through
		// return-data, which uploadImage then reads from the extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//true去访问裁剪的方法
		intent.putExtra("crop", "true"); 
		//设置裁剪框的比例关系
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		//设置输出图片的大小
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Crop_Request_Code);
	}
	
	/**
	 * xUtils binds these view ids to this method through ViewUtils.inject in onCreateView.
	 */
	@OnClick({R.id.btnQuit,R.id.rlUpdatePwd,R.id.rlUpdatePic,R.id.rlUpdateInfo,R.id.rlVersionUpdate,
		      R.id.rlAboutMe,R.id.rlFeedBack,R.id.rlMyCourse,R.id.rlSysSet,R.id.rlInviteFrd})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.rlUpdatePwd:
			startActivity(new Intent(getActivity(),UpdatePwdActivity.class));
			break;
		case R.id.rlUpdatePic:
			showPicDialog();
			break;
		case R.id.rlUpdateInfo:
			startActivity(new Intent(getActivity(),PersonActivity.class));
			break;
		case  R.id.rlMyCourse:
			startActivity(new Intent(getActivity(), RecordCourseActivity.class));
			break;
		case R.id.rlVersionUpdate:
			checkVersion();
			break;
		case R.id.rlAboutMe:
			startActivity(new Intent(getActivity(), AboutMeActivity.class));
			break;
		case  R.id.rlFeedBack:
			startActivity(new Intent(getActivity(), FeelBackActivity.class));
			break;
		case R.id.rlInviteFrd:
			startActivity(new Intent(getActivity(), InviteFrdActivity.class));
		    break;
		case R.id.rlSysSet:
			startActivity(new Intent(getActivity(), SysSetActivity.class));
			break;
		case R.id.btnQuit://退出登录
        	// finish only schedules the host activity to close, so getActivity is still usable for
        	// the next calls. Storing an empty Users overwrites the cached login before
        	// LoginActivity opens.
        	getActivity().finish(); 
        	Users model=new Users();
        	SPUtils.putUsersSp(model, getActivity());
        	startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		}

	}
	
	/**
	 * 版本升级
	 */
	private void checkVersion(){
		// Drops the first character of the version name and parses the rest as a double, so "v2.5"
		// becomes 2.5. The remainder must be one plain decimal number.
		double version = Double.parseDouble(PublicMethod.getVersion(getActivity()).substring(1));
		String url=WebConfig.Version_Update+"?version="+version;
		if(PublicMethod.isNetworkAvailable(getActivity())){
			StringRequest objRequest=new  StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// The data field holds a JSON string that is parsed a second time. A
						// missing update flag counts as no update.
						jsonObject=new JSONObject(jsonObject.getString("data"));
						boolean isUpdate = false;
						if(!jsonObject.isNull("update")){
							isUpdate = jsonObject.getBoolean("update");
						}
						if(isUpdate){ //需要升级
							// Even when update is true, an empty appPath falls back to the
							// "already newest" toast.
							String appPath = !jsonObject.isNull("appPath")?jsonObject.getString("appPath"):"";
							String appVersion = !jsonObject.isNull("appVersion")?jsonObject.getString("appVersion"):"";
							if(!TextUtils.isEmpty(appPath)){
								appPath = "http://www.edu-portal.example/education_resources/" + appPath;
								// The relative appPath is prefixed with the resource host. The
								// installed version is passed as the double turned into text, so 2
								// prints as "2.0".
								showVersionUpdateDialog(appPath, appVersion, version + "");
							}else { //提示当前版本已是最新版本
								PublicMethod.cusToast(getActivity(), getString(R.string.version_is_new), Toast.LENGTH_SHORT);
							}
						}else { //提示当前版本已是最新版本
							PublicMethod.cusToast(getActivity(), getString(R.string.version_is_new), Toast.LENGTH_SHORT);
						}	
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError volleyError) {
				}	
			}){
				// Adds the app's custom headers (variant 2) to the request. The request is queued
				// under the tag "versionupdate", and network errors are ignored.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return BusinessUtils.getCusHeader(getActivity(), 2);
				}
			};	
			CusQuesApplication.getInstance().addToRequestQueue(objRequest,"versionupdate");
			
		}else {
			PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 升级对话框
	 * @param apkURL
	 * @param newVersion
	 * @param oldVersion
	 */
	private void showVersionUpdateDialog(final String apkURL, final String newVersion, final String oldVersion){
		// Accepting dismisses the dialog and starts UpdateService. The service gets an apk name
		// built from the apk_name string plus the new version, and the full download URL.
		final Dialog mVersionDialog = new Dialog(getActivity());
		mVersionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mVersionDialog.setContentView(R.layout.dialog_versionupdate);
		TextView tvMes=(TextView)mVersionDialog.findViewById(R.id.tvMes);
		tvMes.setText("当前版本为 " + oldVersion + "，发现新版本 " + newVersion + "，是否更新，获取更好体验?");
		Button btnOk = (Button) mVersionDialog.findViewById(R.id.btnOk);
		Button btnCancel = (Button) mVersionDialog.findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVersionDialog.dismiss();
				Intent updateIntent = new Intent(getActivity(), UpdateService.class);
				updateIntent.putExtra("apkname", getString(R.string.apk_name) + newVersion);
				updateIntent.putExtra("downurl", apkURL);
				getActivity().startService(updateIntent);
			}	
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVersionDialog.dismiss();
			}
		});
		mVersionDialog.show();
	}
	
}
