package com.norrezo.ftp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.eclipse.swt.SWT;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.stub.StubFtpServer;
import org.mockftpserver.stub.command.ListCommandHandler;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Test helpers: an embedded FTP server on 127.0.0.1 standing in for the device, and ways to
 * answer the modal dialogs that the code opens.
 */
public class TestSupport {
	public static final String USER = "ftp";
	public static final String PASSWORD = "interpeak";
	public static final String SLOW_USER = "slow";

	public final File home;
	public final int port;
	private final FtpServer server;

	/** Starts a server whose home holds tffs0/ and configuration/. */
	public TestSupport() throws Exception {
		home = Files.createTempDirectory("device").toFile();
		new File(home, "tffs0").mkdir();
		new File(home, "configuration").mkdir();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		// Like the device (and pyftpdlib), RMD removes a folder even while it is the working
		// directory; Apache FtpServer's own RMD refuses that as busy.
		CommandFactoryFactory commands = new CommandFactoryFactory();
		commands.addCommand("RMD", (session, context, request) -> {
			FtpFile dir = session.getFileSystemView().getFile(request.getArgument());
			session.resetState();
			session.write(new DefaultFtpReply(dir.isDirectory() && dir.delete() ? 250 : 550, "RMD"));
		});
		factory.setCommandFactory(commands.createCommandFactory());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		factory.setUserManager(users.createUserManager());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		// The same account sending at most 100 KB/s, so a download arrives in several reads.
		user.setName(SLOW_USER);
		user.setAuthorities(List.of(new TransferRatePermission(100000, 0)));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	public void stop() {
		server.stop();
	}

	/** Starts a MockFtpServer stub on a free 127.0.0.1 port whose LIST answers with this text. */
	public static StubFtpServer stub(String listing) throws InterruptedException {
		StubFtpServer stub = new StubFtpServer();
		stub.setServerControlPort(0);
		((ListCommandHandler) stub.getCommandHandler(CommandNames.LIST)).setDirectoryListing(listing);
		stub.start();
		while (!stub.isStarted()) {
			Thread.sleep(10);
		}
		return stub;
	}

	public static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	public static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	public static Display display() {
		return Display.getDefault();
	}

	/**
	 * Once a shell with the given title shows, hands it to the action; keeps looking every 100 ms
	 * while the event loop runs (e.g. inside a modal dialog opened after this call).
	 */
	public static void onShell(String title, Consumer<Shell> action) {
		onShell(s -> title.equals(s.getText()), action);
	}

	public static void onShell(Predicate<Shell> match, Consumer<Shell> action) {
		Display display = display();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (!s.isDisposed() && s.isVisible() && match.test(s)) {
						action.accept(s);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/** Presses the JFace button with the given id (IDialogConstants.OK_ID, ...). */
	public static void press(Shell shell, int buttonId) {
		Button b = find(shell, c -> c instanceof Button && Integer.valueOf(buttonId).equals(c.getData()));
		click(b);
	}

	public static void click(Widget c) {
		c.notifyListeners(SWT.Selection, new Event());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Control> T find(Composite parent, Predicate<Control> match) {
		for (Control c : parent.getChildren()) {
			if (match.test(c)) {
				return (T) c;
			}
			if (c instanceof Composite) {
				T found = find((Composite) c, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static <T> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new java.util.ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(all((Composite) c, type));
			}
		}
		return found;
	}

	/** The text boxes a user can type in, in the order they were made. */
	public static List<Text> editableTexts(Composite parent) {
		List<Text> texts = all(parent, Text.class);
		texts.removeIf(t -> (t.getStyle() & SWT.READ_ONLY) != 0);
		return texts;
	}

	public static Button button(Composite parent, String text) {
		return find(parent, c -> c instanceof Button && text.equals(((Button) c).getText()));
	}

	/** Runs the event loop until the condition holds or the time is up. */
	public static boolean waitUntil(long millis, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		Display display = display();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return done.getAsBoolean();
	}
}
