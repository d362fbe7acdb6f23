/*
 * Turns FTP transfer events into progress on an Eclipse IProgressMonitor passed as the event
 * parameter, scaling bytes to 100 work units. beginTransmit sets the expected size, each BEGIN
 * event derives the bytes per unit from it, progress events report only newly reached units, and
 * any end, abort or error event tops the bar up to 100.
 */
package com.norrezo.ftp.ui;

import com.norrezo.ftp.net.FtpConnect;
import com.norrezo.ftp.net.IFtpDataListener;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * FTP数据流状态监视器<br>
 */
public class FtpDataMoniterListener implements IFtpDataListener {

	//100 份进度，事实上，100 份对于监视速度来说，已经满足应用要求
	private static final int PROGRESS_UNIT_COUNT = 100;
	/**
	 * Units already reported to the monitor in the current task.
	 */
	private int last; //上一次所进度
	private long unit;//一个进度单位所含字节数
	private long total;

	/**
	 * This must be called before BEGIN_GET or BEGIN_PUT, because total is read only there to size
	 * the progress unit.
	 */
	public void beginTransmit(long filesize) {
		total = filesize;
	}

	public void endTransmit() {
		// Leaves total negative, so a later BEGIN event without a new beginTransmit gets no
		// incremental progress.
		total = -1;
	}
	
	@Override
	public boolean dataTransmit(int event, String file, long bytes, Object par) {
		IProgressMonitor monitor = (IProgressMonitor)par;
		switch(event) {
			case FtpConnect.BEGIN_GET: //开始接收
				monitor.beginTask(String.format("正在接收 %s 文件...", file), PROGRESS_UNIT_COUNT);
				last = 0;
				// E.g. total 250000 gives unit 2500; a total under 100 gives unit 0, so only the
				// final top-up moves the bar.
				if(total > 0) {
					unit = total / PROGRESS_UNIT_COUNT;
				} else {
					unit = -1;
				}
				break;
			case FtpConnect.GETTING: //接收中
				monitor.subTask(String.format("已经接收 %d 字节", bytes));	
				if(unit > 0) {
					// E.g. bytes 12600 with unit 2500 gives 5; with last at 3, worked(2) is
					// reported and last becomes 5.
					int current = (int)(bytes / unit);
					if(current > last) {
						monitor.worked(current - last);
						last = current;
					}
				}
				break;
			case FtpConnect.END_GET: //接收完成
				monitor.subTask("接收完成");
				// Fills the remaining units so the task ends at 100 whether or not the size was
				// known.
				if (last < PROGRESS_UNIT_COUNT) {
					monitor.worked(PROGRESS_UNIT_COUNT - last);
					last = PROGRESS_UNIT_COUNT;
				}
				break;
			case FtpConnect.ABORT_GET: //中止接收
				monitor.subTask("中止接收");
				if (last < PROGRESS_UNIT_COUNT) {
					monitor.worked(PROGRESS_UNIT_COUNT - last);
					last = PROGRESS_UNIT_COUNT;
				}
				break;	
			case FtpConnect.ERROR_GET: //接收错误
				monitor.subTask("接收错误");
				if (last < PROGRESS_UNIT_COUNT) {
					monitor.worked(PROGRESS_UNIT_COUNT - last);
					last = PROGRESS_UNIT_COUNT;
				}
				break;
			case FtpConnect.BEGIN_PUT: //开始发送
				monitor.beginTask(String.format("正在发送 %s 文件...", file), PROGRESS_UNIT_COUNT);
				last = 0;
				if(total > 0) {
					unit = total / PROGRESS_UNIT_COUNT;
				} else {
					unit = -1;
				}					
				break;
			case FtpConnect.PUTTING: //发送中
				monitor.subTask(String.format("已经发送 %d 字节", bytes));	
				if(unit > 0) {
					int current = (int)(bytes / unit);
					if(current > last) {
						monitor.worked(current - last);
						last = current;
					}
				}				
				break;
			case FtpConnect.END_PUT: //发送完成
				monitor.subTask("发送完成");
				if (last < PROGRESS_UNIT_COUNT) {
					monitor.worked(PROGRESS_UNIT_COUNT - last);
					last = PROGRESS_UNIT_COUNT;
				}				
				break;
			case FtpConnect.ABORT_PUT: //中止发送
				monitor.subTask("中止发送");
				if (last < PROGRESS_UNIT_COUNT) {
					monitor.worked(PROGRESS_UNIT_COUNT - last);
					last = PROGRESS_UNIT_COUNT;
				}				
				break;	
			case FtpConnect.ERROR_PUT: //发送错误
				monitor.subTask("发送错误");
				if (last < PROGRESS_UNIT_COUNT) {
					monitor.worked(PROGRESS_UNIT_COUNT - last);
					last = PROGRESS_UNIT_COUNT;
				}				
				break;	
			
		}
		// Returns false once the user cancels the monitor, which is how cancellation reaches the
		// caller.
		return !monitor.isCanceled();
	}

}
