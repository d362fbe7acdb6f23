/*
 * Shows a dialog that runs a ProgressJob on a background thread and mirrors its progress in a task
 * label, a subtask label, a progress bar and a log table. createDialogArea builds the widgets,
 * creates the Monitor and starts the worker thread. The job reports only through the Monitor,
 * whose methods pass each widget update to the UI thread with syncExec. The cancel button sets a
 * flag that the job must poll. The done, abort and errors fields pick the final summary, and close
 * is refused until done is set.
 */
package com.norrezo.ftp.burn;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 带有进度条的长任务处理框。
 */
public class ProgressDialog extends Dialog {
	private Label iconLabel;// 图标标签
	private Image imageError, imageAlarm;
	private Label taskLabel;// 当前任务标签
	private Label subtaskLabel;// 当前详细进度标签
	private ProgressBar progress;// 进度条
	private Button viewButton;// 查看详细信息按钮
	private boolean viewVisible = true;// 详细表格是否可见
	private Button cancelButton;// 取消按钮
	private Table table;// 详细任务进度列表
	/**
	 * Created lazily in createDialogArea, because the Display it posts updates to is only known
	 * once the shell exists.
	 */
	private Monitor monitor;// 监视器
	private ProgressJob job;// 任务定义
	/**
	 * Set only on the UI thread in the worker's final syncExec; close and the cancel button both
	 * check it.
	 */
	private boolean done;// 任务执行完毕
	private boolean abort;// 任务被终止
	/**
	 * Incremented on the UI thread by subTask for each "!" subtask, and on the worker thread when
	 * job.run throws a RuntimeException.
	 */
	private int errors;// 任务错误数目

	private String title = "进度";// 窗口标题
	private Cursor waitCursor;// 等待鼠标样式

	/**
	 * 内部类，将任务进度同步显示到对话框的进度监视器
	 */
	public class Monitor implements IProgressMonitor {
		private String task;// 任务名称
		private String subtask;// 子任务名称
		private int total;// 总项数
		private int finish;// 已经完成项数
		/**
		 * Volatile because the UI thread writes it from the cancel button while the worker thread
		 * reads it through isCanceled.
		 */
		private volatile boolean canceled;// 用户是否取消了任务
		private Display display;// 目标显示

		public Monitor(Display display) {
			this.display = display;
		}

		/**
		 * Resets the counters and rescales the bar to totalWork, then appends a table row holding
		 * the task name; later subTask calls write into column 1 of that last row.
		 */
		public void beginTask(final String name, final int totalWork) {
			finish = 0;
			total = totalWork;
			task = name;
			display.syncExec(new Runnable() {
				public void run() {
					taskLabel.setText(task);
					progress.setMinimum(0);
					progress.setMaximum(total);
					progress.setSelection(finish);
					// 添加一个任务开始标记
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(task);
					table.setTopIndex(table.getItemCount() - 1);
				}
			});
		}

		public void done() {
			// Fills the bar completely even when the job stopped early or reported less work than
			// announced.
			finish = total;
			display.syncExec(new Runnable() {
				public void run() {
					progress.setSelection(finish);
				}
			});
		}

		public void internalWorked(double work) {
			// The compound assignment narrows the sum back to int, so fractional work is dropped:
			// finish 3 plus 0.5 stays 3.
			finish += work;
			display.syncExec(new Runnable() {
				public void run() {
					progress.setSelection(finish);
				}
			});
		}

		public boolean isCanceled() {
			return canceled;
		}

		/**
		 * 辅助方法，用来中止任务
		 */
		public void setCanceled(boolean value) {
			canceled = value;
		}

		public void setTaskName(String name) {
			task = name;
			display.syncExec(new Runnable() {
				public void run() {
					taskLabel.setText(task);
				}
			});
		}

		/**
		 * Needs a row in the table, normally from beginTask, since it writes into the last row.
		 * For example, "!disk full" shows as "[disk full]" in red and adds one to errors, while
		 * "copy a" shows as "[copy a]".
		 */
		public void subTask(String name) {
			subtask = name;
			display.syncExec(new Runnable() {
				public void run() {
					subtaskLabel.setText(subtask);
					// 在最后一行记录中显示详细步骤，以"!"开头的表示错误
					TableItem item = table.getItem(table.getItemCount() - 1);
					if (subtask.startsWith("!")) {
						item.setText(1, "[" + subtask.substring(1) + "]");
						item.setForeground(table.getShell().getDisplay()
								.getSystemColor(SWT.COLOR_RED));
						errors++;
					} else
						item.setText(1, "[" + subtask + "]");
				}
			});
		}

		public void worked(int work) {
			finish += work;
			display.syncExec(new Runnable() {
				public void run() {
					progress.setSelection(finish);
				}
			});
		}

	}

	/**
	 * 创建进度对话框
	 * 
	 * @param parentShell
	 *            父窗口，可以为null
	 */
	protected ProgressDialog(Shell parentShell) {
		// Protected, so it is built through ProgressJob in the same package, which also sets the
		// job before open.
		super(parentShell);
	}

	/**
	 * 设置任务
	 * 
	 * @param job
	 */
	public void setJob(ProgressJob job) {
		this.job = job;
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 不创建按钮栏中的按钮。
	 */
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// Returning null leaves the standard button bar empty; the dialog area supplies its own
		// cancel/exit and view buttons instead.
		return null;
	}

	/**
	 * (non-Javadoc) Method declared in Window.
	 */
	protected void initializeBounds() {
		super.initializeBounds();
	}

	/**
	 * Returns the initial size to use for the shell.
	 */
	protected Point getInitialSize() {
		// Matches the size the view button restores when the table is shown again.
		return new Point(500, 400);
	}

	/**
	 * Returns the style of the dialog's shell.
	 * 
	 * @return the dialog's shell style
	 */
	protected int getShellStyle() {
		return super.getShellStyle();
	}

	/**
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {
		// monitor默认不创建
		if (monitor == null)
			monitor = new Monitor(parent.getDisplay());
		parent.getShell().setText(title);

		// create composite
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Four columns: icon plus task label (span 3); the bar (span 4); subtask label (span 2),
		// cancel and view buttons; then the table (span 4).
		GridLayout gl = new GridLayout(4, false);
		gl.marginWidth = 20;
		gl.marginHeight = 10;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 10;
		gl.marginTop = 20;
		top.setLayout(gl);

		// create image
		imageError = parent.getDisplay().getSystemImage(SWT.ICON_ERROR);
		imageAlarm = parent.getDisplay().getSystemImage(SWT.ICON_WARNING);
		iconLabel = new Label(top, SWT.NONE);
		iconLabel.setImage(parent.getDisplay().getSystemImage(SWT.ICON_WORKING));
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		iconLabel.setLayoutData(gd);

		// create main task label
		taskLabel = new Label(top, SWT.NONE);
		taskLabel.setText("当前任务");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		taskLabel.setLayoutData(gd);

		// create progress bar
		progress = new ProgressBar(top, SWT.SMOOTH);
		progress.setMinimum(0);
		progress.setMaximum(100);
		// Placeholder range and value, replaced when the job calls beginTask.
		progress.setSelection(50);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		progress.setLayoutData(gd);

		// create subtask label;
		subtaskLabel = new Label(top, SWT.NONE);
		subtaskLabel.setText("详细进度");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		subtaskLabel.setLayoutData(gd);
		cancelButton = new Button(top, SWT.NONE);
		cancelButton.setText("    取消    ");

		// create view button;
		viewButton = new Button(top, SWT.NONE);
		viewButton.setText("隐藏详细信息");

		// Column 0 holds task names and summary lines; column 1 holds the bracketed subtask text.
		table = new Table(top, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 4;
		table.setLayoutData(gd);
		TableColumn col = new TableColumn(table, SWT.NONE);
		col.setWidth(310);
		col = new TableColumn(table, SWT.NONE);
		col.setWidth(120);

		// 添加取消按钮消息,隐藏或显示表格
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// After the job finishes this button acts as "exit". Before that it only sets the
				// cancel flag and disables itself; the job keeps running until it checks
				// isCanceled.
				if (done)
					close();
				else {
					// 用户点击取消按钮
					abort = true;
					monitor.setCanceled(true);
					cancelButton.setEnabled(false);
				}
			};
		});

		viewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Toggles the log table and resizes the shell between 500x400 and 500x200 so the
				// hidden area does not leave a gap.
				viewVisible = !viewVisible;
				table.setVisible(viewVisible);
				if (viewVisible) {
					getShell().setSize(500, 400);
					viewButton.setText("隐藏详细信息");
				} else {
					getShell().setSize(500, 200);
					viewButton.setText("查看详细信息");
				}
			}
		});

		// 启动任务线程来处理耗时任务
		if (job != null)
			new Thread() {
				// Runs the job off the UI thread so the dialog stays responsive. Any widget access
				// from here must go through display.syncExec, as the Monitor methods do.
				public void run() {
					try {
						job.run(monitor);
					} catch (RuntimeException e) {
						// 任务异常中止，计为一个错误，对话框仍可退出
						e.printStackTrace();
						// A RuntimeException ends the job but is counted as one error, so the
						// summary below still runs and the exit button is enabled.
						errors++;
					}
					monitor.done();
					// Abort takes precedence over errors, which take precedence over success. For
					// example, a cancelled job with 2 errors still shows the cancelled message.
					monitor.display.syncExec(new Runnable() {

						public void run() {
							done = true;// 任务执行完毕
							if (abort) {
								iconLabel.setImage(imageAlarm);
								taskLabel.setText("操作已经被用户取消");
								subtaskLabel.setText("中止");
								TableItem item = new TableItem(table, SWT.NONE);
								item.setText("--- 操作已经被用户取消 ---");
							} else if (errors > 0) {
								iconLabel.setImage(imageError);
								taskLabel.setText("部分操作未完成，可能存在问题");
								subtaskLabel.setText(errors + "个错误");
								TableItem item = new TableItem(table, SWT.NONE);
								item.setText("--- " + errors + "个操作出现异常 ---");
							} else {
								taskLabel.setText("操作已经全部完成");
								subtaskLabel.setText("完成");
								TableItem item = new TableItem(table, SWT.NONE);
								item.setText("--- 操作已经全部完成 ---");
							}
							table.setTopIndex(table.getItemCount() - 1);
							// Re-enabled here because pressing cancel disabled it; from now on the
							// listener calls close.
							cancelButton.setText("退出");
							cancelButton.setEnabled(true);
						}
					});
				}
			}.start();
		return top;
	}

	public boolean close() {
		// Returning false keeps the shell open, so closing the window while the job runs has no
		// effect until done is set.
		if (!done)
			return false;
		else
			return super.close();
	}

	/**
	 * 等待时间大于0时，将父窗口的鼠标设置为等待样式。
	 */
	public void run(int waitForMillis) {
		// Only changes the parent shell's cursor; with no parent shell or a non-positive wait it
		// does nothing. The cursor comes from the display's system cursors and is cached in
		// waitCursor.
		if (waitForMillis > 0) {
			Shell shell = getParentShell();
			if (shell != null) {
				if (waitCursor == null)
					waitCursor = shell.getDisplay().getSystemCursor(
							SWT.CURSOR_WAIT);
				if (waitCursor != null)
					shell.setCursor(waitCursor);
			}
		}
	}

}
