/*
 * Converts between addresses and coordinates in two ways: with the platform Geocoder, and with the
 * Google geocoding web service, whose JSON reply getLocationInfo fetches for both directions using
 * a key read from the app's manifest meta-data. The HTTP helpers read only the first element of
 * the results array, and the Geocoder helpers ask for at most one match. Coordinates are returned
 * in an AMLocationUtility.LocationPoint, which stays at 0,0 when nothing is found or parsing
 * fails.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMMapUtility {

	/**
	 * 通过谷歌地图的API接口
	 * 实现了address与经纬度（latitude、longitude）之间的转换和解析
	 * 
	 */

	@SuppressLint("DefaultLocale")
	public static JSONObject getLocationInfo(String address,
			boolean bLocalToAddress, double dLatitude, double dLongitude,
			Context context) {
		HttpGet httpGet = null;
		// False means forward geocoding from the URL-encoded address; true means reverse geocoding
		// from the coordinate pair, and address is then ignored.
		if (!bLocalToAddress) {
			String stringUrl = Uri.encode(address);
			httpGet = new HttpGet(
					"https://maps.google.com/maps/api/geocode/json?key="+GetMapKey(context)+"&address=" + stringUrl + "&sensor=false");
		} else {
			// The reply language follows the device locale's country: cn, tw, gb and us map to
			// regional tags, and any other country keeps en.
			String strLanguage = "en";// zh-tw zh-cn en
			if (context != null) {
				String strCountry = context.getResources().getConfiguration().locale
						.getCountry();
				strCountry = strCountry.toLowerCase();
				if (strCountry.compareTo("cn") == 0)
					strLanguage = "zh-CN";
				else if (strCountry.compareTo("tw") == 0)
					strLanguage = "zh-TW";
				else if (strCountry.compareTo("gb") == 0)
					strLanguage = "en-GB";
				else if (strCountry.compareTo("us") == 0)
					strLanguage = "en-US";
			}
			// Locale.ENGLISH forces a dot decimal separator, so 22.5 is written as 22.500000 even
			// under comma-decimal locales.
			String strPos = String.format(Locale.ENGLISH, "%f,%f", dLatitude,
					dLongitude);
			httpGet = new HttpGet(
					"https://maps.google.com/maps/api/geocode/json?key="+GetMapKey(context)+"&latlng=" + strPos + "&sensor=false&language="
							+ strLanguage);
		}

		HttpClient client = new DefaultHttpClient();

		HttpResponse response;
		String strResult = "";
		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			int b;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			// Reads the body in 4096-byte chunks until read returns -1; toString then decodes the
			// bytes with the platform default charset.
			while ((b = stream.read(data, 0, data.length)) != -1) {
				outStream.write(data, 0, b);
			}
			strResult = outStream.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		JSONObject jsonObject = null;
		try {
			// After a network failure strResult is still empty, which JSONObject rejects, so the
			// method returns null; a non-JSON body ends the same way.
			jsonObject = new JSONObject(strResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject latlngToAddress(LatLng latlng) {
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}

	public static String getAddressFromLocation(Context context,
			double dwLatitude, double dwLongitutde) {
		String strRet = "";
		Geocoder coder = new Geocoder(context);
		try {
			List<Address> addList = coder.getFromLocation(dwLatitude,
					dwLongitutde, 1);
			if (addList != null) {
				Iterator<Address> iter = addList.iterator();
				while (iter.hasNext()) {
					Address add = iter.next();
					// 拼接所有地址行
					int iAddIndex = add.getMaxAddressLineIndex();
					for (int i = 0; i <= iAddIndex; i++) {
						String strTemp = add.getAddressLine(i);
						// A null line stops the joining for that address early.
						if (strTemp == null) {
							break;
						}
						// Address lines are joined with no separator between them.
						strRet += strTemp;
					}
					Log.i("JaltatraMobile", strRet);
				}
				// One trailing space is appended after the loop whenever the list is non-null,
				// even an empty one.
				strRet += " ";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strRet;
	}

	/** 根据地址获取相应经纬度 */
	public static AMLocationUtility.LocationPoint getLocatiobnFromAddress(Context context,
			String strAddress) {
		// LocationPoint is an inner class and needs an enclosing instance, so one is created here;
		// no location service is started.
		AMLocationUtility mLocationUtil = new AMLocationUtility(context);
		// 记录经纬度信息地址
		AMLocationUtility.LocationPoint lp = mLocationUtil.new LocationPoint();
		// 起始化Geocoder对象
		if (!"".equals(strAddress)) {
			Geocoder geocoder = new Geocoder(context);
			try {
				List<Address> locationList = geocoder.getFromLocationName(
						strAddress, 1);
				if (locationList != null) {
					Iterator<Address> iter = locationList.iterator();
					// With maxResults 1 at most one address is copied; with no match, lp keeps
					// 0,0.
					while (iter.hasNext()) {
						Address add = iter.next();
						// 当存在此项且可以取到数值
						lp.lLatitude = add.getLatitude();
						lp.lLongitude = add.getLongitude();
						Log.i("JaltatraMobile", lp.toString());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lp;
	}

	/**
	 * 通过 Google服务器返回地址 经纬度与地址之间的转换
	 * 
	 */
	public static String getAddressFromLocationHTTP(Context context,
			double dwLatitude, double dwLongitutde) {
		String strRet = "";
		try {
			JSONObject jsonObject = getLocationInfo(null, true, dwLatitude,
					dwLongitutde, context);
			// An empty or missing results array throws JSONException, which is caught, so the
			// method returns the empty string.
			if ((jsonObject != null)
					&& (((JSONArray) jsonObject.get("results")).getJSONObject(0) != null)) {
				strRet = (((JSONArray) jsonObject.get("results")))
						.getJSONObject(0).getString("formatted_address");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strRet;
	}

	public static AMLocationUtility.LocationPoint getLocatiobnFromAddressHTTP(Context context,
			String strAddress) {
		AMLocationUtility mLocationUtil = new AMLocationUtility(context);
		AMLocationUtility.LocationPoint lp = mLocationUtil.new LocationPoint();
		try {
			JSONObject jsonObject = getLocationInfo(strAddress, false, 0, 0,
					context);
			if ((jsonObject != null)
					&& (((JSONArray) jsonObject.get("results")).getJSONObject(0) != null)) {
				// Reads results[0].geometry.location; lng is assigned before lat, so a missing lat
				// key leaves only lLatitude at 0.
				lp.lLongitude = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lng");
				lp.lLatitude = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lat");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lp;
	}

    /** 从应用的meta-data中读取Google地图API key */
    private static String GetMapKey(Context context)
    {
    	// Stays empty when the application info has no meta-data bundle or the package cannot be
    	// found.
    	String strMapKey = "";
    	try
		{
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(applicationInfo != null)
			{
				if(applicationInfo.metaData != null )
				{
					strMapKey = (String)applicationInfo.metaData.get("com.google.android.maps.v2.API_KEY");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return strMapKey;
    }
}
