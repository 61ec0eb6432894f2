/*
 * Builds HTTP requests with a JSON body that also carry a device-description header. All the
 * factory overloads lead into the five-argument create, which sets the JSON body, the response
 * parser and gzip, then uses the mode to pick the encoded or plain header builder. Both builders
 * collect device, app and stored-preference values into a JSONObject, merge in the shared static
 * extraHeaders map, and encode the JSON into the header value. Entries put into extraHeaders
 * before a request is created are included in that request and in every later one.
 */
package com.fw.basemodules.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fw.basemodules.AppConfig;
import com.fw.basemodules.Constants;
import com.fw.basemodules.channel.ChannelUtils;
import com.fw.basemodules.ptoer.CuEBR;
import com.fw.basemodules.referrer.ReferrerStore;
import com.fw.basemodules.utils.CodecUtils;
import com.fw.basemodules.utils.DeviceUtils;
import com.fw.basemodules.utils.HashUtils;
import com.fw.basemodules.utils.NetworkUtils;
import com.fw.basemodules.utils.PrefsStore;

import java.util.AbstractMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import me.onemobile.http.core.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest extends BaseRequest {

	/**
	 * Shared by all requests and threads. putExtraHeaders copies every entry into the header JSON
	 * after the built-in fields, so an entry whose key matches a built-in key overwrites that
	 * field.
	 */
	public static ConcurrentHashMap<String,String> extraHeaders = new ConcurrentHashMap<String, String>();
	
	@Override
	public final String toString() {
		return super.toString();
	}

	public static ApiRequest create(Context context) {
		String url = AppConfig.getInstance(context).getApiUrl();
		return create(context, url, Constants.RequestMode.ENCODED);
	}

	public static ApiRequest create(Context context, String url) {
		return create(context, url, Constants.RequestMode.ENCODED);
	}

	public static ApiRequest create(Context context, String url, int mode) {
		// When isUpdate is false the referrer is ignored and no hb or br field is written.
		return create(context, url, mode, false, "brf");
	}

	public static ApiRequest create(Context context, String url, int mode, boolean isUpdate, String referrer) {
		ApiRequest request = new ApiRequest(url);
		request.logEnabled = false;
		request.entityFactory = new JsonBodyEntity();
		request.responseParser = new ResponseParser();
		request.setContentType("application/json");
		request.setAccept(new String[] { "application/json" });
		request.setAcceptEncoding(new String[] { "gzip" });
		// A mode of 0 is replaced by the configured mode. If the mode then matches neither ENCODED
		// nor PLAIN, no device header is added.
		if (mode == 0) {
			mode = AppConfig.getInstance(context).getRequestMode();
		}
		if (mode == Constants.RequestMode.ENCODED) {
			// The header name is decoded from a constant. The value comes from buildEncodedParams,
			// which returns the literal string "null" if building fails.
			request.addHeader(
					CodecUtils.decode("WC1Qb3dlci1CeQ==", "utf8"),
					new Object[] { buildEncodedParams(context, isUpdate, referrer) });
		} else if (mode == Constants.RequestMode.PLAIN) {
			request.addHeader(CodecUtils.decode("QmFzaWMtSW5mbw==", "utf8"), new Object[] { buildPlainParams(context) });
		}

		return request;
	}

	private ApiRequest(String url) {
		super(url);
	}

	private static String buildEncodedParams(Context context, boolean isUpdate, String referrer) {
		try {
			// Element 0 is the ad id and element 1 feeds the ss field below. The same emptiness
			// test picks the source for both gd and ss.
			String[] adidAssIds = CuEBR.getAdIds(context);
			boolean isAdidEmpty = TextUtils.isEmpty(adidAssIds[0]);
			JSONObject json = new JSONObject();
			String deviceId = DeviceUtils.getDeviceId(context);

			json.put("sv", Build.VERSION.SDK_INT);
			json.put("de", Build.MODEL);
			json.put("ud", deviceId);
			json.put("hl", Locale.getDefault().toString());
			json.put("cn", ChannelUtils.getChannel(context));
			json.put("cv", DeviceUtils.getVersionCode(context));
			json.put("ad", DeviceUtils.getAndroidId(context));
			if (isAdidEmpty) {
				json.put("gd", DeviceUtils.getFallbackAdId(context));
			} else {
				json.put("gd", adidAssIds[0]);
			}
			json.put("nt", DeviceUtils.getNetworkType(context));
			json.put("it", PrefsStore.getInstance(context).getTimestamp());
			json.put("li", PrefsStore.getInstance(context).getLiValue());
			json.put("hf", NetworkUtils.isHfEnabled(context) ? 1 : 0);
			json.put("iv", PrefsStore.getInstance(context).prefs.getInt("IVC", 0));
			json.put("sm", DeviceUtils.getSmValue(context));
			json.put("zt", (DeviceUtils.getZtBase() + 16.0F) * 3.14);/* 3.14表示pie*/

			/* referrer 参数*/
			if (isUpdate) {
				json.put("hb", "brf".equals(referrer) ? false : true);
				referrer = "brf".equals(referrer) ? "" : referrer;
				json.put("br", referrer);
			}

			// rs is always present and falls back to an empty string, so the server always sees
			// the key.
			String storedReferrer = ReferrerStore.getReferrer(context);
			if(!TextUtils.isEmpty(storedReferrer))
			{
				json.put("rs", storedReferrer);
			}
			else
			{
				json.put("rs", "");
			}


			// When the ad id is empty, ss comes from the stored id; otherwise it is the second
			// ad-id element. A null or empty result is written as "".
			String ss = "";
			if (isAdidEmpty) {
				ss = PrefsStore.getInstance(context).getStoredId();
			} else {
				ss = adidAssIds[1];
			}
			if (TextUtils.isEmpty(ss)) {
				json.put("ss", "");
			} else {
				json.put("ss", ss);
			}

			// Extra headers are merged last so they can override. The JSON text then goes through
			// NetworkUtils.encodeParams, then HashUtils.encode with 15, then CodecUtils.encode on
			// its bytes, in that order.
			putExtraHeaders(json);
			return CodecUtils.encode(HashUtils.encode(NetworkUtils.encodeParams(json.toString()), 15).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "null";
	}

	/**
	 * Writes a smaller field set under longer key names and encodes it with CodecUtils alone. Like
	 * the encoded variant, any exception makes the header value the string "null".
	 */
	private static String buildPlainParams(Context context) {

		try {
			String[] adid = CuEBR.getAdIds(context);
			boolean isAdidEmpty = TextUtils.isEmpty(adid[0]);
			JSONObject json = new JSONObject();
			String deviceId = DeviceUtils.getDeviceId(context);

			json.put("svc", Build.VERSION.SDK_INT);
			json.put("cvc", DeviceUtils.getVersionCode(context));
			json.put("device", Build.MODEL);
			json.put("uid", deviceId);
			json.put("chan", ChannelUtils.getChannel(context));
			json.put("adid", DeviceUtils.getAndroidId(context));

			if (isAdidEmpty) {
				json.put("gaid", DeviceUtils.getFallbackAdId(context));
			} else {
				json.put("gaid", adid[0]);
			}

			json.put("network", DeviceUtils.getNetworkType(context));

			putExtraHeaders(json);
			return CodecUtils.encode(json.toString().getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "null";
	}

	/**
	 * 创建带referrer参数的请求
	 * @param context
	 * @param referrer
	 * @return
	 */
	public static ApiRequest createWithReferrer(Context context, String referrer) {
		// Always uses ENCODED mode with isUpdate true, so the hb and br fields are written.
		String url = AppConfig.getInstance(context).getApiUrl();
		return create(context, url, Constants.RequestMode.ENCODED, true, referrer);
	}

	/**
	 * 获取时间戳
	 *
	 * @param context
	 * @return
	 */
	public static long getTimestamp(Context context) {
		return PrefsStore.getInstance(context).getTimestamp();
	}

	/**
	 * 将extraHeaders map里面的值加入到json object
	 * @param object
	 */
	private static void putExtraHeaders(JSONObject object){
		// ConcurrentHashMap iteration does not lock the map, so keys that other threads add or
		// remove during the loop may or may not be copied.
		if(extraHeaders != null && extraHeaders.size() >0 ){
			for(String key:((AbstractMap<String, String>) extraHeaders).keySet()){
				try {
					object.put(key, extraHeaders.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 获取保存的id
	 * getStoredId
	 * @param context
	 * @return
	 */
	public static String getStoredId(Context context){
		// Returns the same stored id that buildEncodedParams uses for ss when no ad id is
		// available.
		return PrefsStore.getInstance(context).getStoredId();
	}

}
