/*
 * Finds the device's city name by taking a last-known location from the network provider, or else
 * from the best enabled provider, and reverse-geocoding it. getCity is the entry point. It fetches
 * the LocationManager on first use, and the private helpers then read that field, so they rely on
 * getCity having set it. The shared instance is created on the first getInstance call, and it
 * keeps the manager and the last location between calls.
 */
package com.qualatec.piaolalayx.ability;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.qualatec.piaolalayx.network.NetUtil;

import java.util.List;

public class LocationUtil
{
    private static final String TAG = "LocationUtil";
    private TelephonyManager tm;
    private static LocationUtil util;
    private LocationUtil()
    {
    }
    
    public static LocationUtil getInstance()
    {
        if (util == null)
            util = new LocationUtil();
        return util;
    }
    
	private boolean isNetworkAvailable()
	{
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private Location getLocation()
	{
		if (isNetworkAvailable()){
        	return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
		return null;
	}


    private String getAddress(Activity activity, double latitude, double longitude)
    {
		String strAddress="";
		Geocoder geocoder = new Geocoder(activity);
		List<Address> places = null;
		try{
			// Up to five results are requested, but only the first one's locality is used. Any
			// geocoder failure leaves places null and yields an empty string.
			places = geocoder.getFromLocation(latitude, longitude, 5);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (places != null && places.size() > 0 && places.get(0).getLocality() != null){
			strAddress = places.get(0).getLocality();
		}
		return strAddress;
    }
	LocationManager locationManager = null; 
	Location m_location = null; 
    public String getCity(Activity activity)
    {		
		String city = "";
		String provider = "";
		// The lookup goes on only when the stored network status is the 2G or the 3G value;
		// otherwise the empty string is returned at once.
		if(!SettingUtil.NETWORK_STATUS.equals(NetUtil.NETWORK_STATUS_2G)&&!SettingUtil.NETWORK_STATUS.equals(NetUtil.NETWORK_STATUS_3G)){
			return city;
		}
		if(locationManager==null)
			locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); 
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false); 
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		provider = locationManager.getBestProvider(criteria, true); 
		if(isNetworkAvailable()){
			m_location = getLocation(); 
			if (m_location == null && provider != null)
			{
				m_location = locationManager.getLastKnownLocation(provider);
				
			}
			if (m_location != null)
			{
				// Geocoding is tried up to three times; a place still not found gives "".
				int tries = 0;
				do{
					double latitude = m_location.getLatitude();
					double longitude = m_location.getLongitude(); 
					city = getAddress(activity, latitude, longitude);
				}while(city.equals("") && ++tries < 3);
			}
			
			return editAddress(city);
		}
		
        return "";
    }
    
    
    /**
     * Keeps the text after the first 省 and before the first 市; for example, "湖南省长沙市" becomes "长沙市"
     * and then "长沙".
     */
    private String editAddress(String address){
    	if(address.contains("省")){
    		address=address.substring(address.indexOf("省")+1);
    	}
    	if(address.contains("市")){
    		address=address.substring(0,address.indexOf("市"));
    	}
    	
		return address;
    }
}
