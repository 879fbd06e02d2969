/*
 * Sets up ACRA crash reporting so it collects a fixed list of fields without asking the user, and
 * sends each report to a local error file instead of to ACRA's default senders. init should run
 * once with the Application, before any crash is to be captured. It sets SILENT mode, the field
 * list and the logcat arguments, then swaps in CrashReportSender. That sender joins some of the
 * collected fields into labelled sections and passes the text to FileUtils.writeErrorFile.
 */
package com.ZaldaTo.core;

import android.app.Application;
import android.content.Context;

import com.ZaldaTo.common.utils.FileUtils;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class ACRAUtil {

	/**
	 * Fields ACRA collects; the sender writes only STACK_TRACE, DROPBOX, DUMPSYS_MEMINFO and
	 * LOGCAT, so the others are collected but do not reach the file.
	 */
	private static ReportField[] reportFields = new ReportField[] {
			ReportField.APP_VERSION_NAME,
			ReportField.ANDROID_VERSION, 
			ReportField.PHONE_MODEL,
			ReportField.CUSTOM_DATA,
			ReportField.BRAND, 
			ReportField.STACK_TRACE,
			ReportField.LOGCAT,
			ReportField.DROPBOX, 
			ReportField.DUMPSYS_MEMINFO, 
			};
	
	public static void init(Application app) {
		ACRAConfiguration acraConfiguration = new ACRAConfiguration();
		try {
			acraConfiguration.setMode(ReportingInteractionMode.SILENT);
		} catch (ACRAConfigurationException e) {
			e.printStackTrace();
		}
		acraConfiguration.setCustomReportContent(reportFields);
		// Limits the captured logcat to its last 500 lines, each with a timestamp.
		acraConfiguration.setLogcatArguments(new String[]{"-t", "500", "-v", "time"});
		ACRA.init(app, acraConfiguration, true);
		ErrorReporter errorReporter = ACRA.getErrorReporter();
		// Removing the existing senders first means reports reach only the file sender below.
		errorReporter.removeAllReportSenders();
		errorReporter.setReportSender(new CrashReportSender(app.getApplicationContext()));
	}
	
	static class CrashReportSender implements ReportSender {

		private final Context mContext;
		
		public CrashReportSender(Context context) {
			mContext = context;
		}

		@Override
		public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
			try {
				// Each field that is present becomes a header line and then its value; fields that
				// are absent are skipped. For example, a report with only a stack trace becomes
				// "STACK_TRACE\n<trace>\n". LOGCAT comes last and has no trailing newline.
				StringBuffer buff = new StringBuffer();

				if(errorContent.get(ReportField.STACK_TRACE) != null) {
					buff.append("STACK_TRACE" + "\n");
					buff.append(errorContent.get(ReportField.STACK_TRACE) + "\n");
				}
				if(errorContent.get(ReportField.DROPBOX) != null) {
					buff.append("DROPBOX" + "\n");
					buff.append(errorContent.get(ReportField.DROPBOX) + "\n");
				}
				if(errorContent.get(ReportField.DUMPSYS_MEMINFO) != null) {
					buff.append("DUMPSYS_MEMINFO" + "\n");
					buff.append(errorContent.get(ReportField.DUMPSYS_MEMINFO) + "\n");
				}
				if(errorContent.get(ReportField.LOGCAT) != null) {
					buff.append("LOGCAT" + "\n");
					buff.append(errorContent.get(ReportField.LOGCAT));
				}
				FileUtils.writeErrorFile(buff);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
