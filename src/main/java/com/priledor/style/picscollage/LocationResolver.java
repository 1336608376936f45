/*
 * Finds the device's position and turns it into place names, then reports both through a two-stage
 * callback. start2 chooses a path. The device path reads a fix from LocationTracker and falls back
 * to cached or default locations. The IP path gathers nearby cell records into JSON and posts them
 * to a configured server on a worker thread, then decrypts and parses the reply. Either path
 * stores the point in location and then calls reverseGeocode, which runs on another worker thread
 * and fills the city, state and country fields. Every callback is posted back through the Handler
 * created in start2, so start2 must run on a Looper thread before anything else.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationResolver {
	private static int[] gsmNetworkTypes = {
		TelephonyManager.NETWORK_TYPE_GPRS,
		TelephonyManager.NETWORK_TYPE_EDGE,
		TelephonyManager.NETWORK_TYPE_HSDPA,
		TelephonyManager.NETWORK_TYPE_UMTS
	};
	@SuppressLint("InlinedApi")
	private static int[] cdmaNetworkTypes = {
		TelephonyManager.NETWORK_TYPE_CDMA,
		TelephonyManager.NETWORK_TYPE_1xRTT,
		TelephonyManager.NETWORK_TYPE_EVDO_0,
		TelephonyManager.NETWORK_TYPE_EVDO_A,
		TelephonyManager.NETWORK_TYPE_LTE
	};
	
	public static enum RequestType {
		NO_VALUE (-1),
		IP (0),
		DEVICE (1);
		
		private int code;
		
		/**
		 * Maps request text to codes, with the empty string standing for NO_VALUE.
		 */
		private static HashMap<String, Integer> CODES = new HashMap<>();
		
		static {
			CODES.put("", NO_VALUE.code);
			CODES.put("ip", IP.code);
			CODES.put("device", DEVICE.code);
		}
		
		RequestType(int code) {
			this.code = code;
		}
	}
	
	public static enum ResultSource {
		NO_VALUE (-1),
		IP (0),
		CELL (1);
		
		private int code;
		
		private static HashMap<String, Integer> CODES = new HashMap<>();
		
		static {
			CODES.put("", NO_VALUE.code);
			CODES.put("ip", IP.code);
			CODES.put("cell", CELL.code);
		}
		
		ResultSource(int code) {
			this.code = code;
		}
		
		/**
		 * Text that is null or empty gives NO_VALUE, and "cell" gives CELL. Both "ip" and any
		 * unknown text, such as "wifi", give IP, because a missing map entry returns IP before the
		 * switch.
		 */
		public static ResultSource fromString(String text) {
			if (TextUtils.isEmpty(text)) {
				return NO_VALUE;
			} else {
				Integer code = CODES.get(text);
				if (code == null) {
					return IP;
				}
				switch (code) {
				case -1 : return NO_VALUE;
				case 0: return IP;
				case 1: return CELL;
				default : return IP;
				}
			}
		}
	}
	
	public static enum LocationSource {
		NO_VALUE (-1),
		GPS (0),
		LAST_KNOW (1),
		LAST_APP (2),
		DEFAULT (3);
		
		private int code;
		
		LocationSource(int code) {
			this.code = code;
		}
	}
	
	/**
	 * onLocationResult always fires before onAddressResult. When no location can be found, both
	 * fire with false, one right after the other.
	 */
	public interface LocationCallback {
		void onLocationResult(boolean success, LocationResolver resolver);
		void onAddressResult(boolean success, LocationResolver resolver);
	}
	
	private static final String TAG = LocationCallback.class.getSimpleName();
	
	private LocationSource locationSource;
	/**
	 * Set from the IP server's "source" field. It is overwritten in the worker's finally block,
	 * even with NO_VALUE when the request fails.
	 */
	private ResultSource resultSource = ResultSource.NO_VALUE;;
	
	/**
	 * When non-null, this is the last resort on both the IP path and the device fallback path.
	 */
	private Location defaultLocation;
	/**
	 * Written from worker threads (IP path) and from the Handler's thread, and read by
	 * reverseGeocode. On IP failure it is briefly set to null before the fallback runs.
	 */
	public Location location;
	/**
	 * Cleared at the start of every reverseGeocode and set to the city-centre point from
	 * findCityCenter once a geocode succeeds.
	 */
	private Location geocodedLocation;
	
	private String city;
	private String sublocality;
	private String neighborhood;
	private String state;
	private String countryName;
	private String countryCode;
	/**
	 * Raw offset of the default time zone in seconds, with daylight saving excluded. For example,
	 * UTC+2 gives 7200000 / 1000 = 7200.
	 */
	private int timeZoneOffset;
	
	/**
	 * Stage selectors for notifyCallback. locationStage routes to onLocationResult, and any other
	 * value routes to onAddressResult.
	 */
	private static final int locationStage = 0;
	private static final int addressStage = 1;
	/**
	 * Created in start2 on the caller's thread, so worker threads post their results back to that
	 * thread.
	 */
	private Handler handler = null;
	private Context context;
	
	private LocationTracker gpsLocator;
	
	private LocationCallback callback;

	/**
	 * A negative value leaves LocationTracker's own timeout in place. Zero or more overrides
	 * timeoutMillis before updates are requested.
	 */
	private int gpsTimeout = -1;
	
	/**
	 * Synchronized with stop(), so once stop() clears the callback, no later result reaches the
	 * listener, even one posted from a worker thread.
	 */
	private synchronized void notifyCallback(boolean success, int stage) {
		if (callback == null) {
			return;
		}
		
		if (stage == locationStage) {
			callback.onLocationResult(success, this);
		} else {
			callback.onAddressResult(success, this);
		}
	}

	public LocationResolver(Context context) {
		this.context = context;
	}
	
	public String getCity() {
		return city == null ? "" : city;
	}

	public String getCountryName() {
		return countryName == null ? "" : countryName;
	}

	public String getCountryCode() {
		return countryCode == null ? "" : countryCode;
	}

	/**
	 * Type 2 reads the CellInfo list, which needs API 17 or later, and returns null on older
	 * devices. Any other type combines the serving cell and neighbours from CellLocation through
	 * the GSM and CDMA helpers. At most one of those two helpers returns records, since each one
	 * checks the runtime class of getCellLocation.
	 */
	private List<CellRecord> getCellInfoList(int type) {
		List<CellRecord> cellsResult = new ArrayList<>();
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		int networkType = tel.getNetworkType();
		Logger.info(TAG, "NetworkType = " + String.valueOf(networkType));
		
		if (type == 2) { // try to get records by CellInfo/CellIdentity
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				List<CellInfo> cellList = tel.getAllCellInfo();
				if (cellList == null)
					return cellsResult;

				Logger.info(TAG, "all cells count: " + String.valueOf(cellList.size()));
				for (int i = 0; i < cellList.size(); i++) {
					int mcc = -1;
					int mnc = -1;
					int lac = -1;
					int cid = -1;
					String typeString = "";
					CellInfo cInfo = cellList.get(i);

					if (cInfo instanceof CellInfoGsm) {
						mcc = ((CellInfoGsm) cInfo).getCellIdentity().getMcc();
						mnc = ((CellInfoGsm) cInfo).getCellIdentity().getMnc();
						lac = ((CellInfoGsm) cInfo).getCellIdentity().getLac();
						cid = ((CellInfoGsm) cInfo).getCellIdentity().getCid();
						typeString = "gsm";
					} else if (cInfo instanceof CellInfoLte) {
						mcc = ((CellInfoLte) cInfo).getCellIdentity().getMcc();
						mnc = ((CellInfoLte) cInfo).getCellIdentity().getMnc();
						lac = ((CellInfoLte) cInfo).getCellIdentity().getTac();
						cid = ((CellInfoLte) cInfo).getCellIdentity().getCi();
						typeString = "lte";
					} else if (cInfo instanceof CellInfoCdma) {
						CellInfoCdma info = (CellInfoCdma) cInfo;
						// CDMA identities carry no MCC, so it is parsed from the first three
						// digits of the operator string. A parse failure leaves -1, which
						// getCellJsonArray later leaves out.
						if (tel.getNetworkOperator().length() >= 3) {
							try {
								mcc = Integer.parseInt(tel.getNetworkOperator().substring(0, 3));
							} catch (Exception e) {
								mcc = -1;
								Analytics3.logEventWithPairs("HSLocationException", "type", "getCellIDInfoList2", "msg", "getCellIDInfoList2-" + tel.getNetworkOperator());
							}
						}
						// The system, network and base station ids fill the mnc, lac and cid
						// slots, so CDMA cells share the same record shape.
						mnc = info.getCellIdentity().getSystemId();
						lac = info.getCellIdentity().getNetworkId();
						cid = info.getCellIdentity().getBasestationId();
						typeString = "cdma";
					} else if (cInfo instanceof CellInfoWcdma) {
						mcc = ((CellInfoWcdma) cInfo).getCellIdentity().getMcc();
						mnc = ((CellInfoWcdma) cInfo).getCellIdentity().getMnc();
						lac = ((CellInfoWcdma) cInfo).getCellIdentity().getLac();
						cid = ((CellInfoWcdma) cInfo).getCellIdentity().getCid();
						typeString = "wcdma";
					}
					// Cell types not matched above are still added, with -1 fields and an empty
					// radio, which become an empty JSON object later.
					cellsResult.add(new CellRecord(mcc, mnc, lac, cid, typeString));
				}

				return cellsResult;
			} else {
				return null;
			}
		} else { // try to get records by CellLocation/NeighboringCellInfo
			// The gsm and cdma helpers return null when the current cell location is not of their
			// type, hence the null checks.
			List<CellRecord> gsmCells = getGsmCells(tel, networkType);
			List<CellRecord> cdmaCells = getCdmaCells(tel, networkType);

			if (gsmCells != null) {
				cellsResult.addAll(gsmCells);
			}

			if (cdmaCells != null) {
				cellsResult.addAll(cdmaCells);
			}
			return cellsResult;
		}
	}

	/**
	 * Builds the serving-cell record, then one record per neighbouring cell. Each neighbour reuses
	 * the serving cell's mcc, mnc, lac and radio label, and only the cid changes. Returns null
	 * when the cell location is missing or not GSM.
	 */
	private List<CellRecord> getGsmCells(TelephonyManager tel, int networkType) {
		List<CellRecord> cellsResult = new ArrayList<>();

		CellLocation cellLoc = tel.getCellLocation();
		if (!(cellLoc instanceof GsmCellLocation)) {
			return null;
		}

		GsmCellLocation gsmCellLoc = (GsmCellLocation) tel.getCellLocation();
		if (gsmCellLoc == null) {
			Logger.info(TAG, "GsmCellLocation is null");
			return null;
		}

		int lac = gsmCellLoc.getLac();
		int mcc = -1;
		int mnc = -1;
		// The operator string packs MCC and MNC together. For example, "310260" gives mcc 310 from
		// substring(0,3) and mnc 26 from substring(3,5). Only two MNC digits are read.
		if (tel.getNetworkOperator().length() >= 3) {
			try {
				mcc = Integer.parseInt(tel.getNetworkOperator().substring(0, 3));
			} catch (Exception e) {
				Analytics3.logEventWithPairs("HSLocationException", "type", "getGsmCellList1", "msg", "getGsmCellList1-" + tel.getNetworkOperator());
			}
		}
		if (tel.getNetworkOperator().length() >= 5) {
			try {
				mnc = Integer.parseInt(tel.getNetworkOperator().substring(3, 5));
			} catch (Exception e) {
				Analytics3.logEventWithPairs("HSLocationException", "type", "getGsmCellList2", "msg", "getGsmCellList2-" + tel.getNetworkOperator());
			}
		}
		int cid = gsmCellLoc.getCid();
		String typeString = "gsm";
		// The network type only relabels the record. The LAC and CID still come from
		// GsmCellLocation.
		if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
			typeString = "lte";
		}
		if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) {
			typeString = "umts";
		}

		cellsResult.add(new CellRecord(mcc, mnc, lac, cid, typeString));

		List<NeighboringCellInfo> cells = tel.getNeighboringCellInfo();
		if (cells == null) {
			return cellsResult;
		}
		
		Logger.info(TAG, "gsm neighbor cells count: " + String.valueOf(cells.size()));
		for (int i = 0; i < cells.size(); i++) {
			cid = cells.get(i).getCid();
			cellsResult.add(new CellRecord(mcc, mnc, lac, cid, typeString));
		}

		return cellsResult;
	}
	
	/**
	 * Mirrors getGsmCells for CDMA. The network id goes in the lac slot and the base station id in
	 * the cid slot, and neighbours reuse everything except that id.
	 */
	private List<CellRecord> getCdmaCells(TelephonyManager tel, int networkType) {
		List<CellRecord> cellsResult = new ArrayList<>();

		CellLocation cellLoc1 = tel.getCellLocation();
		if (!(cellLoc1 instanceof CdmaCellLocation)) {
			return null;
		}

		CdmaCellLocation cellLoc = (CdmaCellLocation) tel.getCellLocation();
		if (cellLoc == null) {
			Logger.info(TAG, "CdmaCellLocation is null");
			return null;
		}

		int lac = cellLoc.getNetworkId();
		int mcc = -1;
		if (tel.getNetworkOperator().length() >= 3) {
			try {
				mcc = Integer.parseInt(tel.getNetworkOperator().substring(0, 3));
			} catch (Exception e) {
				Analytics3.logEventWithPairs("HSLocationException", "type", "getCdmaCellList1", "msg", "getCdmaCellList1-" + tel.getNetworkOperator());
			}
		}
		// The mnc starts at 0 here, unlike the -1 used elsewhere, so a failed parse still sends an
		// "mnc" of 0.
		int mnc = 0;
		try {
			mnc = Integer.parseInt(String.valueOf(cellLoc.getSystemId()));
		} catch (Exception e) {
			Analytics3.logEventWithPairs("HSLocationException", "type", "getCdmaCellList2", "msg", "getCdmaCellList2-" + cellLoc.getSystemId());
		}
		int bsid = cellLoc.getBaseStationId();
		String typeString = "cdma";

		if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
			typeString = "lte";
		}
		
		cellsResult.add(new CellRecord(mcc, mnc, lac, bsid, typeString));

		List<NeighboringCellInfo> cells = tel.getNeighboringCellInfo();
		if (cells == null) {
			return cellsResult;
		}
		
		Logger.info(TAG, "cdma neighbor cells count: " + String.valueOf(cells.size()));
		for (int i = 0; i < cells.size(); i++) {
			bsid = cells.get(i).getCid();
			cellsResult.add(new CellRecord(mcc, mnc, lac, bsid, typeString));
		}

		return cellsResult;
	}
	
	/**
	 * Entry point. It must be called on a thread with a Looper, because it creates the Handler
	 * that every later callback is posted through. DEVICE without either location permission
	 * reports failure for both stages at once. Any other type, NO_VALUE included, takes the IP
	 * path.
	 */
	public final void start2(final RequestType type, LocationCallback callback) {
		handler = new Handler();
		this.callback = callback;

		timeZoneOffset = (TimeZone.getDefault().getRawOffset()) / 1000;
		if (type == RequestType.DEVICE) {
			// Either permission is enough, because hasLocationPermission returns true on the first
			// one granted.
			if (hasLocationPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				this.requestDeviceLocation();
			} else {
				notifyCallback(false, locationStage);
				notifyCallback(false, addressStage);
			}
		} else {
			this.requestIpLocation();
			Logger.info(TAG, "start getting IP/Cell/Wifi location.");
		}
	}
	
	/**
	 * Does nothing while a tracker is already active, so repeated calls do not register a second
	 * listener.
	 */
	private void requestDeviceLocation() {
		if (gpsLocator != null) {
			return;
		}

		LocationManager locMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean useNetwork = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean useGps = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// With both providers disabled, the fallback is posted rather than run directly, so its
		// callbacks arrive after start2 has returned.
		if(!useGps && !useNetwork) {
		    new Handler().post(new Runnable() {
		        @Override
		        public void run() {
		            resolveFallbackLocation();
		        }
		    });
		    return;
		}
		
		gpsLocator = new LocationTracker(context);
		if (gpsTimeout >= 0) {
			gpsLocator.timeoutMillis = gpsTimeout;
		}
		// On an error or a null fix, the tracker is stopped and released before the fallback runs.
		// This lets a later requestDeviceLocation call create a new tracker.
		gpsLocator.requestUpdates(new LocationListenerCallback() {
			@Override
			public void onError() {
				Logger.info(TAG, "Get Device Location Failed.");
				gpsLocator.stopUpdates();
				gpsLocator = null;
				resolveFallbackLocation();
			}
			
			@Override
			public void onLocationReceived(Location newLocation) {
				if (newLocation == null) {
					gpsLocator.stopUpdates();
					gpsLocator = null;
					resolveFallbackLocation();
					return;
				}
				
				gpsLocator.stopUpdates();
				
				Logger.info(TAG, "Get Device Location Succeeds, start reversing.");
				
				gpsLocator = null;
				location = newLocation;
				locationSource = LocationSource.GPS;
				
				// Listeners get the location before the geocode starts. The fix is then stored in
				// settings so resolveFallbackLocation can reuse it as LAST_APP when a later
				// request fails.
				notifyCallback(true, locationStage);
				reverseGeocode(location);

				LocationResolver.saveLastAppLocation(location);
			}
		});
	}
	
	/**
	 * Prefers the CellInfo records and falls back to the CellLocation records when that list is
	 * null or empty. Returns null when neither source yields any cell.
	 */
	private JSONArray getCellJsonArray() {
		List<CellRecord> cells = getCellInfoList(2);
		if(cells == null || cells.isEmpty()) {
			cells = getCellInfoList(1);
		}
		if(cells != null && !cells.isEmpty()) {
			JSONArray cellArray = new JSONArray();
			if (cells != null) {
				for (int k = 0; k < cells.size(); k++) {
					JSONObject cellJson = new JSONObject();
					try {
						CellRecord cellInfo = cells.get(k);
						if (cellInfo != null) {
							Logger.info(TAG, cellInfo.toString());
							
							if(!TextUtils.isEmpty(cellInfo.radio))
								cellJson.put("radio", cellInfo.radio);
							// Unknown values are left out: the -1 defaults and Integer.MAX_VALUE,
							// which the platform reports for unavailable identity fields.
							if(cellInfo.mcc >= 0 && cellInfo.mcc < Integer.MAX_VALUE)
								cellJson.put("mcc", cellInfo.mcc);
							if(cellInfo.mnc >= 0 && cellInfo.mnc < Integer.MAX_VALUE)
								cellJson.put("mnc", cellInfo.mnc);
							if(cellInfo.lac >= 0 && cellInfo.lac < Integer.MAX_VALUE)
								cellJson.put("lac", cellInfo.lac);
							if(cellInfo.cid >= 0 && cellInfo.cid < Integer.MAX_VALUE)
								cellJson.put("cid", cellInfo.cid);
						}
						// An object is appended even when its record is null or every field was
						// filtered out, so the array length always equals the cell count.
						cellArray.put(cellJson);
					} catch (JSONException ex) {
					}
				}
			}
			return cellArray;
		}else {
			return null;
		}
	}
	
	/**
	 * Runs the network call and decryption off the caller's thread. Whatever happens, the finally
	 * block posts exactly one outcome back through the handler.
	 */
	private void requestIpLocation() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Location ipLocation = null;
				ResultSource ipLocationSource = ResultSource.NO_VALUE;
				boolean ipSuccess = false;
				JSONArray subCellInfoList = null;
				try {
					// A failure while gathering cells is logged and leaves the list null, so the
					// request is still sent, just without a body.
					subCellInfoList = getCellJsonArray();
				} catch(Exception e) {
					Analytics3.logEventWithPairs("HSLocationException", "type", "CellInfoArrayError", "msg", "CellInfoArrayError-" + e);
				}
				
				try {
					String ipLocationServerUrl = ipLocationServerUrl();
					Logger.debug("ipLocationServerURL= " + ipLocationServerUrl);
					ConnectionResults results = new ConnectionResults(ipLocationServerUrl, HttpRequest.Method.POST);
					// The body is a form field holding JSON, for example
					// data={"cell":[{"radio":"gsm","mcc":310,...}]}. With no cells, the POST is
					// sent with no body.
					if (subCellInfoList != null && subCellInfoList.length() > 0) {
						JSONObject requestJson = new JSONObject();
						requestJson.put("cell", subCellInfoList);
						Logger.info(TAG, "get request data: " + requestJson.toString());
						results.setPostBody("data=" + requestJson.toString());
					} 
			        results.connect();
					// These early returns still run the finally block, which reports failure or
					// falls back to defaultLocation.
					if (!results.isSucceeded()) {
						Logger.info(TAG, "Non-200 response code: " + results.responseCode + results.getErrorInfo().toString());
						return;
					}
	
					String encryptedString = results.getBodyString();
					Logger.info(TAG, "encryptedString = " + String.valueOf(encryptedString));
					// The reply body is Base64 text that decrypts to JSON. If the key is not 16
					// characters, decrypt returns null and new JSONObject throws, so the catch and
					// finally handle it as a failure.
					String decryptedString = decrypt(encryptedString, RemoteConfigKeys.getIpLocationKey());
					Logger.debug(TAG, "decryptedString = " + String.valueOf(decryptedString));
					
					JSONObject resultJson = new JSONObject(decryptedString);
					JSONObject statusJson = resultJson.getJSONObject("result");
					// The server's own status inside the decrypted JSON must also be 200. An HTTP
					// 200 alone is not enough.
					if (statusJson.getInt("statusCode") != HttpURLConnection.HTTP_OK) {
						return;
					}
					
					JSONObject dataJson = resultJson.getJSONObject("data");
					ipLocation = new Location("IP_Location");
					ipLocation.setLatitude(dataJson.getDouble("latitude"));
					ipLocation.setLongitude(dataJson.getDouble("longitude"));
					ipLocationSource = ResultSource.fromString(dataJson.optString("source"));
					ipSuccess = true;
				} catch (Exception e) {
					Analytics3.logEventWithPairs("HSLocationException", "type", "ConnectionError", "msg", "ConnectionError-" + e);
					e.printStackTrace();
				} finally {
					// Runs on the worker thread and overwrites location and resultSource with null
					// and NO_VALUE when the request failed.
					location = ipLocation;
					resultSource = ipLocationSource;
					final boolean success = ipSuccess;

					// Success starts reverse geocoding. Otherwise a non-null defaultLocation is
					// reported as a success, and failing that, both stages report failure.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (success) {
								notifyCallback(true, locationStage);
								reverseGeocode(location);
							} else if (defaultLocation != null) {
								location = defaultLocation;
								locationSource = LocationSource.DEFAULT;
								notifyCallback(true, locationStage);
								reverseGeocode(defaultLocation);
							} else {
								notifyCallback(false, locationStage);
								notifyCallback(false, addressStage);
							}
						}
					});
				}
			}
		}).start();;
	}
	
	/**
	 * Compares each element as a string by exact match. A null array or key returns false instead
	 * of throwing.
	 */
	private static boolean arrayContains(JSONArray array, String key) throws JSONException {
		if (array == null || key == null) {
			return false;
		} else {
			for (int i = 0; i < array.length(); i++) {
				if (array.getString(i).equals(key)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * For each result, only the first component whose types contain fieldName is counted, and its
	 * long_name is tallied. Returns the name with the highest count, or "" when no component
	 * matches. Ties go to whichever name the HashMap iterates first, because the comparison is
	 * strictly greater-than.
	 */
	private static String findMostFrequentName(JSONArray results, String fieldName) throws JSONException {
		HashMap<String, Integer> freqMap = new HashMap<>();

		for (int i = 0; i < results.length(); i++) {
			JSONObject current = results.getJSONObject(i);

			JSONArray components = current.getJSONArray("address_components");
			for (int j = 0; j < components.length(); j++) {
				JSONObject component = components.getJSONObject(j);

				if (arrayContains(component.getJSONArray("types"), fieldName)) {
					String n = component.getString("long_name");
					Integer freq = freqMap.get(n);
					if (freq == null) {
						freq = 1;
					} else {
						freq++;
					}
					freqMap.put(n, freq);

					/* We only want the first occurrence of fieldName in a given address group. */
					break;
				}
			}
		}

		// For example, long_name counts {A:2, B:1} return A, and an empty map returns the empty
		// maxKey.
		String maxKey = "";
		int maxFreq = 0;
		for (Map.Entry<String, Integer> entry : freqMap.entrySet()) {
			Integer f = entry.getValue();
			if (f > maxFreq) {
				maxFreq = f;
				maxKey = entry.getKey();
			}
		}
		return maxKey;
	}

	/**
	 * Returns the geometry.location point of the first result whose own types list contains the
	 * requested type, or null if none does. The inner loop only reads types[0], so callers pass
	 * one type per call.
	 */
	private static Location parseCityCenter(JSONArray results, String ... types) {
		for (int i = 0; i < results.length(); i++) {
			JSONObject cur = results.optJSONObject(i);
			JSONArray addrTypes = cur.optJSONArray("types");

			for (int j = 0; j <= 0; j++) {
				String t = types[j];
				try {
					if (arrayContains(addrTypes, t)) {
	
						Location ret = null;
						JSONObject geometry = cur.optJSONObject("geometry");
						JSONObject location;
						// A result that lacks geometry, location, lat or lng is skipped, and the
						// search goes on with the next result.
						if (geometry != null && (location = geometry.optJSONObject("location")) != null) {
							if (location.has("lat") && location.has("lng")) {
								ret = new Location("CityCenter");
								ret.setLatitude(location.optDouble("lat"));
								ret.setLongitude(location.optDouble("lng"));
							}
						}
	
						if (ret != null) {
							return ret;
						}
					}
				} catch (Exception e) {
				}
			}
		}

		return null;
	}
	
	/**
	 * Clears geocodedLocation, then requests and parses the address on a worker thread. The
	 * address stage is always reported through the handler, true only when the reply has status
	 * "OK" and at least one result.
	 */
	private void reverseGeocode(final Location location) {
		Logger.debug("startReverseGeocoding");
		
		this.geocodedLocation = null;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean success = false;

				try {
					// The geocoding server is a setting (libCommons/LocationManager/ReverseGeocodeURL).
					String reverseGeocodeURL = String.format(Locale.US, "%s?latlng=%f,%f&sensor=true", ConfigManager.getString(
							"http://maps.googleapis.com/maps/api/geocode/json", "libCommons", "LocationManager", "ReverseGeocodeURL"), location.getLatitude(), location.getLongitude());
					// The URL is formatted with Locale.US so the coordinates use a decimal point,
					// with six decimals from %f, as in latlng=48.858370,2.294481.
					ConnectionResults results = new ConnectionResults(reverseGeocodeURL, HttpRequest.Method.GET);
					// A 30-second timeout bounds how long the worker thread waits before the
					// address stage reports failure.
					results.setTimeout(30000);
					results.prepare();
					results.connect();
					
					if (results.isSucceeded()) {
						String reverseJson = results.getBodyString();
						Logger.debug(TAG, "google reversing json = " + String.valueOf(reverseJson));
						JSONObject resultsOuter = new JSONObject(reverseJson);

						// Address fields are filled only on an "OK" reply with results. Otherwise
						// they keep the values from an earlier geocode.
						if ("OK".equals(resultsOuter.optString("status"))) {
							JSONArray results1 = resultsOuter.optJSONArray("results");
							if (results1 != null && results1.length() > 0) {
								parseAddressComponents(results1);
								geocodedLocation = findCityCenter(results1);
								success = true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					final boolean result = success;

					handler.post(new Runnable() {

						@Override
						public void run() {
							notifyCallback(result, addressStage);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Synchronized with notifyCallback, so no callback is delivered after this returns. Worker
	 * threads already running still finish and post, but notifyCallback then finds no callback.
	 */
	public final synchronized void stop() {
		callback = null;
		
		if (gpsLocator != null) {
			gpsLocator.stopUpdates();
			gpsLocator = null;
		}
	}
	
	@Override
	public String toString() {
		return "neighborhood: " + (neighborhood == null ? "" : neighborhood) + " sublocality: " + (sublocality == null ? "" : sublocality) +
				"city: = " + getCity() + " state: " + (state == null ? "" : state) + " country: " + getCountryName() + " country code: " + (countryCode == null ? "" : countryCode);
	}
	
	/**
	 * Below API 23, runtime permissions do not exist, so it returns true. From API 23 on, it
	 * returns true if any listed permission is granted, not all of them.
	 */
	private static boolean hasLocationPermission(Context context, String ... permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Log.w(TAG, "hasPermissions: API version < M, returning true by default");
			return true;
		}
		for (String permission : permissions) {
			int result = ContextCompat.checkSelfPermission(context, permission);
			if (result == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tries, in order: the tracker's last known location (LAST_KNOW), the fix stored by
	 * saveLastAppLocation (LAST_APP), then defaultLocation (DEFAULT). The first one found is
	 * reported and geocoded. If none exists, both stages report failure.
	 */
	private void resolveFallbackLocation() {
        Location fallBackLocation = LocationTracker.getLastKnownLocation();
        
        if (fallBackLocation != null) {
            location = fallBackLocation;
            Logger.info(TAG, "Get Device Location Succeeds, start reversing.");
            locationSource = LocationSource.LAST_KNOW;
            notifyCallback(true, locationStage);
            reverseGeocode(location);
            return;
        }
        
		// Settings hold a stored fix only if a provider name was saved, so an empty provider means
		// no fix has been stored.
		SettingsStore settings = SettingsStore.getInstance();
		final String provider = settings.getString("LastAppDeviceLocationProvider", "");
		Location lastAppLocation = null;

		if (!TextUtils.isEmpty(provider)) {
			lastAppLocation = new Location(provider);
			// The defaults 91 and 181 lie outside valid latitude and longitude ranges, but they
			// are only read after the provider key has been found.
			lastAppLocation.setLatitude(settings.getFloat("LastAppDeviceLocationLatitude", 91f));
			lastAppLocation.setLongitude(settings.getFloat("LastAppDeviceLocationLongitude", 181f));
			lastAppLocation.setTime(settings.getLong("LastAppDeviceLocationTime", 0L));
			Logger.info("Get Last App Device Location: Latitude = " + String.valueOf(settings.getFloat("LastAppDeviceLocationLatitude", 91f)) + ", Longitude = " + String.valueOf(settings.getFloat("LastAppDeviceLocationLongitude", 181f)));
		}
		
		if (lastAppLocation != null) {
			location = lastAppLocation;
			Logger.info(TAG, "Get Last APP Device Location From Cache, start reversing.");
			locationSource = LocationSource.LAST_APP;
			notifyCallback(true, locationStage);
			reverseGeocode(location);
			return;
		} else if (defaultLocation != null) {
			location = defaultLocation;
			Logger.info(TAG, "Get Default Location From Cache, start reversing.");
			locationSource = LocationSource.DEFAULT;
			notifyCallback(true, locationStage);
			reverseGeocode(location);
			return;
		}
		
		locationSource = LocationSource.NO_VALUE;
		notifyCallback(false, locationStage);
		notifyCallback(false, addressStage);
		Logger.info(TAG, "Get Device Location Failed with NULL location.");
	}

	/**
	 * Stores the fix under four keys. Latitude and longitude are narrowed to float, so stored
	 * coordinates lose precision compared with the original double values.
	 */
	private static void saveLastAppLocation(Location location) {
		SettingsStore settings = SettingsStore.getInstance();
		settings.putString("LastAppDeviceLocationProvider", location.getProvider());
		settings.putLong("LastAppDeviceLocationTime", location.getTime());
		settings.putFloat("LastAppDeviceLocationLatitude", (float) location.getLatitude());
		settings.putFloat("LastAppDeviceLocationLongitude", (float) location.getLongitude());
	}
	
	private static String ipLocationServerUrl() {
		String ipLocationServerUrl = RemoteConfigKeys.getIpLocationServerUrl();
		if (!ipLocationServerUrl.endsWith("/")) {
			ipLocationServerUrl = ipLocationServerUrl + "/";
		}
		return ipLocationServerUrl;
	}
	
	/**
	 * Decodes the Base64 text, copies the bytes through a buffer, and decrypts them with AES under
	 * the platform's default transformation, then returns UTF-8 text. A key that is null or not
	 * exactly 16 characters returns null instead of throwing.
	 */
	private static String decrypt(String txtXml, String keyString) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (keyString == null || keyString.length() != 16) {
			return null;
		}
		
        byte[] data = Base64.decode(txtXml, Base64.DEFAULT); 
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream inStream = new ByteArrayInputStream(data);
        byte[] b = new byte[1024];
        int len = 0;
        while((len = inStream.read(b)) >= 0)
            buffer.write(b, 0, len);
        inStream.close();
		// getBytes uses the default charset. A 16-character ASCII key gives 16 bytes, which is an
		// AES-128 key.
		byte[] raw = keyString.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] encryptedBytes = buffer.toByteArray();

		byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
        buffer.close();
        return new String(decryptedBytes, "utf-8");
	}
	
	/**
	 * Holds one cell's identity fields. Each field is -1 when unknown (mnc may be 0 for CDMA), and
	 * radio names the network family sent to the server.
	 */
	final class CellRecord {
		public int mcc;
		public int mnc;
		public int lac;
		public int cid;
		public String radio;
		
		public CellRecord(int mcc, int mnc, int lac, int cid, String radio) {
			this.mcc = mcc;
			this.mnc = mnc;
			this.lac = lac;
			this.cid = cid;
			this.radio = radio;
		}
		
		@Override
		public String toString() {
			return "mcc: " + this.mcc + "\n" + "mnc: " + this.mnc + "\n"  + "lac: " + this.lac + "\n" + "cid: " + this.cid + "\n" + "radio: " + this.radio;
		}
	}

    /**
     * Clears all address fields first, so values from an earlier geocode never mix with this one.
     * If the JSON is malformed, the exception is swallowed and the fields hold whatever was set
     * before it.
     */
    private void parseAddressComponents(final JSONArray results) {
        this.city = null;
        this.state = null;
        this.countryName = null;
        this.sublocality = null;
        this.neighborhood = null;
        this.countryCode = null;

    	// The country name comes from the first result that has a country component, and later
    	// results are not searched.
    	try {
    		
			for (int i = 0; i < results.length(); i++) {
				JSONObject current = results.getJSONObject(i);

				JSONArray components = current.getJSONArray("address_components");
				for (int j = 0; j < components.length(); j++) {
					JSONObject component = components.getJSONObject(j);

					if (arrayContains(component.getJSONArray("types"), "country")) {
						this.countryName = component.getString("long_name");
						break;
					}
				}

				/* If we already found a country, don't look in subsequent elements. */
				if (this.countryName != null) {
					break;
				}
			}
			
			// Same scan as above, but it takes short_name, giving the country code.
			for (int i = 0; i < results.length(); i++) {
				JSONObject current = results.getJSONObject(i);

				JSONArray components = current.getJSONArray("address_components");
				for (int j = 0; j < components.length(); j++) {
					JSONObject component = components.getJSONObject(j);

					if (arrayContains(component.getJSONArray("types"), "country")) {
						this.countryCode = component.getString("short_name");
						break;
					}
				}

				/* If we already found a country code, don't look in subsequent elements. */
				if (this.countryCode != null) {
					break;
				}
			}

			// Each field tries the most frequent name for its main type, then fallback types. For
			// example, state uses administrative_area_level_1, then administrative_area_level_2.
			this.state = findMostFrequentName(results, "administrative_area_level_1");
			if (TextUtils.isEmpty(this.state)) {
				this.state = findMostFrequentName(results, "administrative_area_level_2");
			}

			this.city = findMostFrequentName(results, "locality");
			if (TextUtils.isEmpty(this.city)) {
				this.city = findMostFrequentName(results, "postal_town");
			}

			this.sublocality = findMostFrequentName(results, "sublocality_level_1");
			if (TextUtils.isEmpty(this.sublocality)) {
				this.sublocality = findMostFrequentName(results, "administrative_area_level_3");
			}

			this.neighborhood = findMostFrequentName(results, "neighborhood");
			if (TextUtils.isEmpty(this.neighborhood)) {
				this.neighborhood = findMostFrequentName(results, "sublocality_level_2");
			}
			if (TextUtils.isEmpty(this.neighborhood)) {
				this.neighborhood = findMostFrequentName(results, "administrative_area_level_4");
			}
			// As a last resort, an empty state takes the country name and an empty city takes the
			// state. If nothing is found at all, city ends up equal to the country.
			if (TextUtils.isEmpty(this.state)) {
				this.state = this.countryName;
			}

			if (TextUtils.isEmpty(this.city)) {
				this.city = this.state;
			}
		} catch (Exception e) {
		}
    }
    
	/**
	 * Tries the types from finest to coarsest (locality, postal_town, then both administrative
	 * levels) and returns the first match. Returns null when results is null or no result of those
	 * types has coordinates.
	 */
	private static Location findCityCenter(JSONArray results) {
		Location ret;

		if (results != null) {
			if (null != (ret = parseCityCenter(results, "locality"))) {
				return ret;
			}

			if (null != (ret = parseCityCenter(results, "postal_town"))) {
				return ret;
			}

			if (null != (ret = parseCityCenter(results, "administrative_area_level_2"))) {
				return ret;
			}

			if (null != (ret = parseCityCenter(results, "administrative_area_level_1"))) {
				return ret;
			}

			return null;
		}

		return null;
	}
}
