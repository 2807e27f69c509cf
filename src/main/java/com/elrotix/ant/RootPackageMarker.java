package com.elrotix.ant;

/**
 * Marker class in the root com.elrotix.ant package.
 */
public class RootPackageMarker {
}
