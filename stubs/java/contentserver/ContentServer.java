package contentserver;

import java.io.File;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/**
 * Stand-in for the app's content server: an FTP server (Apache FtpServer) on 127.0.0.1, port 21,
 * FTP's default port that the app's FTPClient.connect(host) uses. It serves stubs/content, whose
 * files/ and tiles/ folders hold the media zip and the tiles zip, read-only to one user.
 */
public class ContentServer {

	public static final File CONTENT = new File("stubs/content");

	public static FtpServer start(String user, String password) throws FtpException {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		serverFactory.addListener("default", listener.createListener());

		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(CONTENT.getAbsolutePath());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(account);
		serverFactory.setUserManager(users);

		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}
}
