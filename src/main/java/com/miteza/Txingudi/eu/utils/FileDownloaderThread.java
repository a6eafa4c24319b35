package com.miteza.Txingudi.eu.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.brimeren.blgand.data.download.DownloadData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Downloads the remote files and tiles folders over FTP into the storage folders. State is
 * reported to the handler in Message.arg2.
 */
public class FileDownloaderThread extends Thread {

	private Handler handler;
	/**
	 * Volatile so that stopThread from another thread ends the copy loops.
	 */
	private volatile boolean stop = false;

	private DownloadData data = null;
	/**
	 * The counter is never reset, so the retry limit covers all restarts of this thread together.
	 */
	private Integer numberOfReconnectRetries = new Integer(0);

	// Estados para la ejecución de la descarga
	public static final int STATE_RUNNING = 0;
	public static final int STATE_DONE = 1;
	/**
	 * Sent when the progress or version file cannot be created or the copy fails.
	 */
	public static final int STATE_WRITE_PROTECTED = 2;
	public static final int STATE_ERROR = 3;
	private boolean downloadFiles;
	private boolean downloadTiles;

	public FileDownloaderThread(Handler handler, DownloadData downloadData,
			boolean downloadFiles, boolean downloadTiles) {
		this.handler = handler;
		this.data = downloadData;
		this.downloadFiles = downloadFiles;
		this.downloadTiles = downloadTiles;
	}

	@Override
	public void run() {
		downloadInformation();
	}

	public boolean stopThread() {
		stop = true;
		return stop;
	}

	private void downloadInformation() {
		FTPClient ftpClient = null;
		try {
			// Conectamos con el servidor y nos autenticamos
			ftpClient = connectToFTPServer(data.getFtpServer(),
					data.getFtpUser(), data.getFtpPassword());
			if (ftpClient != null) {

				transferFiles(ftpClient, data.getFtpRemoteFilesFolder(),
						data.getFtpRemoteTilesFolder(),
						data.getFilesDownloadFolder(),
						data.getTilesDownloadFolder());

				// Logout comes before disconnect. Success is reported only while the client is
				// still connected and the thread has not been stopped.
				ftpClient.logout();

				// Nos desconectamos del servidor
				if (ftpClient != null && ftpClient.isConnected()) {
					ftpClient.disconnect();

					if (!stop)
						sendSuccessMessage();
				}
			} else {
				if (!stop) {
					// Reintentamos la descarga si no se ha detenido el hilo y
					// no se ha podido conectar al servidor
					tryRestartDownload();
				}

			}

		} catch (FTPConnectionClosedException fex) {
			// Reintentamos la descarga si no se ha detenido el hilo y la
			// conexión con el servidor FTP se ha perdido
			if (!stop) {
				tryRestartDownload();
			}
		} catch (Exception e) {
			// Un fallo ya notificado ha detenido el hilo: se notifica una sola vez
			if (!stop)
				endThreadWithError();
		} finally {
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
				}

			}
		}

	}

	/**
	 * Connect and login exceptions are only printed; the last reply code decides the result. A
	 * refused login gives a non-positive reply, so this returns null and the caller retries.
	 */
	private FTPClient connectToFTPServer(String ftpServer, String user,
			String password) {

		// Instanciamos el cliente FTP
		FTPClient ftpClient = new FTPClient();

		try {
			ftpClient.connect(ftpServer);

			ftpClient.login(user, password);
		} catch (SocketException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();

		}

		if (ftpClient != null) {
			int reply = ftpClient.getReplyCode();

			if (!FTPReply.isPositiveCompletion(reply)) {

				try {
					ftpClient.disconnect();
				} catch (IOException e) {

					e.printStackTrace();
				}
				// Sin conexión se devuelve null para reintentar la descarga
				return null;
			}

			try {
				ftpClient.setTcpNoDelay(true);
			} catch (SocketException e) {
				endThreadWithError();
			}
		}

		return ftpClient;

	}

	/**
	 * Each restart calls downloadInformation recursively. With getNumberOfRetries() equal to 3,
	 * three restarts run and the fourth failure reports the error.
	 */
	private void tryRestartDownload() {

		numberOfReconnectRetries++;
		// Si no hemos superado el número de reintentos
		if (numberOfReconnectRetries <= data.getNumberOfRetries()) {

			// Reintentamos de nuevo la descarga
			downloadInformation();

		} else {

			// Mostramos el error en el handler
			endThreadWithError();

		}
	}

	/**
	 * Transfiere los ficheros y las teselas desde las carpetas remotas del
	 * servidor FTP a las carpetas locales de la SD card
	 * 
	 * @param ftpClient
	 *            : cliente FTP conectado al servidor
	 * @param sourceFilesRoot
	 *            : carpeta remota de los ficheros
	 * @param sourceTilesRoot
	 *            : carpeta remota de las teselas
	 * @param destinyFilesRoot
	 *            : carpeta local de destino de los ficheros
	 * @param destinyTilesRoot
	 *            : carpeta local de destino de las teselas
	 * @throws FTPConnectionClosedException
	 * @throws IOException
	 */
	private void transferFiles(FTPClient ftpClient, String sourceFilesRoot,
			String sourceTilesRoot, String destinyFilesRoot,
			String destinyTilesRoot) throws FTPConnectionClosedException,
			IOException {

		// Both listings are fetched before either flag is checked.
		FTPFile[] sourceFiles = ftpClient.listFiles(sourceFilesRoot);
		FTPFile[] sourceTiles = ftpClient.listFiles(sourceTilesRoot);

	
		if (downloadFiles) {

			// The progress file exists from before the copy until the version file is written, so
			// a leftover progress file marks an interrupted download.
			File fileProgressFile = FileDownloadUtils.generateProgressFile(
					data.getFilesDownloadFolder(), data.getFilesVersion());

			if (fileProgressFile == null) {

				sendWriteProtectionError();
				throw new IOException("Unable to generate progress file or copy files");
			}

			if (copyFiles(sourceFiles, destinyFilesRoot, ftpClient,
					sourceFilesRoot)) {
				//Eliminamos el archivo *-proggres si se ha completado de descargar el directorio
				File newVersionFile = FileDownloadUtils.generateVersionFile(data.getFilesDownloadFolder(), data.getFilesVersion());

				if(newVersionFile == null || stop){
					sendWriteProtectionError();
					throw new IOException("Unable to generate version file");
				}else
				FileDownloadUtils.deleteProggressFile(fileProgressFile);
			} else if (!stop) {
				sendWriteProtectionError();
				throw new IOException("Unable to download files");
			}

		}
		
		if(downloadTiles){
			File tilesProgressFile = FileDownloadUtils.generateProgressFile(
					data.getTilesDownloadFolder(), data.getTilesVersion());

			// A missing progress file is handled like a failed copy.
			if ((tilesProgressFile != null)
					&& copyFiles(sourceTiles, destinyTilesRoot, ftpClient,
							sourceTilesRoot)) {
				//Eliminamos el archivo *-proggres si se ha completado de descargar el directorio
				File newVersionFile = FileDownloadUtils.generateVersionFile(data.getTilesDownloadFolder(), data.getTilesVersion());

				if(newVersionFile == null || stop){
					sendWriteProtectionError();
					throw new IOException("Unable to generate version file");
				}else
				FileDownloadUtils.deleteProggressFile(tilesProgressFile);

			} else if (!stop) {

				sendWriteProtectionError();
				throw new IOException("Unable to generate progress file or copy files");
			}
		}

	}

	private void endThreadWithError() {
		Message m = handler.obtainMessage();
		m.arg2 = STATE_ERROR;
		handler.sendMessage(m);
		stopThread();

	}

	private void sendSuccessMessage() {
		Message m = handler.obtainMessage();
		m.arg2 = STATE_DONE;
		handler.sendMessage(m);

	}

	private void sendWriteProtectionError() {
		Message m = handler.obtainMessage();
		m.arg2 = STATE_WRITE_PROTECTED;
		handler.sendMessage(m);
		stopThread();

	}

	/**
	 * Copies recursively into toDirectory. A file whose copy throws IOException is retried up to
	 * getNumberOfRetries() times, and the count restarts for each file. A local file that cannot
	 * be opened ends the loop at once. Returns false when stopped or when retries run out before
	 * the list ends.
	 */
	private boolean copyFiles(FTPFile[] ftpFiles, String toDirectory,
			FTPClient ftpClient, String sourceRoot)
			throws FTPConnectionClosedException {

		boolean succed = true;
		int numberOfRetriesForFile = 0;
		int index = 0;
		Message m = handler.obtainMessage();
		String targetDirName = null;

		if (m.arg1 != STATE_DONE) {
			File sdcard = Environment.getExternalStorageDirectory();
			// toDirectory is joined to the storage path without a separator, so it must begin with
			// "/".
			File directory = new File(sdcard.getAbsolutePath() + toDirectory);

			if (!directory.exists()) {
				directory.mkdirs();
			}

			// Iniciamos el recorrido de los ficheros contenidos en el
			// directorio
			// del servidor
			while ((numberOfRetriesForFile < data.getNumberOfRetries())
					&& (index < ftpFiles.length) && !stop) {
				FTPFile file = null;

				// Obtenemos el siguiente fichero a transferir
				file = ftpFiles[index];
				try {

					// Comprobamos que el fichero no sea un directorio
					if (file.isDirectory()) {

						// Si se trata de un directorio realizamos una copia
						// igual
						// pero en el nuevo subdirectorio que hereda de
						// <code>toDirectory</code>
						// directorio padre

						FTPFile[] childFiles = ftpClient.listFiles(String
								.format("%s%s/", sourceRoot, file.getName()));

						targetDirName = new File(toDirectory, file.getName())
								.getAbsolutePath();
						// The call comes before "&& succed" so subfolders are still copied after
						// an earlier failure.
						succed = copyFiles(childFiles, targetDirName, ftpClient,
								String.format("%s%s/", sourceRoot,
										file.getName())) && succed;

					} else {

						// Files whose local copy already has the remote size are skipped, so a
						// restart resumes the download.
						if (!remoteFileAlreadyDownloaded(file, directory)) {
							// Obtenemos el fichero destino y lo guardamos en
							// directory,
							// si existe sobreescribimos el contenido
							File destinyFile = new File(directory,
									file.getName());
							
							try {							
							FileOutputStream stream = new FileOutputStream(destinyFile);
							try {
								// Binary mode keeps bytes from being translated in transit.
								ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

								ftpClient.retrieveFile(sourceRoot
										+ file.getName(), stream);
							} finally {
								stream.close();
							}

							// A size mismatch is raised as IOException so the same index is
							// retried.
							if (!sameSize(destinyFile, file)) {
								throw new IOException("Error copying file");
							}
						
						} catch (FileNotFoundException e) {
							succed = false;
							break;
						} 

						}

					}
					// Volvemos a reiniciar el número de reintentos para el
					// siguiente fichero y continuamos el bucle
					numberOfRetriesForFile = 0;
					index++;

				}  catch (FTPConnectionClosedException f) {
					// Connection loss is passed up so downloadInformation can restart the whole
					// download.
					throw f;

				} catch (IOException ex) {
					// Incrementamos el número de intentos de copia ref. a este
					// fichero
					numberOfRetriesForFile++;

				}

			}
			// Stopping or running out of retries leaves index short of the list length.
			if(index < ftpFiles.length)
				succed = false;
		}
		return succed;
	}

	private boolean sameSize(File destinyFile, FTPFile remoteFile) {

		return destinyFile.length() == remoteFile.getSize();

	}

	/**
	 * Compares sizes only, not content.
	 */
	private boolean remoteFileAlreadyDownloaded(FTPFile remoteFile,
			File localDirectory) {
		boolean downloaded = false;

		File localFile = new File(localDirectory, remoteFile.getName());

		if (localFile.exists() && localFile.length() == remoteFile.getSize()) {
			downloaded = true;
		}
		return downloaded;
	}

	private boolean reconnectWithServer(FTPClient ftpClient) {

		boolean succed = true;
		while (numberOfReconnectRetries < data.getNumberOfRetries()) {

			ftpClient = connectToFTPServer(data.getFtpServer(),
					data.getFtpUser(), data.getFtpPassword());

			try {

				transferFiles(ftpClient, data.getFtpRemoteFilesFolder(),
						data.getFtpRemoteTilesFolder(),
						data.getFilesDownloadFolder(),
						data.getTilesDownloadFolder());

			} catch (Exception e) {
				// Incrementamos el número de reintentos de reconexión
				numberOfReconnectRetries++;

				// Si hemos alcanzado el número de reintentos
				if (numberOfReconnectRetries == data.getNumberOfRetries()) {
					// Mostramos el error en el handler
					endThreadWithError();
				}

			}

		}

		return succed;
	}
}
