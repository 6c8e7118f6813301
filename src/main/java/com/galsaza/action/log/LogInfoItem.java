package com.galsaza.action.log;

/**
 * One log or feedback report sent to the log server: who sends it, what about, and the folder
 * whose files go with it.
 */
public class LogInfoItem {
	public String appName = "";
	public String subject = "";
	public String email = "";
	public String desc = "";
	public String issueType = "";
	public String feedback_type = "";
	/** Folder (or file) attached to the report. */
	public String filePath = LogPaths.rootLogPath;
}
