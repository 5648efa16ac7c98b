/*
 * Registers a new account from a form that includes a server-issued image verification code.
 * ValidCodeTask downloads the code image on start and on demand, and saves the session cookie from
 * its reply in sessionid. RegTask then posts the form-encoded fields with that cookie, so the
 * server can match the typed code to the image it issued. checkForm gates submission and runs
 * again inside buildRegisterBody. The server's msg is toasted, and the screen closes when flag is
 * "200".
 */
package com.garsarel.yikeedu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.EmailAutoCompleteTextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseSwipeBackActivity {

	/**
	 * Endpoint for the current request; RegTask resets it to the register URL before each post.
	 */
	String url;
	String url_img;
	EditText etLoginNum;
	EditText pwd_one;
	EditText pwd_two;
	EditText validCode_et;
	ImageView validCode_img;
    EditText etNickName;
	Button register;
	Button get_code_bt;
	/**
	 * Only the "name=value" part of the last Set-Cookie header, sent back as the Cookie header;
	 * null until a reply sets one.
	 */
	String sessionid;
	/**
	 * Raw Set-Cookie header from the latest reply that was read, or null when that reply had none.
	 */
	String cookieval ;

	EmailAutoCompleteTextView email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
		initEvent();

		// Fetched at startup so a session cookie normally exists before the user submits.
		new ValidCodeTask().execute();  // 验证码
	}



	private void initEvent() {

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs on the UI thread first, so an invalid form shows its toast and
				// starts no task.
				if (checkForm()) {
					new RegTask().execute();// 注册
				}

			}
		});

		get_code_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ValidCodeTask().execute();  //验证码
			}
		});

	}

	/* 初始化控件 */
	private void initView() {

        etNickName = (EditText) findViewById(R.id.etnickName);
		get_code_bt = (Button) findViewById(R.id.get_code_bt);
		etLoginNum = (EditText) findViewById(R.id.etLoginNum);
		pwd_one = (EditText) findViewById(R.id.etPwdNum_one);
		pwd_two = (EditText) findViewById(R.id.etPwdNum_two);
		email = (EmailAutoCompleteTextView) findViewById(R.id.etNum_email);

		validCode_et = (EditText) findViewById(R.id.etNum_valid_code);
		validCode_img = (ImageView) findViewById(R.id.validCode_img);

		register = (Button) findViewById(R.id.register_bt);
	}

	/* 返回用户登陆界面 */
	public void returnMainClick(View view) {
		finish();
	}

	/**
	 * 获取url 中的参数
	 * 
	 * @return 拼接参数后的url，校验不通过时为null
	 */
	public String getKey() {
		// Appends the fields as a query string to whatever url currently holds and returns it;
		// returns null after checkForm has shown its toast.
		if (checkForm()) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("account", etLoginNum.getText().toString());
            m.put("nickName", etNickName.getText().toString());
            m.put("password", pwd_one.getText().toString());
			m.put("rePassword", pwd_two.getText().toString());
			m.put("email", email.getText().toString());
			m.put("validCode", validCode_et.getText().toString());
			// 在url的地址拼接参数
			url += PublicMethod.getURLParaFromMap(m);
		} else {
			return null;
		}
		return url;
	}

	/**
	 * 生成注册请求的表单内容，校验不通过时为null
	 */
	private String buildRegisterBody() throws UnsupportedEncodingException {
		// Repeats validation on the task's thread; a null result makes RegTask return null and
		// show the generic error.
		if (!checkForm()) {
			return null;
		}
		Map<String, String> m = new HashMap<String, String>();
		m.put("account", etLoginNum.getText().toString());
		m.put("nickName", etNickName.getText().toString());
		m.put("password", pwd_one.getText().toString());
		m.put("rePassword", pwd_two.getText().toString());
		m.put("email", email.getText().toString());
		m.put("validCode", validCode_et.getText().toString());
		StringBuilder sb = new StringBuilder();
		// HashMap gives no fixed field order, which form decoding does not need; each key and
		// value is UTF-8 percent-encoded, so an account "a b&c" is sent as account=a+b%26c.
		for (Map.Entry<String, String> e : m.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * 判断用户数据
	 */
	public boolean checkForm() {

		// Stays false unless every check passes; only the first failing check shows a toast.
		boolean flag = false;
		// 获取用户输入内容
		String account = etLoginNum.getText().toString();
        String nickName=etNickName.getText().toString();
		String password = pwd_one.getText().toString();
		String rePassword = pwd_two.getText().toString();
		String emailText = email.getText().toString();
		String validCodeText = validCode_et.getText().toString();

		// 判断用户输入是否为空
		if ((!account.isEmpty()) && (!password.isEmpty())
				&& (!rePassword.isEmpty()) && (!emailText.isEmpty())
				&& (!validCodeText.isEmpty())&&(!nickName.isEmpty())) {

			// 判断密码长度
			if (password.toCharArray().length < 6) {
				Toast.makeText(this, R.string.pwd_is_lack,
						Toast.LENGTH_SHORT).show();
			} else {
				// 判断邮箱格式是否正确
				if (PublicMethod.isEmail(emailText)) {
					// 判断两次密码是否一致
					if (password.equals(rePassword)) {
						flag = true;
					}
					else {
						Toast.makeText(this, R.string.pwd_is_difference,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, R.string.email_formal_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.mes_empty, Toast.LENGTH_SHORT).show();
		}
		return flag;
	}


	class RegTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			if (PublicMethod.isNetworkAvailable(RegisterActivity.this)) {
				try {
					url = WebConfig.Register_URL;
					String body = buildRegisterBody();
					if (body == null) {
						return null;
					}
					URL u = new URL(url);
					// 得到连接对象
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					// 设置连接的方式 GET POST
					conn.setRequestMethod("POST");
					
					// Sends the captcha session so the server checks validCode against the image
					// it issued to this session.
					if(sessionid != null){
						conn.setRequestProperty("Cookie", sessionid);
					}
					// Enables the request body; the body is written and closed before any response
					// header is read.
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream os = conn.getOutputStream();
					os.write(body.getBytes("UTF-8"));
					os.flush();
					os.close();
					// With no session yet, the register reply's cookie is kept for later requests.
					if(sessionid == null){
						 cookieval = conn.getHeaderField("set-cookie");     //只在一开始访问服务器时会获得sessionid，后面不会再有了，
				            //所以要把sessionid保存在客户端以便后续使用
						  if(cookieval != null){
					            // Cuts at the first ';' to drop cookie attributes.
					            sessionid = cookieval.split(";")[0];
						  }
					}
					
					// 发送请求得到服务器回复的输入流
					InputStream inStream = conn.getInputStream();
					// 创建一个输出流对象
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();

					byte[] buffer = new byte[1024];
					int len = -1;
					// Copies the whole reply into memory 1024 bytes at a time until read returns
					// -1.
					while ((len = inStream.read(buffer)) != -1) {
						// 把数据写的outstream中
						outStream.write(buffer, 0, len);
					}
					// 关闭资源
					inStream.close();
					byte[] data = outStream.toByteArray(); // 网页的二进制数据
					// Decodes the bytes with the platform default charset and expects a JSON
					// object; a non-JSON reply throws and leaves object null.
					object = new JSONObject(new String(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return object;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs only through publishProgress, which neither task here calls.
			System.out.println("进程进度：" + values);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Null means no network, an invalid form or a failed request.
			if (result == null) {
				PublicMethod.cusToast(RegisterActivity.this, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
				return;
			}
			try {
                // Both msg and flag must be present; if either is missing, the JSONException is
                // printed and no toast appears.
                String msg = result.getString("msg");
                String flag = result.getString("flag");
                PublicMethod.cusToast(RegisterActivity.this, msg, Toast.LENGTH_SHORT);
                // Only "200" closes the screen; any other flag toasts msg and leaves the form open
                // for another attempt.
                if(flag.equals("200")){
                    //注册成功
                    finish();
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/*
	 * 异步加载图片
	 */
	class ValidCodeTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap tmpBitmap = null;
			try {
				url_img = WebConfig.Identifying_Code_URL;
				URL u = new URL(url_img);
				// 得到连接对象
				HttpURLConnection con = (HttpURLConnection) u.openConnection();
				// Reading a header sends this request; a new id in the reply (none yet, or the
				// server's session expired) replaces the stored one.
				if( sessionid!= null){ 
                    con.setRequestProperty("Cookie", sessionid); 
             } 
					  // The header is read on every fetch, so a reply carrying a new cookie
					  // replaces sessionid while a reply without one keeps it.
					  cookieval = con.getHeaderField("set-cookie");     
			            //只在一开始访问服务器时会获得sessionid，后面不会再有了，
			            //所以要把sessionid保存在客户端以便后续使用
					  if(cookieval != null){
				            sessionid = cookieval.split(";")[0];
					  }
				
				InputStream is = con.getInputStream();
				// Any failure leaves tmpBitmap null, and that null is what onPostExecute hands to
				// the image view.
				tmpBitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tmpBitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			System.out.println("进程进度：" + values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			validCode_img.setImageBitmap(result);
			System.out.println("异步加载图片完成！");
		}
	}
}
