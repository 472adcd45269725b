/*
 * Queries the cloud for sport and sleep history. setData loads the server URLs and the user and
 * bound-band ids, then each query posts them with its own parameters on a new thread. The raw
 * reply is stored in respondBody before the handler receives a message whose what is the
 * commonParse code and whose obj is a short text, so handleMessage can read the reply.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.lbb.w00x.R;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.PropertiesUtil;

import java.util.Properties;

/**
 * 云端运动/睡眠历史数据的查询；结果以 msg.what(0 成功，其它为 commonParse 的状态码) 和 msg.obj(String) 发给调用者的 Handler，
 * 返回的内容放在 respondBody
 */
public class CloudDataService {

	private final static String TAG = "CloudDataService";
	private Context context;
	private Handler handler;
	private HttpUtil httpUtil;
	private Properties props;
	private String userId = "";
	private String watchId = "";

	public String respondBody = "";
	/**
	 * False suppresses both toasts, as for background downloads; result messages are still sent.
	 */
	public boolean isShowMsgTip = true;

	public CloudDataService(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		httpUtil = new HttpUtil(context);
	}

	/**
	 * 读取服务器地址和当前用户
	 */
	public void setData() {
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(context, R.raw.server);
		props = pu.getPropsObj();
		userId = (String) ConfigHelper.getCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
		watchId = ConfigHelper.GetBind_DN(context);
	}

	/**
	 * 运动数据 queryType: 1 按天, 2 按小时, 3 按星期; 时间格式 yyyy-MM-dd HH:mm:ss
	 */
	public void getCloudSportData(String startTime, String endTime, String queryType) {
		request("server.sport.get", "startTime=" + startTime + "&endTime=" + endTime + "&queryType=" + queryType, "11");
	}

	/**
	 * 睡眠汇总 qryType: 1 按天, 2 按星期; 时间为毫秒
	 */
	public void getCloudSleepTotalData(long startTime, long endTime, String qryType) {
		request("server.sleep.total", "startTime=" + startTime + "&endTime=" + endTime + "&queryType=" + qryType, "12");
	}

	/**
	 * 睡眠详细记录; 时间为毫秒
	 */
	public void getCloudSleepRecordData(long startTime, long endTime) {
		request("server.sleep.record", "startTime=" + startTime + "&endTime=" + endTime, "13");
	}

	/**
	 * key names a URL in the server properties, with an empty string when it is absent; busi is
	 * passed through to commonParse.
	 */
	private void request(final String key, final String params, final String busi) {
		if (!httpUtil.isNetworkConnected()) {
			if (isShowMsgTip) {
				Toast.makeText(context, R.string.NetWorkError, Toast.LENGTH_SHORT).show();
			}
			// When offline, what 4 is sent at once from the calling thread and no request is made.
			handler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				String url = props.getProperty(key, "");
				Log.d(TAG, "请求地址：" + url + " " + params);
				int respondStatus = httpUtil.httpReq("post", url, "userId=" + userId + "&watchId=" + watchId + "&" + params);
				// Stored before the message is sent, so the handler sees this reply.
				respondBody = httpUtil.httpResponseResult;
				HttpResDataService httpResDataService = new HttpResDataService(context);
				int i = httpResDataService.commonParse(respondStatus, respondBody, busi);
				Log.i(TAG, "------------->>>:" + i);
				String msg;
				// Code 0 is success and 1 a server error reported with its code and message; 2, 3,
				// -1, -2 and -3 name other failures, and any other value reads IOException.
				switch (i) {
				case 0:
					msg = "GET DATA SUCCESS!";
					break;
				case 1:
					msg = "[" + httpResDataService.getResultCode() + "]" + httpResDataService.getMessage();
					break;
				case 2:
					msg = "ERROR RESPOND INFO!";
					break;
				case 3:
					msg = "JSONException!";
					break;
				case -1:
					msg = "SERVER IS NOT RESPOND!";
					break;
				case -2:
					msg = "ClientProtocolException!";
					break;
				case -3:
					msg = "ParseException!";
					break;
				default:
					msg = "IOException!";
					break;
				}
				if (i != 0 && isShowMsgTip) {
					// The toast is posted to the handler's thread because this worker thread has
					// no Looper.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(context, R.string.NetWorkError, Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Sent for every outcome, success included, with i as what.
				handler.obtainMessage(i, msg).sendToTarget();
			}
		}).start();
	}
}
