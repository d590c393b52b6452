/*
 * Plain mutable record of one country's id, name, access number and server URL, filled either
 * through the three-argument constructor or through the setters.
 */
package icl.global.dialer.util;

public class CountryData {
	
	/**
	 * Starts at 0 and stays 0 under the three-argument constructor, which never sets it; only
	 * setCountryid changes it.
	 */
	int countryid=0; 
	/**
	 * These three strings start null until a constructor or setter assigns them.
	 */
	String countryName=null;
	String countryAccessNumber=null;
	String CountrySErverUrl=null;
	
	public CountryData()
	{
		
	}
	public CountryData(String strCountryName,String countryAccessnumber,String countryServerurl)
	{
		countryName=strCountryName;
		countryAccessNumber=countryAccessnumber;
		CountrySErverUrl=countryServerurl;
	}
	public void setCountryid(int countryid) {
		this.countryid = countryid;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public void setCountryAccessNumber(String countryAccessNumber) {
		this.countryAccessNumber = countryAccessNumber;
	}
	public void setCountrySErverUrl(String countrySErverUrl) {
		CountrySErverUrl = countrySErverUrl;
	}
	public int getCountryid() {
		return countryid;
	}
	public String getCountryName() {
		return countryName;
	}
	public String getCountryAccessNumber() {
		return countryAccessNumber;
	}
	public String getCountrySErverUrl() {
		return CountrySErverUrl;
	}
	
	
	
	
}
