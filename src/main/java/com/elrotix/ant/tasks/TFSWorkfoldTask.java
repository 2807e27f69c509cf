/*
 * Turns the workspace, localpath, serverpath and mode attributes into arguments for the "workfold"
 * command. The workspace option is always added. The mode, together with which paths are set,
 * picks one of three outcomes: a mapping of server path to local path, an unmap option with one
 * path, or no further arguments for "list" and for no mode without paths. TFSTask then prepends
 * the command, login and server.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.util.Helpers;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Map or unmap a directory to or from a location within TFS.
 * <p>
 * Example (using the "tfs" prefix):
 * 
 <pre><code>
 * &lt;tfs:workfold
 *    workspace="example-build" 
 *    localpath="d:\dev\example" 
 *    serverpath="$/Example/Main" /&gt;
 *</code></pre>
 *</p> 
 * <p>
 * The <code>workfold</code> command supports the <b>-</b>server and <b>-</b>login 
 * parameters but these can be specified as attributes, e.g.
 * </p>

<pre><code>
&lt;tfs:workfold 
    server="tfs.example:8000"
    user="user123"
    password="s3cret"
    /&gt;
</code></pre>
 *
 */
public class TFSWorkfoldTask extends TFSVersionControlTask {
	
	/**
	 * Ant rejects any attribute value outside these three.
	 */
	public static class Mode extends EnumeratedAttribute {       
		public String[] getValues() {
			return new String[] {"map", "unmap", "list"};
		}
	}
	
	private Mode mode;
	
	private String workspace;
	
	private String serverpath;
	
	private String localpath;
	
	/**
	 * Set the workspace to use (from which to map, unmap or list).
	 * @param workspace the name of the workspace
	 */
	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}
	
	/**
	 * Set the local path to the directory that should be mapped or unmapped. 
	 * <P>
	 * This attribute is required if mode is "map". If mode is "unmap" then either this value
	 * or the <em>serverpath</em> value must be set; the serverpath is used if both are set.
	 * </p> 
	 * @param localpath the local path of a directory, or <code>null</code>.
	 */
	public void setLocalpath(String localpath) {
		// Normalized by the helper as it is set, so the stored value may differ from the build
		// file's text.
		this.localpath = Helpers.normalizeLocalPath(localpath);
	}
	
	/**
	 * Set the remote path (on the TFS server) to the directory that should be mapped or unmapped. 
	 * <P>
	 * This attribute is required if mode is "map". If mode is "unmap" then either this value
	 * or the <em>localpath</em> value must be set.
	 * </p>
	 * @param serverpath the server path
	 */
	public void setServerpath(String serverpath) {
		this.serverpath = serverpath;
	}
	
	/**
	 * Set the mode to one of:
	 * <ul>
	 * <li><code>map</code> to map the serverpath to the localpath
	 * (also used when no mode is set but a path is)
	 * </li>
	 * <li><code>unmap</code> to unmap the serverpath (or localpath)
	 * </li>
	 * <li><code>list</code> to list the mapping
	 * </li>
	 * </ul>
	 * 
	 * @param mode the new mode
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	
	protected String getCLCCommand() {
		return "workfold"; 
	}

	protected void addOptionsAndArguments() {
		
        // the workspace option is required
        this.checkRequired("workspace", this.workspace);
        // Added before any mode check, so every mode requires and passes the workspace.
        this.addOption("workspace", this.workspace);
        
        // An unset mode with either path set is treated as "map", and then both paths are
        // required.
        if ((this.mode != null && this.mode.getValue().equals("map")) 
        		|| (this.mode == null && (this.serverpath != null || this.localpath != null))) {
	        this.checkRequired("localpath", this.localpath);
	        this.checkRequired("serverpath", this.serverpath);
	        // Server path first, then local path.
	        this.addArgument(this.serverpath);
	        this.addArgument(this.localpath);        
        } else if (this.mode != null && this.mode.getValue().equals("unmap")) {
        	// Both paths are checked here because unmap needs exactly one of them.
        	if (this.localpath == null && this.serverpath == null) {
        		throw this.newBuildException("when mode is unmap, either the "
        				+ "\"localpath\" or \"serverpath\" attribute must be specified");
        	}
        	// When both paths are set, the server path is used and the local path is ignored.
        	String path = this.serverpath;
        	if (path == null) {
        		path = this.localpath;
        	}
        	this.addOption("unmap");
        	this.addArgument(path);
        }    
        
	}
	
}
