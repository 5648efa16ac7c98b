/*
 * Runs a password-reset screen where a single button drives a three-stage exchange with the
 * server. Each click builds the request URL for the current step with getUrl, which also validates
 * the visible fields and returns an empty string when input is rejected; only a non-empty URL
 * starts a Task. Task posts to that URL on a background thread, carries a session cookie between
 * requests and parses the reply as JSON. onPostExecute then shows the server message and, on
 * success, swaps the visible fields and advances step. The cookie is held in a static field, so
 * all three requests send the same session.
 */
package com.garsarel.yikeedu;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.WebConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password recovery in three steps kept in the field step: 1 sends the account for an email code, 2 checks
 * the code, 3 sets the new password. The step moves on only when the server returns flag 200.
 */
public class FindPwdActivity extends BaseSwipeBackActivity implements View.OnClickListener {
	@ViewInject(R.id.set_new_pwd)
	private Button set_new_pwd;
	@ViewInject(R.id.account_find_pwd)
	private EditText account_find_pwd;
	@ViewInject(R.id.etNum_find_pwd)
	private EditText etNum_find_pwd;
	@ViewInject(R.id.etPwdNum_one_find_pwd_one)
	private EditText etPwdNum_one_find_pwd_one;
	@ViewInject(R.id.etPwdNum_two_find_pwd_two)
	private EditText etPwdNum_two_find_pwd_two;
	private String url;
	/**
	 * Because it is static, the cookie outlives this activity instance and is reused by any later
	 * FindPwdActivity in the same process; it stays null until a server reply sets one.
	 */
	private static String sessionId = null;
	private String cookieval = null;
	private int step = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		ViewUtils.inject(this);
		// Only the account field shows at first; later fields appear as step advances.
		etPwdNum_one_find_pwd_one.setVisibility(View.GONE);
		etPwdNum_two_find_pwd_two.setVisibility(View.GONE);
		etNum_find_pwd.setVisibility(View.GONE);
	}

	@Override
	@OnClick(R.id.set_new_pwd)
	public void onClick(View view) {
		// url is stored in the field because Task reads it from there rather than from its execute
		// arguments.
		url = getUrl(step);
		if (!url.isEmpty()) {
			new Task().execute();
		}
	}

	public String getUrl(int type) {
		// The URL stays empty when validation fails (after the toast) or when step is not 1 to 3,
		// and an empty result tells onClick not to send anything.
		String url = "";
		switch (type) {
		case 1:
			if (account_find_pwd.getText().toString().isEmpty()) {
				Toast.makeText(this, getString(R.string.mes_empty), Toast.LENGTH_SHORT).show();
				break;
			} else {
				url = WebConfig.find_pwd_get_email_code_url;
				String account = account_find_pwd.getText().toString();
				// Uri.encode percent-escapes the value, so characters such as '&' or spaces cannot
				// break the query string.
				url += "?account=" + Uri.encode(account);
			}
			break;
		case 2:
			if (etNum_find_pwd.getText().toString().isEmpty()) {
				Toast.makeText(this, getString(R.string.mes_empty), Toast.LENGTH_SHORT).show();
				break;
			} else {
				url = WebConfig.find_pwd_check_email_code_url;
				String etNum = etNum_find_pwd.getText().toString();
				url += "?emailCode=" + Uri.encode(etNum);
			}
			break;
		case 3:
			// Characters are counted, so a five-character entry such as "abc12" is rejected; the
			// two entries must also match exactly.
			if (etPwdNum_one_find_pwd_one.getText().toString().toCharArray().length < 6) {
				Toast.makeText(this, getString(R.string.pwd_is_lack), Toast.LENGTH_SHORT).show();
				break;
			} else if (!etPwdNum_one_find_pwd_one.getText().toString()
					.equals(etPwdNum_two_find_pwd_two.getText().toString())) {
				Toast.makeText(this, getString(R.string.pwd_is_difference), Toast.LENGTH_SHORT).show();
				break;
			} else {
				url = WebConfig.find_pwd_set_new_pwd_url;
				String newPassword = etPwdNum_one_find_pwd_one.getText().toString();
				// The new password travels as a query parameter of the POST URL; no request body
				// is written.
				url += "?passWord=" + Uri.encode(newPassword);
			}
			break;
		}
		return url;
	}

	/**
	 * 返回按钮事件
	 * 
	 * @param view
	 */
	public void back_find_pwd(View view) {
		finish();
	}
	
	class Task extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			// Without a network, null is returned and onPostExecute shows the data-error toast.
			if (!PublicMethod.isNetworkAvailable(FindPwdActivity.this)) {
				json = null;
			} else {
				try {
					URL u = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "plain/text; charset=UTF-8");
					// Reading the header sends the request. A new cookie from the server (its session
					// expired) replaces the stored one. The part before the first ';' is kept, e.g.
					// "JSESSIONID=abc; Path=/" gives "JSESSIONID=abc".
					if (sessionId != null) {
						conn.setRequestProperty("Cookie", sessionId);
					}
					cookieval = conn.getHeaderField("set-cookie");
					if (cookieval != null) {
						sessionId = cookieval.split(";")[0];
					}
					// The body is read fully into memory in 1 KB chunks and then decoded with the
					// platform default charset.
					InputStream inStream = conn.getInputStream();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = -1;
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					inStream.close();
					byte[] data = outStream.toByteArray();
					json = new JSONObject(new String(data));// 返回的json格式数据
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			System.out.println("进程进度：" + values);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// no network or failed request
			if (result == null) {
				PublicMethod.cusToast(FindPwdActivity.this, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
				return;
			}
			try {
				// A missing flag falls back to -1 and a missing msg to a default text, so such a
				// reply only shows a message and leaves step unchanged.
				int flag = result.isNull("flag") ? -1 : result.getInt("flag");
				String msg = result.isNull("msg") ? "请求有误" : result.getString("msg");
				PublicMethod.cusToast(FindPwdActivity.this,msg,Toast.LENGTH_SHORT);
				// Only flag 200 advances; 500 and every other value just leave the toast shown, so
				// the user can correct the field and press the button again.
				if (flag == 500) {

				} else if (flag == 200) {
					switch (step) {
					case 1:
						// Shows the button and swaps the account field for the code field, which
						// becomes the only input for step 2.
						set_new_pwd.setVisibility(View.VISIBLE);
						etNum_find_pwd.setVisibility(View.VISIBLE);
						account_find_pwd.setVisibility(View.GONE);
						step = 2;
						break;
					case 2:
						etNum_find_pwd.setVisibility(View.GONE);
						etPwdNum_one_find_pwd_one.setVisibility(View.VISIBLE);
						etPwdNum_two_find_pwd_two.setVisibility(View.VISIBLE);
						step = 3;
						break;
					case 3:
						// The step is reset before the screen closes.
						step = 1;
						finish();
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
