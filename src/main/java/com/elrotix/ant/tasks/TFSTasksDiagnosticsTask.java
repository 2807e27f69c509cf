/*
 * Reports which tasks from this package are defined in the current project, then runs the generic
 * task with the "help" command to check that the command line client starts. It reads the version
 * from the package that holds RootPackageMarker and lists matching task definitions, sorted
 * case-insensitively. While listing, it records the name under which the generic task class is
 * registered. Without such a registration the task fails with a BuildException.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.RootPackageMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.AntTypeDefinition;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.ComponentHelper;
import org.apache.tools.ant.Task;

/**
 * Gets diagnostic information for the TFS Ant tasks.
 * <p>
 * This task reports:
 * <ul>
 * <li>the version of the TFS Ant tasks and the TFS tasks that are defined.</li>
 * <li>whether the "tf" command line client can be run.</li>
 * </ul> 
 * </p>
 * 
 */
public class TFSTasksDiagnosticsTask extends Task {

	public void execute() throws BuildException {
        
		// report on the version of the tasks
		Package tfsTasksPackage = RootPackageMarker.class.getPackage();
		
		// Null when the jar manifest gives no implementation version, in which case the message
		// shows "null".
		String version = tfsTasksPackage.getImplementationVersion();        
		log("The TFS Ant tasks (version: " + version + ") are available to this build script.");                

		ComponentHelper ch = ComponentHelper.getComponentHelper(this.getProject());
		
		// put them in a list so they can be ordered, case insensitively
		List taskNames = new ArrayList(ch.getTaskDefinitions().keySet());
		Collections.sort(taskNames, String.CASE_INSENSITIVE_ORDER);
		
		log("TFS Ant tasks available:");
		String genericTfsTaskName = null;
		Iterator it = taskNames.iterator();
		while (it.hasNext()) {
			String taskName = (String) it.next();
			AntTypeDefinition atd = ch.getDefinition(taskName);
			// A prefix match on the package name, so task classes in subpackages are listed too.
			if (atd.getClassName().startsWith(tfsTasksPackage.getName())) {
				log(taskName);
			}
			// If the generic class is registered under several names, the last one in sorted order
			// is used.
			if (TFSGenericTask.class.getName().equals(atd.getClassName())) {
				genericTfsTaskName = taskName;
			}
		}

		if (genericTfsTaskName != null){
			
			// Add a blank line
			log("");
			log("Checking whether the \"tf\" " 
					+ "command line client is available:");
			
			// now construct a generic command and run it.
			TFSGenericTask task = (TFSGenericTask) this.getProject().createTask(genericTfsTaskName);    
			task.setCommand("help");
			// The help text goes into a property named after this task plus ".tfoutput" instead of
			// the log, while error output is still logged.
			task.setOutputproperty(this.getTaskName() + ".tfoutput");
			task.setLogError(true);
			task.execute();                        

			// Reached only if the generic task's execute did not throw.
			log("Success: the \"tf\" command is available");
			
		} else {     
			throw new BuildException("Error: the generic TFS Ant task is not available"); 
		}
	}
}
