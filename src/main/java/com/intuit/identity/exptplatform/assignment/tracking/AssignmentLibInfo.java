package com.intuit.identity.exptplatform.assignment.tracking;

/**
 * AssignmentLibInfo can be stored in
 * the tracking data to provide version information
 * to be tied to a given assignment.
 *
 */
public class AssignmentLibInfo {

	private static final String NAME = "andasgmt";
	private static final String VERSION = "2.0";
	private static final String UNKNOWN = "UNKNOWN";
	private String name;
	private String version;
	private String toStringMsg;
	
	/**
	 * The string is built once here; later changes are impossible because the fields are never
	 * reassigned.
	 */
	public AssignmentLibInfo(String n, String v){
		name = n;
		version = v;
		toStringMsg = name+"="+version;
	}
	
	/**
	 * Defaults to the library's own name and version, giving "andasgmt=2.0".
	 */
	public AssignmentLibInfo(){
		name = NAME;
		version = VERSION;
		toStringMsg = name+"="+version;
	}
	
	/**
	 * Returns "name=version", the form stored as tracking version info.
	 */
	public String toString(){
		return this.toStringMsg;
	}
}
