/*
 * Static helpers that read Ant project properties as Boolean or Long, giving null when the
 * property is unset or blank, and convert path separators to the platform's own.
 */
package com.elrotix.ant.util;

import java.io.File;

import org.apache.tools.ant.Project;

public class Helpers
{

    static public String normalizeLocalPath(String localPath)
    {
    	if ( localPath != null && localPath.trim().length() != 0 ) {
    		// Both slash kinds become File.separatorChar, while null or blank paths pass through
    		// unchanged.
    		return localPath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    	} else {
    		return localPath;
    	}
    }

    static public Boolean getBooleanFromProperty(Project project, String propertyName)
    {
    	String sValue = project.getProperty(propertyName);

    	if ( sValue != null && sValue.trim().length() > 0 ) {
    		sValue = sValue.trim();

    		// Any other non-blank text yields false, not null.
    		if ( sValue.equalsIgnoreCase("yes") || sValue.equalsIgnoreCase("true") || sValue.equalsIgnoreCase("on") ) {
    			return true;
    		} else {
    			return false;
    		}
    	} else {
    		return null;
    	}
    }
    
    static public Long getLongFromProperty(Project project, String propertyName)
    {
    	String sValue = project.getProperty(propertyName);

    	if ( sValue != null && sValue.trim().length() > 0 ) {

    		// Non-numeric text makes Long.valueOf throw NumberFormatException.
    		return Long.valueOf(sValue.trim());

    	} else {
    		return null;
    	}
    }    


}
