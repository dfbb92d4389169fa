/*
 * Wraps Android location services for native code. StartLocation builds a Criteria from the
 * fields, registers the current listener on the best enabled provider and then on every other
 * provider, adds a GPS status listener and, if the compass flag is set, the accelerometer and
 * magnetic sensors. Fixes arrive through onLocationChanged or are pulled by getLocation, and both
 * copy the fix into the public fields. postLocationChangeMessage packs those fields into a
 * nine-value array and sends it to native code with the thread and view ids from
 * setRootWindowInfo. Sensor callbacks only update heading, which goes out with the next message,
 * and StopLocation removes the listeners and clears the started flag.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.jaltatra.mobile.amp.inf.NDKAppFunction;

import java.util.Iterator;
import java.util.List;

/**
 * GPS定位服务包装类
 */
public class AMLocationUtility implements LocationListener, GpsStatus.Listener,
		SensorEventListener {
	/**
	 * Used as a Context for system services, but StartLocation and GpsSetting cast it to Activity,
	 * so those paths need an Activity here or the cast throws ClassCastException.
	 */
	private Context activity;
	private Criteria criteria = new Criteria();
	/**
	 * Set only by a successful StartLocation and cleared by StopLocation; while it is false,
	 * getLocation returns 0,0 and setNeedOrientation does not register sensors.
	 */
	private boolean mBLocationStarted;
	// 当前GPS服务定位的包
	private String mStrProvider;
	// 准确度 0:无要求 1:好 2:中等
	private int mIAccuracy = Criteria.ACCURACY_FINE;
	// 是否要求高度数据
	private boolean mBAltitudeRequire = true;
	// 是否要求方位数据
	private boolean mBBearingRequire = true;
	// 是否允许计费的服务，如GPS等
	private boolean mBCostAllow = true;
	// 能量要求 0:没有要求 1:低 2:中等 3:高
	private int mIPowerRequire = Criteria.POWER_LOW;
	// 错误码
	private int iErrorCode = 0;
	// 错误信息
	private String mStrError = "";

	// 刷新频率：多少毫秒
	private int mIUpdateFre = 1000;
	// 移动距离：多少米
	private int mIDistance = 500;

	// 设置是否需要电子指南针，默认不需要
	private boolean mBStartOrientationSensor = false;

	// 传感器管理器
	private SensorManager mSensorManager;
	// 加速度传感器
	private Sensor mAccelerSensor;
	// 磁感应传感器
	private Sensor mMagneticSensor;

	/**
	 * Receiver given to requestLocationUpdates and removeUpdates; it defaults to this, so a
	 * replacement must be set with setLocationListener before StartLocation for StopLocation to
	 * remove the same object.
	 */
	private LocationListener mLocationListener;

	/**
	 * Both stay false until the first reading of each sensor type arrives, so no heading is
	 * computed from the initial zero arrays.
	 */
	private boolean mbGotAccelerValues;
	private boolean mbGotMagneticValues;

	private float[] accelerometerValues = new float[3];
	private float[] magneticFiledValues = new float[3];
	/**
	 * Scratch buffers: rotate holds the 3x3 matrix from getRotationMatrix, and values receives
	 * azimuth, pitch and roll from getOrientation.
	 */
	private float[] rotate = new float[9];
	private float[] values = new float[3];

	/**
	 * Set to true by every fix that goes through onLocationChanged or getLocation.
	 */
	public boolean mBLocationStatus = false; // 当前定位是否可用

	/**
	 * Latest fix, written by getLocationData (heading by onSensorChanged) and read by
	 * postLocationChangeMessage in a fixed order.
	 */
	public double longitude = 0;
	public double latitude = 0;
	public double altitude = 0;
	public double accuracy = 0; // 精确度
	public double altitude_accuracy = 0; // 垂直方向精确度
	public double heading = 0; // 方向角
	public double speed = 0; // 速度
	public long time = 0; // 定位时间（UTC毫秒）

	/**
	 * Passed unchanged to native code with every GPS message; both ids are 0 until
	 * setRootWindowInfo is called.
	 */
	private long nThreadId = 0;
	// 获得焦点的窗口id
	private int nRootViewId = 0;

	private int mIOutSetAccuracy = 0; // 外部设定的精度，0：无需求，1，高等，2，中

	public AMLocationUtility(Context act) {
		activity = act;
		mBLocationStarted = false;
		mLocationListener = this;
		// The single point object that every getLocation call overwrites and returns.
		this.mLastPoint = new LocationPoint();
	}

	public void setLocationListener(LocationListener ls) {
		mLocationListener = ls;
	}

	public void setRootWindowInfo(long nThread, int nView) {
		this.nRootViewId = nView;
		this.nThreadId = nThread;
	}

	/** 经纬度属性 */
	@SuppressLint("DefaultLocale")
	public class LocationPoint {
		public double lLatitude;
		public double lLongitude; // 经度

		public LocationPoint() {
			lLatitude = 0;
			lLongitude = 0;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public String toString() {
			return String.format("%f,  %f", lLatitude, lLongitude);
		}
	}

	/** 存储上次记录的点 */
	private LocationPoint mLastPoint;

	/** 设置准确度 */
	public void setAccuracy(int iAccuracy) {
		if (mIOutSetAccuracy == 0)
			mIAccuracy = Criteria.ACCURACY_FINE;
		else
			mIAccuracy = Criteria.ACCURACY_FINE;
	}

	/** 设置移动距离 */
	public void setDistance(int iDistance) {
		// Takes effect only at the next StartLocation, where it becomes the minimum distance in
		// metres between updates.
		mIDistance = iDistance;
	}

	/**
	 * 设置是否需要电子指南针
	 * 
	 * @param enable
	 *            是否启动
	 */
	public void setNeedOrientation(boolean enable) {
		mBStartOrientationSensor = enable;
		// While location is running the sensors are registered at once; otherwise StartLocation
		// registers them later. Passing false only clears the flag, and sensors already registered
		// keep running until StopLocation.
		if (enable) {
			if (mBLocationStarted) {
				startOrientation();
			}
		}
	}

	/**
	 * 从Location读取定位数据
	 */
	public void getLocationData(Location location) {
		// Heading is not taken from the Location; it comes only from the compass sensors.
		longitude = location.getLongitude(); // 经度
		latitude = location.getLatitude(); // 纬度
		altitude = location.getAltitude(); // 海拔
		accuracy = location.getAccuracy(); // 精确度
		// getVerticalAccuracyMeters exists only from API 26 (O), so older devices report 0.
		altitude_accuracy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? location
				.getVerticalAccuracyMeters() : 0; // 垂直方向精确度
		speed = location.getSpeed(); // 速度
		time = location.getTime(); // 定位时间
	}

	/** 判断LocationServer是否开启 */
	public static boolean isLocationEnable(Activity act) {
		boolean bRet = false;
		if (act != null) {
			LocationManager locMng = (LocationManager) act
					.getSystemService(Context.LOCATION_SERVICE);
			// Counts only enabled providers, so this is false when location services are off.
			List<String> providers = locMng.getProviders(true);
			if (providers.size() > 0)
				bRet = true;
		}
		return bRet;
	}

	/** 判断GPSProvider是否已经开启*/
	public static boolean IsGpsEnable(Activity act) {
		if (act == null) {
			return false;
		}
		LocationManager mgr = (LocationManager) act
				.getSystemService(Context.LOCATION_SERVICE);
		return mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 判断GPSProvider是否已经开启 ，不成功进行验GPS设定*/
	public boolean IsGpsEnable() {
		if (activity == null)
			return false;
		LocationManager mgr = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		// When GPS is off this opens the settings screen and returns true if it could be launched,
		// so true does not mean GPS is now on.
		boolean bRet = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (bRet)
			return bRet;
		else
			bRet = GpsSetting();
		return bRet;
	}

	/** 进入系统GPS设定页面 */
	public boolean GpsSetting() {
		if (activity != null) {
			// Launched with request code 0.
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			((Activity) activity).startActivityForResult(intent, 0);
			return true;
		} else
			return false;
	}

	/** 启动定位过程 */
	public boolean StartLocation() {
		if (activity == null)
			return false;
		// Fails fast with a toast so no sensors or listeners are registered on a device without
		// enabled location providers.
		if (!isLocationEnable((Activity) activity)) {
			Toast.makeText(activity, "Please open location services!",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		LocationManager locMng = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		if (locMng == null)
			return false;
		// Ask the GPS provider to refresh its assistance data and time before updates are
		// requested; how a device responds to these commands depends on its GPS driver.
		locMng.sendExtraCommand(LocationManager.GPS_PROVIDER,
				"force_xtra_injection", null);
		locMng.sendExtraCommand(LocationManager.GPS_PROVIDER,
				"force_time_injection", null);
		// 设置位置服务要求
		criteria.setAccuracy(mIAccuracy);
		// getLocation reuses this same criteria object to re-pick the best provider, so these
		// settings also steer later polls.
		criteria.setAltitudeRequired(mBAltitudeRequire);
		criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setBearingRequired(mBBearingRequire);
		criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setCostAllowed(mBCostAllow);
		criteria.setPowerRequirement(mIPowerRequire);
		criteria.setSpeedRequired(true);
		criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);

		// 定位最优的服务
		mStrProvider = locMng.getBestProvider(criteria, true);
		// Only enabled providers are considered; null means none matches, and the method returns
		// before any listener or sensor is registered.
		if (mStrProvider == null)
			return false;
		locMng.requestLocationUpdates(mStrProvider, mIUpdateFre, mIDistance,
				mLocationListener, null);

		// getAllProviders also lists disabled providers, and each one except the chosen provider
		// is registered with the same listener, interval and distance, so fixes may come from
		// several sources.
		List<String> providers = locMng.getAllProviders();
		for (int i = 0; i < providers.size(); i++) {
			String strProvider = providers.get(i);
			if (strProvider.compareTo(mStrProvider) != 0) {
				locMng.requestLocationUpdates(strProvider, mIUpdateFre,
						mIDistance, mLocationListener, null);
			}
		}

		// Runs after the provider checks, so the compass sensors are registered only when this
		// method returns true.
		startOrientation();
		// Lets onGpsStatusChanged receive satellite events until StopLocation removes it.
		locMng.addGpsStatusListener(this);
		mBLocationStarted = true;
		return true;
	}

	/**
	 * 启动电子指南针
	 */
	public void startOrientation() {
		// Does nothing unless setNeedOrientation(true) was called first.
		if (mBStartOrientationSensor) {
			// 获得传感器管理器
			mSensorManager = (SensorManager) activity
					.getSystemService(Context.SENSOR_SERVICE);
			// 获得加速度感应器
			mAccelerSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// 获得磁感应感应器
			mMagneticSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			// A device lacking either sensor gets no registration, so heading stays at its last
			// value, 0 by default.
			if (mAccelerSensor != null && mMagneticSensor != null) {
				// 注册监听器
				// 第一个参数是监听器，第二个是感应器，第三个是延迟时间
				mSensorManager.registerListener(this, mAccelerSensor,
						SensorManager.SENSOR_DELAY_UI);
				mSensorManager.registerListener(this, mMagneticSensor,
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	/** 停止定位服务*/
	public void StopLocation() {
		if (activity != null) {
			LocationManager locMng = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
			// Removes whatever mLocationListener holds now, which must be the object StartLocation
			// registered.
			locMng.removeUpdates(mLocationListener);
			locMng.removeGpsStatusListener(this);
			// Sensors are unregistered whenever they were started, even if the compass was turned
			// off since.
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this, mAccelerSensor);
				mSensorManager.unregisterListener(this, mMagneticSensor);
			}
			mBLocationStarted = false;
		}
	}

	/**
	 * 获取当前的位置信息
	 * 
	 * @return
	 */
	public LocationPoint getLocation() {
		// Before StartLocation or after StopLocation, the same shared point is reset to 0,0 and
		// returned; callers get the shared object, not a copy.
		if (!mBLocationStarted) {
			mLastPoint.lLatitude = 0;
			mLastPoint.lLongitude = 0;
		} else {
			LocationManager locMng = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
			// 定位最优的服务
			String strProvider = locMng.getBestProvider(criteria, true);
			// With no provider enabled there is no fix.
			Location location = strProvider == null ? null : locMng.getLastKnownLocation(strProvider);
			// Keeps mStrProvider in step with the provider just polled; a null result leaves the
			// old name.
			if (strProvider != null && strProvider.compareTo(mStrProvider) != 0)
				mStrProvider = strProvider; // update provider name
			if (location != null) {
				mLastPoint.lLatitude = location.getLatitude();
				mLastPoint.lLongitude = location.getLongitude();
				iErrorCode = 0;
				mStrError = "";
				mBLocationStatus = true;

				getLocationData(location);

				// post callback message
				if (mBStartOrientationSensor) {
					// A polled fix is sent to native code only when the compass is enabled,
					// whereas onLocationChanged always sends.
					postLocationChangeMessage(1);
				}
			} else {
				// A running session with no cached fix returns 0,0 but leaves the public fields
				// and error state from the previous fix.
				mLastPoint.lLatitude = 0;
				mLastPoint.lLongitude = 0;
			}
		}
		return mLastPoint;
	}

	/**
	 * 获取GPS服务状态
	 * 
	 * @return
	 */
	public int getGpsStatus() {
		int count = 0;
		LocationManager locMng = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);

		// 获取locationManager同线获取到的实例返回的GpsStatus对象
		GpsStatus gpsstatus = locMng.getGpsStatus(null);
		// The count is capped at this maximum; for example, 14 listed satellites with a maximum of
		// 12 returns 12.
		int iMaxSatellites = gpsstatus.getMaxSatellites();
		Iterator<GpsSatellite> iters = gpsstatus.getSatellites().iterator();
		// Counting stops after iMaxSatellites items, which bounds the loop even for a long
		// satellite list.
		while (iters.hasNext() && count < iMaxSatellites) {
			iters.next();
			count++;
		}
		return count;
	}

	public String getLastError() {
		return mStrError;
	}

	public int getLastErrorCode() {
		return iErrorCode;
	}

	// 以下开始响应刷新事件
	/** 处理位置信息改变事件。 */
	@Override
	public void onLocationChanged(Location location) {
		// Clears any error left by onStatusChanged before the fix is stored and sent with flag 1.
		iErrorCode = 0;
		mStrError = "";
		mBLocationStatus = true;

		getLocationData(location);

		// post callback message
		postLocationChangeMessage(1);
	}

	/** 处理服务状态变换事件。 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("JaltatraMobile", "Location onStatusChanged->" + String.valueOf(status));
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			// The posted message repeats the last stored fix with flag 0 and carries no error
			// code, so native code reads 15 or 17 through getLastErrorCode.
			iErrorCode = 15;
			mStrError = "GPS out of service!";

			postLocationChangeMessage(0);
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			iErrorCode = 17;
			mStrError = "GPS temporarily unavailable!";

			postLocationChangeMessage(0);
			break;
		// Clears the error but posts nothing; the next fix posts again.
		case LocationProvider.AVAILABLE:
			iErrorCode = 0;
			mStrError = "";
			break;
		}
	}

	/** 处理服务启动事件。 */
	@Override
	public void onProviderEnabled(String str) {
		Log.i("JaltatraMobile", "Location onProviderEnabled->" + str);
	}

	/** 处理服务停止事件。 */
	@Override
	public void onProviderDisabled(String str) {
		Log.i("JaltatraMobile", "Location onProviderDisabled->" + str);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		GpsStatus gpsstatus;
		int iMaxSatellites;
		int count;
		LocationManager locMng;
		switch (event) {
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			count = 0;
			locMng = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);

			// 获取locationManager同线获取到的实例返回的GpsStatus对象
			gpsstatus = locMng.getGpsStatus(null);
			iMaxSatellites = gpsstatus.getMaxSatellites();
			Iterator<GpsSatellite> iters = gpsstatus.getSatellites().iterator();
			while (iters.hasNext() && count < iMaxSatellites) {
				iters.next();
				count++;
			}
			break;
		}
	}

	/** 处理方向传感器 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mbGotAccelerValues = true;
			// Keeps a reference to the event's own array rather than a copy.
			accelerometerValues = event.values;
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mbGotMagneticValues = true;
			magneticFiledValues = event.values;
		}
		if (mbGotAccelerValues && mbGotMagneticValues) {
			SensorManager.getRotationMatrix(rotate, null, accelerometerValues,
					magneticFiledValues);
			// values[0] is the azimuth in radians from -π to π; for example, -π/2 gives -90 + 360
			// = 270 and 270 % 360 = 270, while π/2 gives 450 % 360 = 90.
			SensorManager.getOrientation(rotate, values);
			// 方位角由弧度换算为0~360度
			heading = (Math.toDegrees(values[0]) + 360) % 360;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/** 向设定的 Handle传送 LocationChange 消息 */
	private void postLocationChangeMessage(int isGotNewLocation) {
		// Fixed layout of nine doubles: longitude, latitude, altitude, accuracy, vertical
		// accuracy, heading, speed, time, and then 1 for a new fix or 0 for a status error. The
		// pre-increment starting at -1 fills indices 0 to 8.
		double[] data = new double[9];
		int i = -1;
		data[++i] = longitude;
		data[++i] = latitude;
		data[++i] = altitude;
		data[++i] = accuracy;
		data[++i] = altitude_accuracy;
		data[++i] = heading;
		data[++i] = speed;
		// The long UTC milliseconds widen to double, which is exact up to 2^53, far above current
		// epoch values.
		data[++i] = time;
		data[++i] = isGotNewLocation;

		// Sends the thread and view ids from setRootWindowInfo and this instance's hashCode along
		// with the array.
		NDKAppFunction.JavaPostGpsMessage(nThreadId, nRootViewId, hashCode(),
				data);
	}

	/**
	 * 位置变化监听接口
	 */
	public interface onLocationListener {
		public void onLocationChanged(Location location,
				LocationPoint point);

		public void onProviderEnabled(String provider);

		public void onProviderDisabled(String provider);

		public void onStatusChanged(String provider, int status);
	}
}
