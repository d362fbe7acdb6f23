package com.norrezo.ftp.burn;

import com.norrezo.ftp.net.IFtpDataListener;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Maps FTP transfer events to 100 progress units: 0-4 for receiving, 10-14 for sending.
 */
public class FtpBurnMonitorListener implements IFtpDataListener {

	private static final int PROGRESS_UNIT_COUNT = 100;
	private int last;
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
		// A start event after this, with no new beginTransmit, gets unit -1 and shows no
		// incremental progress.
		this.total = -1;
	}

	public boolean dataTransmit(int event, String file, long bytes, Object par) {
		// par must be an IProgressMonitor, or the cast throws.
		IProgressMonitor monitor = (IProgressMonitor) par;
		switch (event) {
		case 0: // receive start
			monitor.beginTask("正在" + action + " " + this.file + "...", PROGRESS_UNIT_COUNT);
			last = 0;
			// Example: total 25000 gives unit 250, so 5000 bytes shows 20 units. A total below 100
			// gives unit 0, and the bar then moves only at the end.
			if (total > 0)
				unit = total / PROGRESS_UNIT_COUNT;
			else
				unit = -1;
			break;
		case 1: // receiving
			monitor.subTask("接收" + bytes + " B");
			if (unit > 0) {
				int current = (int) (bytes / unit);
				if (current > last) {
					monitor.worked(current - last);
					last = current;
				}
			}
			break;
		case 2: // receive end
			monitor.subTask("接收完成");
			// Adds whatever remains of the 100 units, so the task finishes even if chunks
			// under-reported.
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		case 3: // receive stopped
			// The "!" prefix marks a failure on a required file.
			if (required)
				monitor.subTask("!中止接收");
			else
				monitor.subTask("中止接收");
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		case 4: // receive error
			if (required)
				monitor.subTask("!接收错误");
			else
				monitor.subTask("接收错误");
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		case 10: // send start
			monitor.beginTask("正在" + action + " " + this.file + "...", PROGRESS_UNIT_COUNT);
			last = 0;
			if (total > 0)
				unit = total / PROGRESS_UNIT_COUNT;
			else
				unit = -1;
			break;
		case 11: // sending
			monitor.subTask("发送" + bytes + " B");
			if (unit > 0) {
				int current = (int) (bytes / unit);
				if (current > last) {
					monitor.worked(current - last);
					last = current;
				}
			}
			break;
		case 12: // send end
			monitor.subTask("发送完成");
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		case 13: // send stopped
			if (required)
				monitor.subTask("!中止发送");
			else
				monitor.subTask("中止发送");
			if (last < PROGRESS_UNIT_COUNT) {
				monitor.worked(PROGRESS_UNIT_COUNT - last);
				last = PROGRESS_UNIT_COUNT;
			}
			break;
		case 14: // send error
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
		// Returns false once the monitor is cancelled, which signals the transfer to stop.
		return !monitor.isCanceled();
	}

}
