/*
 * Hosts a Google Maps MapView inside a ContainerView, manages its markers, tracks the device
 * location and posts map and error events to a native thread. InitMapView must run first: it
 * checks Google Play services, builds the map and sets mbInitial, and UpdateParam, AddMarker,
 * SelectMarker, ResumeMap and PauseMap do nothing until that flag is true. The setters only store
 * values, and UpdateParam later applies them to the map and the camera. Markers are kept in
 * mMarkerList, keyed by the caller's index. Failures are stored in iErrorCode and mStrError for
 * getLastErrorCode and getLastError, and TrackMessage posts them as message 66314. Release tears
 * everything down and detaches from the activity.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;


import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to location, marker, camera and activity-status callbacks, so the one instance is both
 * the map's controller and the receiver of its events.
 */
@SuppressLint("UseSparseArrays")
public class AMMapViewContainer extends ContainerView 
implements LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener, JaltatraActivity.ActivityStatusListener {

	/**
	 * Set from the context passed to InitMapView, which must be a JaltatraActivity or the cast
	 * throws.
	 */
	private JaltatraActivity activity;
	private MapView mMapView; 
	private GoogleMap mMap;
	private AMLocationUtility mLocationUtil;
	
	/**
	 * 0 means no error; -1012 means Play services are unavailable, -1011 comes from
	 * SendMsgAfterException, and 15 and 17 come from GPS status changes.
	 */
	private int iErrorCode = 0;
	/**
	 * True only after InitMapView got a non-null GoogleMap and registered its listeners.
	 */
	private boolean mbInitial = false;
	private String mStrError = "";
	private HashMap<Integer, MapMarkerObject> mMarkerList = new HashMap<Integer, MapMarkerObject>();
	
	/**
	 * The radius is in kilometres, so getDistance returns kilometres.
	 */
	private double EARTH_RADIUS = 6378.137;
	
	// parameters
	private boolean bZoomable;
	private boolean bMoveable;
	private boolean bLocateToCurrent;
	private int iMapType;
	
	private int iMapAccuracy;
	private double dwLongitude;
	private double dwLatitude;
	
	/**
	 * Set by UpdateParam to 15 or 10 and reused by AddMarker and SelectMarker; it stays 0 until
	 * UpdateParam runs.
	 */
	private int iZoomLevel;
	
	/**
	 * Keeps the arguments of one AddMarker call together with the Marker it created, so markers
	 * can be found again by index or by Marker.
	 */
	class MapMarkerObject {
		public String strTitle;
		public String strSubTitle;
		public double dwLatitude;
		public double dwLongitutde; 
		public boolean bLocationToHere;
		public int iColor;
		public Bitmap hBitmap;
		public int iIndex;
		public Marker hMarker;
		
		public MapMarkerObject(String title, String subTitle, double latitude,
				double longitutde, boolean locationToHere, int color, Bitmap bitmap,
				int index, Marker marker) {
			super();
			strTitle = title;
			strSubTitle = subTitle;
			dwLatitude = latitude;
			dwLongitutde = longitutde;
			bLocationToHere = locationToHere;
			iColor = color;
			hBitmap = bitmap;
			iIndex = index;
			hMarker = marker;
		}
	}
	
	public AMMapViewContainer(Context context) {
		super(context);
	}

	public AMMapViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMMapViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFinishTemporaryDetach() {
	}
	
	/**
	 * Returns true only when Play services are available and getMap returned a map. Otherwise it
	 * shows a toast, stores the error and posts message 66314.
	 */
	public boolean InitMapView(Context context) throws GooglePlayServicesNotAvailableException {
		activity = (JaltatraActivity)context;
		int iStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if(iStatus != ConnectionResult.SUCCESS) 
		{
			String strErrorMessage;
			switch(iStatus) {
			case ConnectionResult.SERVICE_MISSING: 
				strErrorMessage = "Google play services is missing!";
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: 
				strErrorMessage = "This function won't run unless you update Google Play services.";
				break;
			case ConnectionResult.SERVICE_DISABLED:
				strErrorMessage = "Google play services is disabled!";
				break;
			case ConnectionResult.SIGN_IN_REQUIRED:
				strErrorMessage = "Google play services - sign in required!";
				break;
			case ConnectionResult.INVALID_ACCOUNT:
				strErrorMessage = "Google play services - invalid account!";
				break;
			case ConnectionResult.RESOLUTION_REQUIRED:
				strErrorMessage = "Google play services - resolution required!";
				break;
			case ConnectionResult.NETWORK_ERROR:
				strErrorMessage = "Google play services can not connect network!";
				break;
			case ConnectionResult.INTERNAL_ERROR:
				strErrorMessage = "Google play services - internal error!";
				break;
			case ConnectionResult.SERVICE_INVALID:
				strErrorMessage = "Google play services is invalid!";
				break;
			case ConnectionResult.LICENSE_CHECK_FAILED:
				strErrorMessage = "Google play services license check failed!";
				break;
			default:
				strErrorMessage = "This function won't work unless you enable Google Play services.";
				break;
			}
			Toast.makeText(activity, strErrorMessage, Toast.LENGTH_SHORT).show();
			mStrError = strErrorMessage;
			// An unavailable status is reported with error code -1012.
			iErrorCode = -1012;
			// send message(connect error)
			TrackMessage(66314, 0, 0);
		} else 
		{
			// The map must be initialised before factory classes such as CameraUpdateFactory are
			// used. The MapView only draws once it gets the onCreate and onResume lifecycle calls
			// forwarded here.
			mMapView = new MapView(context);
			MapsInitializer.initialize(context);
			
			if(mMapView != null) {
				addView(mMapView);
				mMapView.onCreate(null);
				mMapView.onResume();
				mMap = mMapView.getMap();
			}
			mLocationUtil = new AMLocationUtility(context);
			mLocationUtil.setLocationListener(this);
			// getMap can return null when the map is not ready; init then fails.
			if(mMap == null)
				return false;
			mMap.setOnMarkerClickListener(this);
			mMap.setOnMarkerDragListener(this);
			mMap.setOnCameraChangeListener(this);
			mbInitial = true;
			
			// Registered only on success, so a container that failed to initialise gets no
			// onResume or onPause calls from the activity.
			activity.addStatusListener(this);
		}
		return mbInitial;
	}
	
	/**
	 * Reports the same way as the failure path in InitMapView, but with code -1011 and a generic
	 * message.
	 */
	public void SendMsgAfterException() {
		String strErrorMessage = "Unknown issue with Google Play services.";
		Toast.makeText(activity, strErrorMessage, Toast.LENGTH_SHORT).show();
		mStrError = strErrorMessage;
		iErrorCode = -1011;
		TrackMessage(66314, 0, 0);
	}
	
	@SuppressWarnings("deprecation")
	public void hideMapView(boolean bHide) {
		if(mMapView != null) {
			// True hides the map and removes it from this container,
			// false shows it and adds it back.
			mMapView.setVisibility(bHide ? View.INVISIBLE : View.VISIBLE);
			
			// The parent check keeps the view from being added twice, since adding a child that
			// already has a parent throws IllegalStateException.
			if(bHide == false && mMapView.getParent() == null)
				addView(mMapView);
			else if(bHide)
				removeView(mMapView);
		}
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if(mMapView != null)
			mMapView.setLayoutParams(params);
	}
	
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(mMapView != null)
			mMapView.layout(0, 0, r - l, b - t);
        
    }
	
    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
		if(visibility == View.VISIBLE) {
			ResumeMap();
		} else {
			PauseMap();
		}
    }
    
    @Override
    public void setEnabled(boolean bEnabled) {
    	super.setEnabled(bEnabled);
		if(bEnabled) {
			ResumeMap();
		} else {
			PauseMap();
		}
    }
    
	/**
	 * Resuming also needs the container to be visible, but PauseMap does not, so a hidden map can
	 * still be paused.
	 */
	public void ResumeMap() {
		if(mMapView != null && getVisibility() == View.VISIBLE && mbInitial)  {
			mMapView.onResume();
		}
	}
	
	public void PauseMap() {
		if(mMapView != null && mbInitial)  {
			mMapView.onPause();
		}
	}
	
	/**
	 * Markers are removed while the map still exists. Location updates are only stopped if
	 * tracking was requested through bLocateToCurrent.
	 */
	public void DestoryMap() {
		RemoveAllMarker();
		if(mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		
		if(bLocateToCurrent && mLocationUtil != null) {
			mLocationUtil.StopLocation();
			mLocationUtil = null;
		}
	}
	
	@Override
	public void Release() {
		DestoryMap();
		
		if(activity != null){
			activity.removeStatusListener(this);
		}
		
		mMap = null;
		mLocationUtil = null;
		activity = null;
		
		super.Release();
	}
	
	public void setZoomable(boolean bZoom) {
		bZoomable = bZoom;
	}
	
	public void setMoveable(boolean bMove) {
		bMoveable = bMove;
	}
	
	public void setLocateToCurrent(boolean bLocate) {
		bLocateToCurrent = bLocate;
	}
	
	public void setMapAccuracy(int iAccuracy) {
		iMapAccuracy = iAccuracy;
	}
	
	public void setMapType(int iType) {
		iMapType = iType;
	}
	
	public void setPosition(double longitude, double latitude) {
		dwLongitude = longitude;
		dwLatitude = latitude;
	}
	
	/**
	 * Map type 0 and unknown values use a normal map at zoom 15, while 1 (satellite) and 2
	 * (hybrid) use zoom 10. For example, iMapType=2 gives a hybrid map centred on the stored
	 * position at zoom 10. Returns mbInitial, so it is false before InitMapView succeeds.
	 */
	public boolean UpdateParam() {
		if(mbInitial) {
			iZoomLevel = 15;
			if(mMapView != null) {
				UiSettings setting = mMap.getUiSettings();
				setting.setZoomControlsEnabled(bZoomable);
				setting.setScrollGesturesEnabled(bMoveable);
				setting.setZoomGesturesEnabled(bZoomable);
				
				switch(iMapType) {
				case 0: {
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					break;
				}
				case 1: {
					iZoomLevel = 10;
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					break;
				}
				case 2: {
					iZoomLevel = 10;
					mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					break;
				}
				default: {
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					break;
				}
				}
				
				//set position.
				LatLng latlng = new LatLng(dwLatitude, dwLongitude);
				// The stored position defaults to 0,0 when setPosition was never called.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, iZoomLevel));
				
				// When tracking is on, the camera moves to the current location after the stored
				// position, so a known fix wins over setPosition.
				if(bLocateToCurrent && mLocationUtil != null) {
					mLocationUtil.setAccuracy(iMapAccuracy);
					mLocationUtil.IsGpsEnable();
					mLocationUtil.StartLocation();
					AMLocationUtility.LocationPoint location = mLocationUtil.getLocation();
					// 0,0 is what getLocation gives when there is no fix yet; any other value counts.
					if(location.lLatitude != 0 || location.lLongitude != 0)  {
						latlng = new LatLng(location.lLatitude, location.lLongitude);
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, iZoomLevel));
					} else {
						// When the first read has no fix, the location is read again and the
						// camera moves only if that second read has one; otherwise
						// onLocationChanged moves it later.
						mLocationUtil.getLocation();
						location = mLocationUtil.getLocation();
						mLocationUtil.getGpsStatus();
						if(location.lLatitude != 0 || location.lLongitude != 0) {
							latlng = new LatLng(location.lLatitude, location.lLongitude);
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, iZoomLevel));
						}
					}
				}
			}
		}
		return mbInitial;
	}
	
    // degrees to radians
    public double rad(double d)
	{
		// For example, 90 degrees gives π/2, about 1.5708.
		return d * Math.PI / 180.0;
	}     

    /** 
     * get the distance between two spots. 
     * @param dwLatitude1: 
     *            The latitude of spot 1.
     * @param dwLongitude1: 
     *            The long of spot 1. 
     * @param dwLatitude2:
     *            The latitude of spot 2.
     * @param dwLongitude2:
     *            The long of spot 2.
     *            
     * @return double The distance between two spot.(KM)
     */
	public double getDistance(double dwLatitude1, double dwLongitude1, double dwLatitude2, double dwLongitude2) {  
		// Uses the haversine formula on a sphere of EARTH_RADIUS. For example, 0,0 and 1,0 give a
		// = 0.0174533 rad and b = 0, so s = 0.0174533 × 6378.137 ≈ 111.3195 km.
		double radLat1 = rad(dwLatitude1); 
	    double radLat2 = rad(dwLatitude2); 
	    double a = radLat1 - radLat2;
	    double b = rad(dwLongitude1) - rad(dwLongitude2); 
	    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2))); 
	    s = s * EARTH_RADIUS; 
	    // Rounds to four decimal places, for example 1.234567 becomes round(12345.67)/10000 =
	    // 1.2346.
	    s = Math.round(s * 10000) / 10000.0; 
	    return s; 
	}
	
	/**
	 * Both values hold the last failure until onLocationChanged or an AVAILABLE status clears
	 * them.
	 */
	public String getLastError() {
		return mStrError;
	}
	
	public int getLastErrorCode() {
		return iErrorCode;
	}

	/**
	 * The map resumes only when the screen is on and the container is visible; every other case
	 * pauses it.
	 */
	@Override
	public void onScreenStateChanged(int screenState) {
		if(screenState == SCREEN_STATE_ON && getVisibility() == VISIBLE)  {
			if(mMapView != null) {
				mMapView.onResume();
			}
		}else {
			if(mMapView != null) {
				mMapView.onPause();
			}
		}
	}
	
	/*
	 * Function:get the address from the position. 
	 * dwLatitude: Latitude.
	 * dwLongitutde: Longitutde.
	 */
	public String getAddressFromLocation(double dwLatitude, double dwLongitutde) {
		// Geocoder.getFromLocation is a synchronous lookup, so this method blocks its caller until
		// the geocoder answers or fails.
		String strRet = "";
		Geocoder coder = new Geocoder(getContext());
		List<Address> addList = null;
		try{
			addList = coder.getFromLocation(dwLatitude, dwLongitutde, 1); //The last parameter is the maximum number of results
			if(addList != null) {
				Iterator<Address> iter = addList.iterator();
				// Only the best address is asked for and returned; an empty string means no match
				// or a geocoder I/O error.
				while(iter.hasNext()) {
					Address add = iter.next();
					// The result is the Address object's toString text, not a single formatted
					// address line.
					strRet =  add.toString();
					Log.i("JaltatraMobile", add.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strRet;
	}
		
	/**
	 * Blocks on the geocoder like getAddressFromLocation. An I/O failure is only logged, so the
	 * caller gets the same default point as when nothing matched.
	 */
	public AMLocationUtility.LocationPoint getLocatiobnFromAddress(String strAddress)
	{
		// Unset coordinates stay at their defaults, which UpdateParam's 0,0 check treats as no
		// location.
		AMLocationUtility.LocationPoint lp = new AMLocationUtility(getContext()).new LocationPoint();
		// An empty address returns early without asking the geocoder.
		if("".equals(strAddress))
			return lp;
		Geocoder geocoder = new Geocoder(getContext());
		List<Address> locationList = null;

		try{
			locationList = geocoder.getFromLocationName(strAddress, 1);

			if(locationList != null) {
				Iterator<Address> iter = locationList.iterator();
				while(iter.hasNext()) {
					// Only the best match is asked for, so the point is that match.
					Address add = iter.next();
					lp.lLatitude = add.getLatitude();
					lp.lLongitude = add.getLongitude();
					Log.i("JaltatraMobile", lp.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lp;
	}
	
	/*
	 * Function: add a maker. 
	 * 
	 * strTitle: The name of maker.
	 * strSubTitle: The description of maker.
	 * dwLatitude: The latitude of the location.
	 * dwLongitutde: The logitutde of the location.
	 * 
	 * */
	public boolean AddMarker(String strTitle, String strSubTitle,
			double dwLatitude, double dwLongitutde, boolean bLocationToHere,
			int iColor, Bitmap hBitmap, int iIndex) {
		// Returns false before a successful InitMapView, because mMap may still be null then.
		if(mbInitial == false)
			return false;
		LatLng latlng = new LatLng(dwLatitude, dwLongitutde);
		MarkerOptions hMarkOption = new MarkerOptions();
		hMarkOption.position(latlng);
		hMarkOption.title(strTitle);
		hMarkOption.snippet(strSubTitle);
		// A bitmap takes priority over the colour. Colour 1 gives a green pin, 2 gives azure, and
		// any other value gives red.
		if(hBitmap != null) {
			hMarkOption.icon(BitmapDescriptorFactory.fromBitmap(hBitmap));
		} else {
			switch(iColor) {
			case 1:
				hMarkOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
				break;
			case 2:
				hMarkOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
				break;
			default:
				hMarkOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				break;
			}
		}
		
		Marker mark = mMap.addMarker(hMarkOption);
		// This uses the zoom chosen by the last UpdateParam call, or 0 if UpdateParam has not run.
		if(bLocationToHere)
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, iZoomLevel));
		// Keyed by iIndex, so reusing an index replaces the stored entry and its marker on the map.
		MapMarkerObject old = mMarkerList.put(iIndex, new MapMarkerObject(strTitle, strSubTitle, dwLatitude, dwLongitutde, bLocationToHere, iColor, hBitmap, iIndex, mark));
		if(old != null)
			old.hMarker.remove();
		return true;
	}
	
	/**
	 * The marker is found by iIndex alone. Returns false when no entry has that index.
	 */
	public boolean RemoveMarker(double dwLatitude, double dwLongitutde, int iIndex) {
		boolean bRet = false;
		MapMarkerObject obj = mMarkerList.get(iIndex);
		if(obj != null) {
			obj.hMarker.remove();
			mMarkerList.remove(iIndex);
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Markers are removed while the key set is only being read, and the table is cleared
	 * afterwards, so no ConcurrentModificationException occurs. Always returns true.
	 */
	public boolean RemoveAllMarker() {
		Iterator<Integer> iter = mMarkerList.keySet().iterator();
		while(iter.hasNext()) {
			int iIndex = iter.next();
			MapMarkerObject obj = mMarkerList.get(iIndex);
			if(obj.hMarker != null)
				obj.hMarker.remove();
		}
		mMarkerList.clear();
		
		return true;
	}
	
	/**
	 * Centres on the stored marker position rather than the given coordinates and opens that
	 * marker's info window. Returns false if the map is not ready or the index is unknown.
	 */
	public boolean SelectMarker(double dwLatitude, double dwLongitutde, int iIndex) {
		boolean bRet = false;
		if(mbInitial == false)
			return bRet;
		
		MapMarkerObject obj = mMarkerList.get(iIndex);
		if(obj != null) {
			LatLng latlng = new LatLng(obj.dwLatitude, obj.dwLongitutde);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, iZoomLevel));
			obj.hMarker.showInfoWindow();
			bRet = true;
		}
		
		return bRet;
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	/**
	 * Acts as a one-shot fix: updates stop at the first location, and newLatLng moves the camera
	 * without changing the zoom.
	 */
	@Override
	public void onLocationChanged(Location location) {
		iErrorCode = 0;
		mStrError = "";
		if(bLocateToCurrent) {
			if(mLocationUtil != null)
				mLocationUtil.StopLocation();
			LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
			mMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// OUT_OF_SERVICE sets code 15 and TEMPORARILY_UNAVAILABLE sets 17, and both post message
		// 66314. AVAILABLE clears the error, and other statuses leave it unchanged.
		switch(status){
		case LocationProvider.OUT_OF_SERVICE:
		{
			iErrorCode = 15;
			mStrError = "GPS out of service!";
			// send message(cannot get location)
			TrackMessage(66314, 0, 0);
			break;
		}
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
		{
			iErrorCode = 17;
			mStrError = "GPS temporarily unavailable!";
			// send message(cannot get location)
			TrackMessage(66314, 0, 0);
			break;
		}
		// clear the error
		case LocationProvider.AVAILABLE:
		{
			iErrorCode = 0;
			mStrError = "";
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Does nothing unless the parent is a ContainerView and the Tag_ThreadID tag is set. The
	 * parent's hashCode is passed along so the native side can tell which container posted the
	 * message.
	 */
	public void TrackMessage(int iMessage, int wParam, int lParam) {
		ContainerView parent = (ContainerView)getParent();
		if(parent != null) {
			Object obj = getTag(Tag_ThreadID);
			if(obj != null) {
				// The tag under Tag_ThreadID must hold the receiving thread id as a decimal
				// string; any other text makes Long.valueOf throw NumberFormatException.
				long lThreadId = Long.valueOf(String.valueOf(obj));  //get the thread id		
				NDKAppFunction.JavaPostThreadMessage(lThreadId, parent.hashCode(), iMessage, wParam, lParam, 0, 0);
			}
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		Iterator<Integer> iter = mMarkerList.keySet().iterator();
		while(iter.hasNext()) {
			int iIndex = iter.next();
			MapMarkerObject obj = mMarkerList.get(iIndex);
			if(obj.hMarker != null && obj.hMarker.equals(marker))
				TrackMessage(66315, obj.iIndex, 0);
		}
		return false;
	}
	
	@Override
	public void onMarkerDrag(Marker marker) {
		Iterator<Integer> iter = mMarkerList.keySet().iterator();
		while(iter.hasNext()) {
			int iIndex = iter.next();
			MapMarkerObject obj = mMarkerList.get(iIndex);
			if(obj.hMarker != null && obj.hMarker.equals(marker)){}
		}
	}
	
	@Override
	public void onMarkerDragEnd(Marker marker) {
		
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		TrackMessage(66316, 0, 0);
	}

	@Override
	public void onResume() {
		ResumeMap();
		
	}

	@Override
	public void onPause() {
		PauseMap();
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}
}
