/*
 * Plain result holder whose three public strings start empty rather than null.
 */
package com.e2e.project.e2e.orbeon.module;

public class LocationResult {

	public String status;
	public String country;
	public String city;
	
	public LocationResult(){
		status="";
		country="";
		 city="";
	}

}
