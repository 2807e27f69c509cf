/*
 * Turns the workspace name and a mode into arguments for the "workspace" command. "create" and
 * "new" both produce the new option, and "delete" and "remove" both produce the delete option. The
 * workspace name always follows as the argument. TFSTask prepends the command, login and server
 * around these.
 */
package com.elrotix.ant.tasks;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Create or delete a workspace.
 * 
 * <p>
 * Example (using the "tfs" prefix):
 * 
 <pre><code>
 * &lt;tfs:workspace
 *    server="tfs.example:8000"
 *    user="mybuild"
 *    password="default"
 *    mode="new"
 *    workspace="mybuild_default" /&gt;
 *    
 * &lt;!-- delete the workspace --&gt;
 * &lt;tfs:workspace mode="delete" workspace="mybuild_default" /&gt;
 *
 *</code></pre>
 *</p> 
 * 
 * <p>
 * A <code>workspace</code> command supports the <b>-</b>server and <b>-</b>login 
 * parameters but these can be specified as attributes, e.g.
 * </p>
 
 *<pre><code>
 *&lt;tfs:workspace 
 *  server="another-tfs.example:8080"
 *  user="test"
 *  password="s3cr3t"
 *  /&gt;
 *</code></pre>
 * 
 *
 */
public class TFSWorkspaceTask extends TFSVersionControlTask {
	
	public static class Mode extends EnumeratedAttribute {       
		public String[] getValues() {
			return new String[] {"create", "new", "delete", "remove"};
		}
		/**
		 * Defaults to "create", so a task without a mode attribute creates the workspace.
		 */
		public Mode() {
			this.setValue("create");
		}
	}

	/**
	 * Starts with a value, so addOptionsAndArguments can read it without a null check.
	 */
	private Mode mode = new Mode();

	private String workspaceName;
	
	/**
	 * Set the mode, to create/new a workspace or delete/remove one.
	 * @param mode
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	
	/**
	 * Set the name of the workspace to create or delete.
	 * @param workspaceName the name of the workspace
	 */
	public void setWorkspace(String workspaceName) {
		this.workspaceName = workspaceName;
	}
	
	protected String getCLCCommand() {
		return "workspace"; 
	}

	protected void addOptionsAndArguments() {

		// Checked before the mode, so a missing name fails even for delete.
		this.checkRequired("workspace", this.workspaceName);
		
		// Ant only accepts the four listed values, so one of the two branches always applies.
		if (this.mode.getValue().equals("create") 
				|| this.mode.getValue().equals("new")) {
			this.addOption("new");
		} else if (this.mode.getValue().equals("delete") 
				|| this.mode.getValue().equals("remove")) {
			this.addOption("delete");
		}
		
		// The workspace name is required.
		this.addArgument(this.workspaceName);
	
	}

}
