/*
 * Gives every version control task the same executable description, so all of them share its
 * executable lookup and exit code rules.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.execute.CLCExecutableDescription;
import com.elrotix.ant.execute.VersionControlExecutableDescription;

/**
 * An abstract base class for tasks that interface with the version control commands of TFS.
 */
public abstract class TFSVersionControlTask extends TFSTask {
	
	protected CLCExecutableDescription getExecutableDescription() {
		
		// A new instance is created on each call; execute calls this once per run.
		return new VersionControlExecutableDescription();
		
	}
	
}
