/*
 * Holds the support and registration strings: support contact details, FAQ and email URLs, a
 * privacy policy URL, registration screen texts and a brand ambassador link. The class declares no
 * constructor or setters, so the shown code never assigns these fields and they read as null
 * unless filled in some other way. Unlike the other data objects it does not implement
 * Serializable.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

public class SupportInfo {

	private String Homescreen_brand_ambassador_link;
	private String ScreenBluetoothConnectionRegisterUrl;
	private String ScreenProductRegisterExtendedWarranty;
	private String ScreenRegisterMySaecoLoginSupported;
	private String ScreenRegisterPrivacyPolicyUrl;
	private String ScreenSucessfulProductRegistrationDescription;
	private String ScreenSucessfulProductRegistrationFooterDescription;
	private String ScreenSucessfulProductRegistrationThankyou;
	private String ScreenSupportAdditionalCost;
	private String ScreenSupportEmailUrl;
	private String ScreenSupportFAQUrl;
	private String ScreenSupportPhoneNo;
	private String ScreenSupportWorkingHours;
	
	/**
	 * The getter name drops the underscores of the field it returns.
	 */
	public String getHomescreenBrandAmbassadorLink() {
		return Homescreen_brand_ambassador_link;
	}
	public  String getScreenBluetoothConnectionRegisterUrl() {
		return ScreenBluetoothConnectionRegisterUrl;
	}
	public  String getScreenProductRegisterExtendedWarranty() {
		return ScreenProductRegisterExtendedWarranty;
	}
	public  String getScreenRegisterMySaecoLoginSupported() {
		return ScreenRegisterMySaecoLoginSupported;
	}
	public  String getScreenRegisterPrivacyPolicyUrl() {
		return ScreenRegisterPrivacyPolicyUrl;
	}
	public  String getScreenSucessfulProductRegistrationDescription() {
		return ScreenSucessfulProductRegistrationDescription;
	}
	public  String getScreenSucessfulProductRegistrationFooterDescription() {
		return ScreenSucessfulProductRegistrationFooterDescription;
	}
	public  String getScreenSucessfulProductRegistrationThankyou() {
		return ScreenSucessfulProductRegistrationThankyou;
	}
	public  String getScreenSupportAdditionalCost() {
		return ScreenSupportAdditionalCost;
	}
	public  String getScreenSupportEmailUrl() {
		return ScreenSupportEmailUrl;
	}
	public  String getScreenSupportFAQUrl() {
		return ScreenSupportFAQUrl;
	}
	public  String getScreenSupportPhoneNo() {
		return ScreenSupportPhoneNo;
	}
	public  String getScreenSupportWorkingHours() {
		return ScreenSupportWorkingHours;
	}
	
}
