/*
 * Integer status codes for the framework. Zero is success, positive codes report non-error
 * outcomes such as handled or ignored, and negative codes are errors. An instance wraps one code
 * in its public field so toString can print the constant's name. isError judges by sign alone.
 */
package com.drarolix.ctl.util;

public final class StatusCode
{
	public static final int	AWSTATUS_OK = 0;
	public static final int	AWSTATUS_ERROR = -1;
	public static final int	AWSTATUS_OUTOFMEMORY = -2;
	public static final int	AWSTATUS_NOSUCHPLANE = -3;
	public static final int	AWSTATUS_BADPREFERENCES = -4;
	public static final int	AWSTATUS_NOSUCHRESOURCE = -5;
	public static final int	AWSTATUS_BADPLANE = -6;
	public static final int	AWSTATUS_GRAPHICSDBFAILED = -7;
	public static final int	AWSTATUS_BADDEPTH = -8;
	public static final int	AWSTATUS_OUTOFHEAP = -9;
	public static final int	AWSTATUS_OUTOFSTORAGE = -10;
	public static final int	AWSTATUS_QUIT = -11;
	public static final int	AWSTATUS_NOSUCHDATABASE = -12;
	public static final int	AWSTATUS_BADCHECKSUM = -13;
	public static final int	AWSTATUS_BADVERSION = -14;
	public static final int	AWSTATUS_EXPIRED = -15;
	public static final int	AWSTATUS_ALREADYRUNNING = -16;
	public static final int	AWSTATUS_BADRESOLUTION = -17;
	public static final int	AWSTATUS_NOTSUPPORTED = -18;
	public static final int	AWSTATUS_REGDECRYPTFAILED = -20;
	public static final int	AWSTATUS_REGWRONGAPP = -21;
	public static final int	AWSTATUS_REGINVALIDCHAR = -22;
	public static final int	AWSTATUS_REGNOTBETA = -23;
	public static final int	AWSTATUS_REGNOTVFS = -24;
	public static final int	AWSTATUS_REGNOOWNERNAME = -25;
	public static final int	AWSTATUS_NOVSKSCREEN = -30;
	public static final int	AWSTATUS_LVL = -60;
	/**
	 * The values are not contiguous: -19 and -26 to -29 have no constant, and -60 is listed before
	 * -50.
	 */
	public static final int	AWSTATUS_BADREFERENCE = -50;
		
	public static final int	AWSTATUS_APPBASE = -100;
	
	/**
	 * Only the sign matters. For example, AWSTATUS_HANDLED (1) is not an error, while any negative
	 * value, named or not, is one.
	 */
	public static final boolean isError(int status) {
		return status < 0;
	}
	
	/**
	 * The value toString reports. It defaults to 0, so a fresh instance prints AWSTATUS_OK.
	 */
	public int code;
	
	@Override
	public final String toString()
	{
		// Any value with no case, such as -19, -26 or 4, keeps this default text.
		String out = "unkown error";
		// The cases may use constants declared further down the class because static final ints
		// are compile-time constants.
		switch (code) {
		case AWSTATUS_OK:
			out = "AWSTATUS_OK";
			break;
		case AWSTATUS_HANDLED:
			out = "AWSTATUS_HANDLED";
			break;
		case AWSTATUS_IGNORED:
			out = "AWSTATUS_IGNORED";
			break;
		case AWSTATUS_MODULEDISABLED:
			out = "AWSTATUS_MODULEDISABLED";
			break;			
		case AWSTATUS_ERROR:
			out = "AWSTATUS_ERROR";	
			break;
		case AWSTATUS_OUTOFMEMORY:
			out = "AWSTATUS_OUTOFMEMORY";	
			break;
		case AWSTATUS_NOSUCHPLANE:
			out = "AWSTATUS_NOSUCHPLANE";	
			break;
		case AWSTATUS_BADPREFERENCES:
			out = "AWSTATUS_BADPREFERENCES";	
			break;
		case AWSTATUS_NOSUCHRESOURCE:
			out = "AWSTATUS_NOSUCHRESOURCE";	
			break;
		case AWSTATUS_BADPLANE:
			out = "AWSTATUS_BADPLANE";	
			break;
		case AWSTATUS_GRAPHICSDBFAILED:
			out = "AWSTATUS_GRAPHICSDBFAILED";	
			break;
		case AWSTATUS_BADDEPTH:
			out = "AWSTATUS_BADDEPTH";	
			break;
		case AWSTATUS_OUTOFHEAP:
			out = "AWSTATUS_OUTOFHEAP";	
			break;
		case AWSTATUS_OUTOFSTORAGE:
			out = "AWSTATUS_OUTOFSTORAGE";	
			break;
		case AWSTATUS_QUIT:
			out = "AWSTATUS_QUIT";	
			break;
		case AWSTATUS_NOSUCHDATABASE:
			out = "AWSTATUS_NOSUCHDATABASE";	
			break;
		case AWSTATUS_BADCHECKSUM:
			out = "AWSTATUS_BADCHECKSUM";	
			break;
		case AWSTATUS_BADVERSION:
			out = "AWSTATUS_BADVERSION";	
			break;
		case AWSTATUS_EXPIRED:
			out = "AWSTATUS_EXPIRED";	
			break;
		case AWSTATUS_ALREADYRUNNING:
			out = "AWSTATUS_ALREADYRUNNING";	
			break;
		case AWSTATUS_BADRESOLUTION:
			out = "AWSTATUS_BADRESOLUTION";	
			break;
		case AWSTATUS_NOTSUPPORTED:
			out = "AWSTATUS_NOTSUPPORTED";	
			break;
		case AWSTATUS_REGDECRYPTFAILED:
			out = "AWSTATUS_REGDECRYPTFAILED";	
			break;
		case AWSTATUS_REGWRONGAPP:
			out = "AWSTATUS_REGWRONGAPP";	
			break;
		case AWSTATUS_REGINVALIDCHAR:
			out = "AWSTATUS_REGINVALIDCHAR";	
			break;
		// -23 prints both names, as the inline comment gives REGNOTRETAIL for this same case.
		case AWSTATUS_REGNOTBETA /* AWSTATUS_REGNOTRETAIL */:
			out = "AWSTATUS_REGNOTBETA or AWSTATUS_REGNOTRETAIL";	
			break;
		case AWSTATUS_REGNOTVFS:
			out = "AWSTATUS_REGNOTVFS";	
			break;
		case AWSTATUS_REGNOOWNERNAME:
			out = "AWSTATUS_REGNOOWNERNAME";	
			break;
		case AWSTATUS_NOVSKSCREEN:
			out = "AWSTATUS_NOVSKSCREEN";	
			break;
		case AWSTATUS_LVL:
			out = "AWSTATUS_LVL";	
			break;
		case AWSTATUS_BADREFERENCE:
			out = "AWSTATUS_BADREFERENCE";	
			break;
		case AWSTATUS_APPBASE:
			out = "AWSTATUS_APPBASE";	
			break;

		}
		return out;
	}
	
	/**
	 * These positive outcomes are not errors under isError, even though the switch above names
	 * them alongside the negative codes.
	 */
	public static final int	AWSTATUS_HANDLED = 1;
	public static final int	AWSTATUS_IGNORED = 2;
	public static final int	AWSTATUS_MODULEDISABLED = 3;
	
}
