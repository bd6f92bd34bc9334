/*
 * Loads a properties file from the classpath once, when the class is first initialised, into one
 * shared static Properties object. The two static getters read from that object, and each
 * substitutes a default when its key is missing or empty.
 */
package com.valrotra.oim.jsonToXml.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Config {
	private static Logger LOGGER = LogManager.getLogger(Config.class);
	 private static Properties prop=null;

	static {
		// The stream is closed by try-with-resources after loading. On an IOException the error is
		// only logged and prop stays the new, possibly partly filled object, so the getters fall
		// back to their defaults.
		try (InputStream input = Config.class.getClassLoader().getResourceAsStream("oimTrans.properties")) {
			prop=new Properties();
			prop.load(input);

		} catch (IOException ex) {
			LOGGER.error("Couldn't read oimTrans property file", ex);
		}
	}

	public static boolean getSuppressTimeComponentFlag(){
		String suppressFlag = prop.getProperty("www.irisbusiness.com/oimTrans/properties/supressTimeComponent");

		// A missing or empty value gives false; otherwise the trimmed text goes to
		// Boolean.valueOf, so " TRUE " gives true and "yes" gives false.
		return ("".equals(suppressFlag) || suppressFlag == null) ? false : Boolean.valueOf(suppressFlag.trim());
	}
	
	public static String getContextElementType(){
		String contextElementType = prop.getProperty("www.irisbusiness.com/oimTrans/properties/contextElement");
		// The default is "scenario"; a present value is returned untrimmed.
		return  ("".equals(contextElementType) || contextElementType == null ) ? "scenario" :  contextElementType;
	}

	public static void main(String [] args){
		System.out.println(Config.getSuppressTimeComponentFlag());
	}

}
