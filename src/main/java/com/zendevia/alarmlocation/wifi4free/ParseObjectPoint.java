package com.zendevia.alarmlocation.wifi4free;

/**
 * One hotspot as the hotspot server answers it; pass "1" marks a locked one.
 */
public class ParseObjectPoint {
	public double lat;
	public double lng;
	/**
	 * Gson fills fields by name, so renaming a field stops it being read from the JSON answer.
	 */
	public String pass;
}
