/*
 * Build metadata constants: a release version string and a build timestamp string.
 */
package com.ixdeto.ottawacitizen.generated;

public class GitVersion {

    public final static String GIT_VERSION = "1.9.3";
    public final static String BUILD_DATE = "Wed 13 May 2015 12:55:33 UTC";
}
