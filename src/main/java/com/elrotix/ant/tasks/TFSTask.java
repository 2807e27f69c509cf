/*
 * Builds and runs an external command line client as an Ant task; subclasses supply the executable
 * description, the subcommand word and the options for that command. execute() first fills unset
 * attributes from "tfs.*" project properties or built-in defaults, then lets the subclass append
 * its options, and prepends the server, login and subcommand. It then picks the executable and, on
 * NT-family Windows, wraps it in cmd /c. The process runs through Ant's Execute, with a stream
 * handler from the shared Redirector and an optional watchdog, and handleExitCode turns the exit
 * code into properties, a warning or a BuildException. The Boolean flag fields stay null until
 * configureOptions fills them, so nothing may unbox them before that step.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.execute.CLCExecutableDescription;
import com.elrotix.ant.execute.CLCOption;
import com.elrotix.ant.util.Helpers;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.ExecuteStreamHandler;
import org.apache.tools.ant.taskdefs.ExecuteWatchdog;
import org.apache.tools.ant.taskdefs.Redirector;
import org.apache.tools.ant.taskdefs.condition.Os;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.Environment;
import org.apache.tools.ant.types.RedirectorElement;

/**
 * Base class for tasks that use a command line client.
 */
public abstract class TFSTask extends Task {

	//////////////////////////////////////////////////////
	// Taskdef defaults
	//////////////////////////////////////////////////////    
	/**
	 * This is the default value for the "failOnError" attribute.
	 * Value: {@value #DEFAULT_FAIL_ON_ERROR_VALUE}
	 */
	private static final boolean DEFAULT_FAIL_ON_ERROR_VALUE = true;

	/**
	 * This is the default value for the "verbose" attribute.
	 * Value: {@value #DEFAULT_VERBOSE_VALUE}
	 */
	private static final boolean DEFAULT_VERBOSE_VALUE = true;


	/**
	 * This is the default value for the "failIfExecutionFails" attribute.
	 * Value: {@value #DEFAULT_FAIL_IF_EXECUTION_FAILS_VALUE}
	 */
	private static final boolean DEFAULT_FAIL_IF_EXECUTION_FAILS_VALUE = true;

	//////////////////////////////////////////////////////
	// Fields
	//////////////////////////////////////////////////////
	// common attributes for tasks that execute commands

	private Redirector redirector = new Redirector(this);

	/**
	 * The command being assembled: nested args, nested options and subclass options add to it, and
	 * configureCommandLine sets its executable last.
	 */
	private Commandline commandLine = new Commandline();

	/**
	 * Extra variables for the child process; configureEnvironment may add one before
	 * setEnvironmentOnExec hands the list to Execute.
	 */
	private Environment environment = new Environment();

	/**
	 * Null until set; configureWorkingDirectory validates it or falls back to the project base
	 * directory.
	 */
	private File workingDirectory;

	/**
	 * Passed to ExecuteWatchdog; null means no watchdog, and if the attribute is absent the value
	 * comes from the "tfs.timeout" property.
	 */
	private Long timeout;

	/**
	 * Null means the build file did not set it, so configureFailonerror then consults the
	 * "tfs.failonerror" property and then the default.
	 */
	private Boolean failonerror;

	/**
	 * Decides whether an IOException while running the command throws or only warns; it is
	 * resolved the same way as failonerror, through "tfs.failifexecutionfails".
	 */
	private Boolean failIfExecutionFails;

	/**
	 * When true, logBeforeExecute logs the command at info level with the login password masked.
	 */
	private Boolean verbose;

	/**
	 * Receives the exit code as text, whether or not the command failed.
	 */
	private String resultProperty;

	/**
	 * Set to "true" only when the executable description judges the exit code a failure.
	 */
	private String failureProperty;

	/**
	 * Set to "true" only when the exit code is not a failure.
	 */
	private String successProperty;

	/**
	 * Passed to Execute.setNewenvironment; when true the child gets only the variables listed here
	 * instead of the inherited environment plus these.
	 */
	private boolean newEnvironment = false;

	// which server to connect to
	private String server;

	// authenticate with the server as this user
	private String user;

	// authenticate with the server using this password
	private String password;

	/**
	 * At most one nested redirector is allowed; configureRedirector applies it to the redirector
	 * just before the stream handler is created.
	 */
	private RedirectorElement redirectorElement;

	/**
	 * Shared by setInput and setInputString so that whichever of the two comes second is rejected.
	 */
	private boolean setInput;

	/**
	 * File name part of the resolved executable, used in log and error messages; it stays null
	 * until configureCommandLine runs.
	 */
	private String executableNameForLogging;

	/**
	 * Arguments as they stood before the cmd /c wrapping, with any login password masked;
	 * logBeforeExecute joins them with spaces.
	 */
	private String[] argumentsForLogging;

	//////////////////////////////////////////////////////
	// Accessor methods
	//////////////////////////////////////////////////////
	/**
	 * Sets the server to connect to, passed using the server option.
	 * @param server the string specifying the server
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * Sets the user to authenticate as, passed using the login option.
	 * @param user a valid user on the server
	 */
	public void setUser(String user) {
		// A blank value here later becomes null without consulting "tfs.user", and a login is only
		// sent when both user and password are present.
		this.user = user;
	}

	/**
	 * Sets password to use when authenticating to the server.
	 * @param password the non-null password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/** 
	 * Sets whether or not a failed execution of the external program 
	 * should cause a BuildException to be thrown.
	 * @param failonerror <code>true</code> if exceptions should 
	 * be thrown, <code>false</code> if failed execution should be ignored
	 */
	public void setFailonerror(boolean failonerror) {        
		// Autoboxed, so an explicit false differs from "unset" and takes precedence over the
		// "tfs.failonerror" property.
		this.failonerror = failonerror;       
	}

	/**
	 * Set verbose mode. In verbose mode, the commands being executed 
	 * are output to the log.
	 * 
	 * @param verbose "true|false|on|off|yes|no"
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}        

	/**
	 * Set the name of the executable.
	 * 
	 * Use this method only to override an executable name altogether.
	 * 
	 * @param executable the name of the executable
	 */
	public void setExecutable(String executable) {
		// Bypasses the property and default lookup in configureCommandLine; if the name equals the
		// default executable name, it is still wrapped in cmd /c on Windows.
		this.commandLine.setExecutable(executable);
	}

	/**
	 * Adds a command-line argument.
	 */
	public Commandline.Argument createArg() {
		// Nested args are added while the build file is parsed, so they end up before anything
		// addOptionsAndArguments appends and after the server, login and command that setupOptions
		// prepends.
		return this.commandLine.createArgument();
	}

	/**
	 * Adds a command line option.
	 * @param option the command line option
	 */
	public void addConfiguredOption(CLCOption option) {
		if (option.getName() == null) {
			// Ant calls addConfigured methods after the nested element's attributes are set, so a
			// missing name can be detected here.
			throw this.newBuildException("the nested option element requires the name attribute");
		}

		// The option writes itself into a newly appended argument, keeping the order in which
		// nested elements appear.
		option.configureArgument(this.createArg());

	}

	/**
	 * Adds a new environment variable to set when launching 
	 * the command line executable.
	 * @param var environment variable to add
	 */
	public void addEnv(Environment.Variable var) {
		this.environment.addVariable(var);
	}        

	/**
	 * Set the working directory for the command to be executed.
	 * @param workingDirectory the working directory 
	 */
	public void setDir(File workingDirectory) {
		this.workingDirectory = workingDirectory;
	}       

	/**
	 * Set the timeout for the execution of the command. 
	 * @param timeout the timeout
	 */
	public void setTimeout (long timeout) {
		// Boxed so that null can keep meaning "no timeout".
		this.timeout = new Long(timeout);
	}
	
	//////////////////////////////////////////////////////
	// I/O and Redirection
	//////////////////////////////////////////////////////
	/**
	 * Specifies a set of redirections for this task.
	 * @param redirectorElement a redirector nested element instance
	 */
	public void addConfiguredRedirector(RedirectorElement redirectorElement) {
		if (this.redirectorElement != null) {
			// A second nested redirector is rejected and the first one is kept.
			throw this.newBuildException("cannot have > 1 nested <redirector>s");
		}
		this.redirectorElement = redirectorElement;
	}

	/**
	 * Names a file to which the standard output should be redirected.
	 * @param out the name of the file to write to
	 */
	public void setOutput(File out) {
		this.redirector.setOutput(out);
	}            

	/**
	 * Names a file from which the standard input should be read.
	 * @param input the input file
	 */
	public void setInput(File input) {
		if (this.setInput) {
			// Same flag as setInputString checks, so input and inputstring exclude each other in
			// either order.
			throw this.newBuildException("The \"input\" and \"inputstring\" attributes cannot both be specified");
		}
		this.setInput = true;
		this.redirector.setInput(input);
	}

	/**
	 * Relays standard input from the specified string.
	 * @param inputString the standard input
	 */
	public void setInputString(String inputString) {
		if (this.setInput) {
			throw this.newBuildException("The \"input\" and \"inputstring\" attributes cannot both be specified");
		}
		this.setInput = true;
		this.redirector.setInputString(inputString);
	}

	/**
	 * Whether the error stream from the exec'ed command should 
	 * be logged.
	 * @param logError <code>true</code> if the error stream should be logged
	 */
	public void setLogError(boolean logError) {
		this.redirector.setLogError(logError);
	}
	/**
	 * Names a file to which standard error is to be redirected.
	 * @param error the name of the file to write to
	 */
	public void setError(File error) {
		this.redirector.setError(error);
	}
	/**
	 * Names a property to set to the output from the program.
	 * @param outputProp the name of the property
	 */
	public void setOutputproperty(String outputProp) {
		this.redirector.setOutputProperty(outputProp);
	}

	/**
	 * Names a property to set to the error from the program.
	 * 
	 * @param propertyName the name of the property to set.
	 */
	public void setErrorProperty(String propertyName) {
		this.redirector.setErrorProperty(propertyName);
	}
	
	//////////////////////////////////////////////////
	// Environment
	/////////////////////////////////////////////////
	/**
	* Indicates whether the currently defined environment variables 
	* by this task should replace the environment variables running 
	* from the currently running Ant process.
	* 
	* @param newenv <code>true</code> to replace the current environment
	* <code>false</code> to extend it.
	*/
	public void setNewenvironment(boolean newenv) {
		this.newEnvironment = newenv;
	}        

	/**
	* Sets an Ant property to hold the exit code of 
	* the command.  This property will also be set if the command fails.
	*
	* @param resultProperty name of the property to hold the exit code
	*/
	public void setResultProperty(String resultProperty) {
		this.resultProperty = resultProperty;
	}

	/**
	* Sets an Ant property that is set to true if the
	* command succeeded. The property will not be set 
	* if the command failed.
	*
	* @param successProperty name of the Ant property to indicate success
	*/
	public void setSuccessProperty(String successProperty) {
		this.successProperty = successProperty;
	}

	/**
	* Sets an Ant property that is set to true if the
	* command failed. The property will not be set 
	* if the command succeeded.
	*
	* @param failureProperty name of the Ant property to indicate failure
	*/
	public void setFailureProperty(String failureProperty) {
		this.failureProperty = failureProperty;
	}

	/**
	 * Whether a failure to start the process should fail the task.
	 * @param flag "true|false|on|off|yes|no"
	 */
	public void setFailIfExecutionFails(boolean flag){
		this.failIfExecutionFails = new Boolean(flag);
	}
	
	
	/**
	 * Whether the the output redirector should append to the file.
	 * @param append "true|false|on|off|yes|no"
	 */
	public void setAppend(boolean append) {
		this.redirector.setAppend(append);
	}

	/**
	 * Sets the encoding to assume for the output stream.
	 * @param outputEncoding the output character encoding
	 */
	public void setOutputEncoding(String outputEncoding) {
		this.redirector.setOutputEncoding(outputEncoding);
	}

	/**
	 * Sets the encoding to assume for the error stream.
	 * @param errorEncoding the error character encoding
	 */
	public void setErrorEncoding(String errorEncoding) {
		this.redirector.setErrorEncoding(errorEncoding);
	}

	/**
	 * Sets the encoding to assume for the input stream.
	 * @param inputEncoding the input character encoding
	 */
	public void setInputEncoding(String inputEncoding) {
		this.redirector.setInputEncoding(inputEncoding);
	} 

	//////////////////////////////////////////////////////
	// Subclasses implement these methods
	//////////////////////////////////////////////////////    
	/**
	 * Get the executable description for this task.
	 * Subclasses must implement this method.
	 */
	protected abstract CLCExecutableDescription getExecutableDescription(); 
	
	/**
	 * Get the CLC command.
	 * <p>
	 * This should be a single word with no whitespace (e.g. "status" or "comment").
	 * <p>
	 * If <code>null</code> is returned then no CLC command will be
	 * prepended to the options and arguments.
	 * <P>
	 * Subclasses must implement this method.
	 * </p>
	 */    
	protected abstract String getCLCCommand();

	/**
	 * Add the options and arguments to the command line being built.
	 * <p>
	 * Note that subclasses should <b>not</b> add the server, user, password, or
	 * CLC command as these are dealt with separately. Tasks only need
	 * to add options and arguments that are specific to the command
	 * being called.
	 * </p>
	 * <P>
	 * Subclasses must implement this method.
	 * </p>
	 */
	protected abstract void addOptionsAndArguments();

	//////////////////////////////////////////////////////
	// To help implement subclasses
	//////////////////////////////////////////////////////
	/**
	 * Should the server option be added to the command line when a server
	 * has been specified?
	 * <p>The default implementation always returns <code>true</code></p>
	 * @return <code>true</code> if a server option should be added when a
	 * server is set. 
	 */
	 protected boolean shouldIncludeServerOption() {
		// Subclasses can return false to suppress the server option even when a server or
		// "tfs.server" is set.
		return true;
	}
	 
	/**
	 * Add an option to the command line that takes an argument.
	 * 
	 * @param option the name of the option
	 * @param argument the argument value
	 * @param prepend <code>true</code> if the option and argument should be 
	 * inserted at the start of the command line (rather than at the end.)
	 */
	protected final void addOption(String option, String argument, boolean prepend) {
		// A null argument yields an option without a value; configureArgument fills a new argument
		// placed at the start or the end of the command line.
		CLCOption clcOption = new CLCOption(option, argument);
		clcOption.configureArgument(this.commandLine.createArgument(prepend));
	}
	
	/**
	 * Add an option to the command line that takes an argument.
	 * <p>
	 * The option and argument are appended to the command line.
	 * </p>
	 * @param option the name of the option
	 * @param argument the argument value
	 */
	protected final void addOption(String option, String argument) {
		this.addOption(option, argument, false);
	}

	/**
	 * Add an option to the command line that takes no arguments.
	 * 
	 * @param option the name of the option
	 * @param prependOption if <code>true</code> then the option should be 
	 * added at the start of the command line (rather than the end)
	 */
	protected final void addOption(String option, boolean prependOption) {
		// Delegates with a null argument, producing a flag-style option.
		this.addOption(option, null, prependOption);
	}

	/**
	 * Add an option to the command line that takes no arguments.
	 * <p>
	 * The option is appended to the command line.
	 * </p>
	 * @param option the name of the option
	 */
	protected final void addOption(String option) { 
		this.addOption(option, false);
	}
	
	/**
	 * Add an argument to the command line.
	 * @param argument the argument
	 * @param prepend <code>true</code> if the argument should be added to the
	 * start of the command line (rather than the end)
	 */
	protected final void addArgument(String argument, boolean prepend) {
		// Each prepend goes ahead of everything added so far, so several prepended items end up in
		// the reverse order of the calls.
		this.commandLine.createArgument(prepend).setValue(argument);
	}
	
	/**
	 * Add an argument to the command line.
	 * @param argument the argument
	 */
	protected final void addArgument(String argument) {
		this.addArgument(argument, false);
	}
	
	/**
	 * Convenience method to return a BuildException.
	 * <P>
	 * The Task's location is included in the exception.
	 * </p>
	 * @param message the exception message
	 * @return a BuildException
	 */
	protected final BuildException newBuildException(String message) {
		// Passing the task location lets Ant report the build file position with the error.
		return new BuildException(message, this.getLocation());
	}

	/**
	 * Convenience method to return a BuildException.
	 * <P>
	 * The Task's location is included in the exception.
	 * </p>
	 * @param message the exception message
	 * @param cause the exception cause
	 * @return a BuildException
	 */
	protected final BuildException newBuildException(String message, Throwable cause) {
		return new BuildException(message, cause, this.getLocation());
	}

	/**
	 * Checks that a value is not null and throws
	 * a BuildException, if the value is null.
	 * 
	 * @param name the name of the value
	 * @param value the value
	 * @throws BuildException if the value is null
	 */
	protected final void checkRequired(String name, String value) {
		if (value == null) {        

			// For example, checkRequired("workspace", null) in a task named "workspace" throws
			// 'the attribute "workspace" is required for the workspace task'.
			throw newBuildException("the attribute \"" + name + "\" is required for the "
					+ this.getTaskName() + " task");

		}
	}
	
	//////////////////////////////////////////////////////
	// Main execution method
	//////////////////////////////////////////////////////
	public void execute() throws BuildException {

		// Must run first: it resolves the flags and the server, user and password that
		// setupOptions and the later steps read and unbox.
		this.configureOptions();
        
		// give the subclasses a chance to add any options/arguments
		this.setupOptions();         
        
		// The same description drives both the choice of executable and the interpretation of the
		// exit code.
		CLCExecutableDescription executableDescription = this.getExecutableDescription();
		// Runs after setupOptions so the captured logging arguments include the prepended server,
		// login and command.
		this.configure(executableDescription);        
		
		this.logBeforeExecute();
		
		// The stream handler is created only after configure has applied any nested redirector to
		// the redirector.
		Execute exec = new Execute(this.createStreamHandler(), this.createWatchdog());
		this.setEnvironmentOnExec(exec);
		this.setCommandLineOnExec(exec);
		this.setWorkingDirectoryOnExec(exec);
		exec.setNewenvironment(this.newEnvironment);             
		try {
			
			// Blocks until the process exits or the watchdog kills it.
			int exitCode = exec.execute();

			// The process was killed by the watchdog; with failonerror false this only warns, and
			// the exit code is still handled below.
			if (exec.killedProcess()){
				String msg = "Timeout: killed the sub-process";
				if (this.failonerror) {
					// closes the redirected output and error before the build stops
					redirector.complete();
					throw this.newBuildException(msg);
				}
				else {
					this.log(msg, Project.MSG_WARN);
				}
			}

			// this is the exit code of the command executed on the local side
			this.log("execute finished, exit code=" + exitCode, Project.MSG_VERBOSE);
			
			// Completes the redirection, which sets any output and error properties before the
			// result, success or failure properties are set.
			redirector.complete();

			this.handleExitCode(executableDescription, exitCode);

		} 
		catch (IOException ex) {
			// Reached when the process cannot be run or when redirection fails while completing;
			// failIfExecutionFails decides between throwing and warning.
			String message = this.executableNameForLogging + " failed: " + ex.getMessage();
			if (this.failIfExecutionFails) {
				throw this.newBuildException(message, ex);
			}
			else {
				this.getProject().log(message, Project.MSG_WARN);
			}
		}
		
	}
	
	private void logBeforeExecute() {
		
		if (this.verbose) {
			StringBuffer buf = new StringBuffer();
			buf.append(this.executableNameForLogging); 
			// Spaces go only between items, so for an executable named "client" with arguments
			// ["a", "b"] this logs "client a b" without a trailing space.
			if (this.argumentsForLogging.length > 0) {
				buf.append(" ");
			}
			for (int i = 0 ; i < this.argumentsForLogging.length ; i++) {
				buf.append(this.argumentsForLogging[i]);
				if ( i < this.argumentsForLogging.length - 1) {
					buf.append(" ");
				}
			}
			this.log(buf.toString(), Project.MSG_INFO);
		}
		
		// for debugging, with the password masked as above
		String[] commandForLogging = this.commandLine.getCommandline();
		for (int i = 0 ; i < commandForLogging.length ; i++) {
			commandForLogging[i] = this.sanitizeArgumentForLogging(commandForLogging[i]);
		}
		this.log(Commandline.describeCommand(commandForLogging), Project.MSG_VERBOSE);
				
	}
	
		
	/**
	 * Initialize the options from the command line arguments.
	 */
	private void setupOptions() {

		// Subclass options are appended first so that the prepends below land ahead of them.
		this.addOptionsAndArguments(); 

		// add command options - server
		if (this.server != null 
				&& this.shouldIncludeServerOption()) {
			// After the prepends that follow, the command line reads: command, login, server, then
			// the nested and subclass arguments.
			this.addOption("server", this.server, true);
		}        

		// The login is sent only when both user and password are known; either one alone sends
		// nothing.
		if (this.user != null && this.password != null) {
			// User and password are joined by a comma, which sanitizeArgumentForLogging uses to
			// find where the password starts.
			this.addOption("login", this.user + "," + this.password, true);
		}
		
		String command = this.getCLCCommand();
		if (command != null) {
			// Prepended last so it becomes the first argument after the executable.
			this.addArgument(this.getCLCCommand(), true);
		}
		

	}


	/**
	 * Configure the execution based on property and task settings.
	 */    
	private void configureOptions() {

		// Each configure step below fills a value only when no attribute set it, reading its
		// "tfs.*" property and, for the flags, a default after that.
		this.configureFailonerror();

		this.configureFailIfExecutionFails();

		this.configureVerbose();

		this.configureTimeout();

		this.configureWorkingDirectory();

		this.configureServer();

		this.configureUser();

		this.configurePassword();    

	}


	private void configure(CLCExecutableDescription executableDescription) {


		this.configureCommandLine(executableDescription); 
		this.configureEnvironment();
		this.configureRedirector();
			
	}
	

	
	private void configureCommandLine(CLCExecutableDescription executableDescription){
		
		// Non-null only if setExecutable was called or a nested attribute set it.
		String executable = this.commandLine.getExecutable();
		
		if (executable == null) {
        
			// The property name comes from the executable description; a blank value is treated as
			// unset and falls through to the default name.
			executable = this.getProject().getProperty(executableDescription.getExecutableConfigurationPropertyName());
			if (executable != null && executable.trim().length() == 0) {
				executable = null;
			}        

			if (executable == null) {
				executable = executableDescription.getDefaultExecutableName();
			}
			
		}
        
		File executableFile = new File(executable);
		// For example "/usr/local/bin/client" gives "client".
		this.executableNameForLogging = executableFile.getName();
		
		// Captured before the Windows wrapping below, so the log shows the real executable's
		// arguments rather than cmd's.
		this.argumentsForLogging = this.commandLine.getArguments();
		for (int i = 0 ; i < this.argumentsForLogging.length ; i++) {
			this.argumentsForLogging[i] = this.sanitizeArgumentForLogging(this.argumentsForLogging[i]);
		}
		
		// on Windows NT-family systems, run the default executable through cmd /c
		if (Os.isFamily("windows") && !Os.isFamily("win9x")
				&& executableDescription.getDefaultExecutableName().equals(executable)) {
			// Prepending the executable and then "/c" yields "cmd /c <executable> <arguments...>";
			// an executable other than the default name runs directly.
			this.commandLine.createArgument(true).setValue(executable);
			this.commandLine.createArgument(true).setValue("/c");
			executable = "cmd";
		}
		
		// finally point the command at the executable
		this.commandLine.setExecutable(executable);

	}


	/**
	 * Removes the password from a login argument for logging.
	 * @param arg the argument
	 * @return the sanitized argument
	 */
	private String sanitizeArgumentForLogging(String arg){
		
		// remove the password from logging     
		if (arg.length() >6 
				&& (arg.charAt(0) == '-' || arg.charAt(0) == '/')
				&& (arg.substring(1, 6).equals("login"))) {
		
			// An argument such as "-login:bob,pw" (longer than 6 characters, starting with '-' or
			// '/', then "login") becomes "-login:bob,*****"; with no comma, or a comma as the last
			// character, it is returned unchanged.
			int ix = arg.indexOf(",");
			if (ix != -1 && ix < arg.length() -1) {
				return arg.substring(0, ix+1) + "*****";
			}
		}
		
		return arg;
		
	}
	
	private void configureEnvironment(){
        
		// Ensuring that TP_NON_INTERACTIVE is set on Windows.
		if (Os.isFamily("windows")) {
			// Added on every Windows run, after any variables from nested env elements.
			Environment.Variable nonInteractive = new Environment.Variable();
			nonInteractive.setKey("TP_NON_INTERACTIVE");
			nonInteractive.setValue("TRUE");
			this.environment.addVariable(nonInteractive);         
		} 
		
	}
	
    
	/**
	 * Implements standard behavior to derive boolean flag values.
	 */
	private void configureFailonerror() {    
    
		// Precedence is the explicit attribute, then the "tfs.failonerror" property, then the
		// default; a null from the property helper counts as unset.
		if (this.failonerror == null) {
			// if the failonerror flag is set use it, otherwise use the default
			this.failonerror = Helpers.getBooleanFromProperty(this.getProject(), "tfs.failonerror");
			if (this.failonerror == null) {
				this.failonerror = DEFAULT_FAIL_ON_ERROR_VALUE ? Boolean.TRUE : Boolean.FALSE;
			}
		}    
	}
	
	private void configureFailIfExecutionFails() {    

		if (this.failIfExecutionFails == null) {        
			this.failIfExecutionFails = Helpers.getBooleanFromProperty(this.getProject(), "tfs.failifexecutionfails");                       
			if (this.failIfExecutionFails == null) {
				this.failIfExecutionFails = DEFAULT_FAIL_IF_EXECUTION_FAILS_VALUE ? Boolean.TRUE : Boolean.FALSE;
			}
		}        
	}
	
	private void configureVerbose() {    

		if (this.verbose == null){
			this.verbose = Helpers.getBooleanFromProperty(this.getProject(), "tfs.verbose");
			if (this.verbose == null) {
				this.verbose = DEFAULT_VERBOSE_VALUE ? Boolean.TRUE : Boolean.FALSE;
			}
		}        
	}
	
	/**
	 * Configures a timeout if one wasn't set in the build configuration.
	 */
	private void configureTimeout() {
           
		if (this.timeout == null) {
			try {
				// A null result leaves the timeout unset, so no watchdog is created; a parse
				// failure becomes a BuildException that names the property.
				this.timeout = Helpers.getLongFromProperty(this.getProject(), "tfs.timeout");
			}
			catch (NumberFormatException ex) {
				throw this.newBuildException("the property [tfs.timeout] could not be parsed as a long"); 
			}
			
		}
	}    
	
	/**
	 * Checks the working directory, if it was set. If there's no working
	 * directory we fallback to the project's base directory.
	 * 
	 * @throws BuildException if the specified directory doesn't exist or isn't 
	 * a directory.
	 */
	private void configureWorkingDirectory() {        
    
		// Existence is checked before isDirectory so a missing path gets the more specific
		// message.
		if (this.workingDirectory != null && !this.workingDirectory.exists()) {

			throw this.newBuildException("The specified directory ["
					+ this.workingDirectory.getAbsolutePath() + "] does not exist");

		}

		if (this.workingDirectory != null && !this.workingDirectory.isDirectory()) {

			throw this.newBuildException("The specified directory ["
					+ this.workingDirectory.getAbsolutePath() + "] is not a directory");        
		}
		
		// An explicit directory that passed both checks is kept; only an absent one falls back to
		// the base directory.
		if (this.workingDirectory == null) {
			// use the default directory
			this.workingDirectory = this.getProject().getBaseDir();
		}

		
	}
	
	/**
	 * Configures the server based on the configuration property. 
	 */
	private void configureServer() {

		if (this.server == null) {
			// The property is read only when the attribute was not given.
			this.server = this.getProject().getProperty("tfs.server"); 
		}
		
		// A blank value from either source becomes null, so setupOptions adds no server option.
		if (this.server != null && this.server.trim().length() == 0) {
			this.server = null;
		}
		

	}
	
	private void configureUser() {

		if (this.user == null) {
			this.user = this.getProject().getProperty("tfs.user");  
		}
		
		if (this.user != null && this.user.trim().length() == 0) {
			this.user = null;
		}

	}
	
	private void configurePassword() {

		// Resolved like the user; both must end up non-null for a login option to be added.
		if (this.password == null) {
			this.password = this.getProject().getProperty("tfs.password");        
		}
		
		if (this.password != null && this.password.trim().length() == 0) {
			this.password = null;
		}
		

	}

	/**
	 * Configures the redirector from the nested redirector element, if one was set.
	 */
	private void configureRedirector() {
    
		if (this.redirectorElement != null) {
			// Copies the nested element's settings into the redirector that createStreamHandler
			// uses next.
			redirectorElement.configure(this.redirector);
		}
	}

	//////////////////////////////////////////////////////
	// Configure exec
	//////////////////////////////////////////////////////
	private ExecuteStreamHandler createStreamHandler() {
    
		return this.redirector.createHandler();
	}
	
	/**
	 * Creates the the watchdog for the exec if there is a timeout.
	 * 	@return <code>null</code> if there isn't a timeout defined otherwise a new watchdog 
	 */
	private ExecuteWatchdog createWatchdog() {
    
		// A null watchdog lets Execute run with no time limit.
		return this.timeout == null ? null : new ExecuteWatchdog(timeout.longValue());
	}
	
	private void setEnvironmentOnExec(Execute exec){
        
		// Ant returns null when no variables were added, and then the child simply inherits the
		// current environment.
		String[] env = this.environment.getVariables();    
		if (env != null) {
			for (int i = 0; i < env.length; ++i) {
				this.log("Setting environment variable: " + env[i], Project.MSG_VERBOSE);
			}
			exec.setEnvironment(env);
		}
	}

	private void setCommandLineOnExec(Execute exec) {        
		// The array is the executable followed by all arguments, including any cmd /c wrapping.
		exec.setCommandline(this.commandLine.getCommandline());
	}
	
	private void setWorkingDirectoryOnExec(Execute exec) {
    
		if (this.workingDirectory != null) {            
			this.log("setting working directory to: " + this.workingDirectory, Project.MSG_VERBOSE);  
			exec.setWorkingDirectory(this.workingDirectory);
		}
	}
	
	
	//////////////////////////////////////////////////////
	// Handle the exit code
	//////////////////////////////////////////////////////

	/**
	 * Performs the post-exit handling of the exit code.
	 * 
	 * This method sets these if specified:
	 * <ul>
	 * <li>The result property</li>
	 * <li>The success or failure flags</li>
	 * </ul>    
	 * 
	 * It throws an exception based on these (if relevant):
	 * <ul>
	 * <li>the failonerror flag</li>
	 * <li>whether the exit code indicates a standard failure</li>
	 * </ul>    
	 * @param executableDescription
	 * @param exitCode the command's exit code
	 * @throws BuildException if the exit code indicates the command failed and
	 * either failonerror is set or the failure is not a standard one. 
	 */
	private void handleExitCode(CLCExecutableDescription executableDescription, int exitCode) {

		if (resultProperty != null) {
			// setNewProperty leaves an already defined property unchanged.
			this.getProject().setNewProperty(resultProperty, String.valueOf(exitCode));
		}

		// Which codes are failures, and which of those are standard, is decided by the executable
		// description.
		if (executableDescription.isFailure(exitCode)) {
			if (this.failureProperty != null) {
				this.getProject().setNewProperty(failureProperty, Boolean.TRUE.toString());                 
			}
			
			boolean standardFailure = executableDescription.isStandardFailure(exitCode); 
			
			// For example, a non-standard failure with exit code 3 yields "<name> failed (exit
			// code=3)"; a standard failure omits the code.
			StringBuffer message = new StringBuffer(this.executableNameForLogging + " failed");
			if (! standardFailure) {
				message.append(" (exit code=" + exitCode + ")");
			}
			
			// A non-standard failure always throws, even with failonerror false; only standard
			// failures can be downgraded to a warning.
			if (this.failonerror || ! standardFailure) {    
				message.append(" - see above for any failure messages (if redirecting output, you may need to set the logerror attribute to true)");
				throw this.newBuildException(message.toString());
			}  else {        
				message.append(" - continuing since failonerror=false");
				this.log(message.toString(), Project.MSG_WARN);
			}            
		} else {          
			if (this.successProperty != null) {
				this.getProject().setNewProperty(successProperty, Boolean.TRUE.toString());
			}
		}
		
	}

}
