/*
 * Turns FTP transfer events into calls on the IProgressMonitor passed as the event parameter.
 * beginTransmit must run before a transfer so that the task title and the bytes per unit are
 * known. The BEGIN event then starts the task, progress events add units as the byte count grows,
 * and each end, abort or error event tops up to the full count. Failure messages get a leading "!"
 * only when the file was marked required.
 */
package com.norrezo.ftp.burn;

import com.norrezo.ftp.net.FtpConnect;
import com.norrezo.ftp.net.IFtpDataListener;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Maps FTP transfer events to 100 progress units: the GET events for receiving, the PUT events
 * for sending.
 */
public class FtpBurnMonitorListener implements IFtpDataListener {

	private static final int PROGRESS_UNIT_COUNT = 100;
	/**
	 * Units already reported for the current transfer, so worked receives only the increase.
	 */
	private int last;
	/**
	 * Bytes per unit, or -1 when the size is unknown, which turns off incremental progress.
	 */
	private long unit;
	private long total;
	private boolean required = true;
	private String action;
	private String file;

	/**
	 * The three-argument form marks the file required, its default.
	 */
	public void beginTransmit(String action, String file, long total) {
		beginTransmit(action, file, total, true);
	}

	public void beginTransmit(String action, String file, long total, boolean required) {
		this.action = action;
		this.file = file;
		this.total = total;
		this.required = required;
	}

	public void endTransmit() {
		// Makes the next BEGIN event compute unit -1 unless beginTransmit is called first.
		this.total = -1;
	}

	public boolean dataTransmit(int event, String file, long bytes, Object par) {
		// par must be an IProgressMonitor; any other type fails with ClassCastException.
		IProgressMonitor monitor = (IProgressMonitor) par;
		switch (event) {
		case FtpConnect.BEGIN_GET: // receive start
			monitor.beginTask("正在" + action + " " + this.file + "...", PROGRESS_UNIT_COUNT);
			last = 0;
			// For example, total 1,000,000 gives unit 10,000. A total from 1 to 99 gives unit 0,
			// so only the closing event reports progress.
			if (total > 0)
				unit = total / PROGRESS_UNIT_COUNT;
			else
				unit = -1;
			break;
		case FtpConnect.GETTING: // receiving
			monitor.subTask("接收" + bytes + " B");
			if (unit > 0) {
				// For example, with unit 10,000, bytes 255,000 gives 25; if last is 20, worked(5)
				// is reported and last becomes 25. Progress never goes backwards.
				int current = (int) (bytes / unit);
				if (current > last) {
					monitor.worked(current - last);
					last = current;
				}
			}
			break;
		case FtpConnect.END_GET: // receive end
			monitor.subTask("接收完成");
			// Tops up to 100 so the task always reaches its full count, even when the size was
			// unknown or integer division left units short.
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		case FtpConnect.ABORT_GET: // receive stopped
			if (required)
				monitor.subTask("!中止接收");
			else
				monitor.subTask("中止接收");
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		case FtpConnect.ERROR_GET: // receive error
			if (required)
				monitor.subTask("!接收错误");
			else
				monitor.subTask("接收错误");
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		case FtpConnect.BEGIN_PUT: // send start
			monitor.beginTask("正在" + action + " " + this.file + "...", PROGRESS_UNIT_COUNT);
			last = 0;
			if (total > 0)
				unit = total / PROGRESS_UNIT_COUNT;
			else
				unit = -1;
			break;
		case FtpConnect.PUTTING: // sending
			monitor.subTask("发送" + bytes + " B");
			if (unit > 0) {
				int current = (int) (bytes / unit);
				if (current > last) {
					monitor.worked(current - last);
					last = current;
				}
			}
			break;
		case FtpConnect.END_PUT: // send end
			monitor.subTask("发送完成");
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		case FtpConnect.ABORT_PUT: // send stopped
			if (required)
				monitor.subTask("!中止发送");
			else
				monitor.subTask("中止发送");
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		case FtpConnect.ERROR_PUT: // send error
			if (required)
				monitor.subTask("!发送错误");
			else
				monitor.subTask("发送错误");
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		default:
			break;
		}
		// Returns false once the monitor is cancelled, which reports the cancellation back to the
		// caller.
		return !monitor.isCanceled();
	}

}
