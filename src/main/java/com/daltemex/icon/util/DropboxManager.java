package com.daltemex.icon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.core.ImageCache;
import com.daltemex.icon.data.DBFile;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Mirrors label files with the extensions DaltemexLbl or leitzlbl from the root of the linked
 * Dropbox into a private "dropbox" directory. It keeps a map of them keyed by file name without
 * extension, and that map is guarded by the instance lock. A link is restored in init from a saved
 * token, or completed in processDropboxOnResume after linkToDropbox starts OAuth. Either way,
 * background threads then fetch the account name and run syncFiles. syncFiles lists the folder
 * page by page, fills the map, then starts a download thread and a watcher that polls from the
 * saved cursor every five seconds. Each change the watcher sees updates the map and restarts
 * downloads, and progress reaches the rest of the app only through local broadcasts.
 */
public class DropboxManager {
	public DropboxManager() {
		super();
	}

	/**
	 * Overwritten by init from saved config and by processDropboxOnResume from the OAuth result.
	 * It is set to null after unlinking, and hasLinkedAccount depends on it.
	 */
	private static String ACCESS_TOKEN = "<ACCESS TOKEN>";

	private static DropboxManager instance;

	public static DropboxManager getInstance() {
		if (instance == null) {
			instance = new DropboxManager();
		}
		return instance;
	}

	/**
	 * Only a non-empty saved token links the manager. Otherwise no client is built and no sync
	 * starts.
	 */
	public void init(final Context context) {

		ACCESS_TOKEN = AppConfig.getString("DropboxAccessToken");

		if (ACCESS_TOKEN.length() > 0) {
			this.client = newClient(ACCESS_TOKEN);
			this.isLinked = true;
			// Goes through getInstance rather than this. It reaches this object only when init is
			// called on the shared instance.
			DropboxManager.getInstance().setNeedReloadDropbox(true);
			new Thread() {
				@Override
				public void run() {
					// getLinkedAccountName starts its own thread and returns at once, so syncFiles
					// begins without waiting for the name.
					getLinkedAccountName(context);
					syncFiles(context);
				}
			}.start();
		}
	}

	/**
	 * The system property dropbox.host names another Dropbox API server (API and content calls,
	 * https on its default port), reached with the platform's trusted certificates instead of the
	 * SDK's pinned ones. Unset, the client talks to Dropbox.
	 */
	private static DbxClientV2 newClient(String accessToken) {
		String host = System.getProperty("dropbox.host");
		if (host == null) {
			return new DbxClientV2(DbxRequestConfig.newBuilder("").build(), accessToken);
		}
		StandardHttpRequestor requestor = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
			@Override
			protected void configureConnection(HttpsURLConnection connection) {
				connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
			}
		};
		DbxRequestConfig config = DbxRequestConfig.newBuilder("").withHttpRequestor(requestor).build();
		return new DbxClientV2(config, accessToken, new DbxHost(host, host, host, host));
	}

	private DbxClientV2 client;
	private Label replaceLabel = null;

	private String accountName = "";
	/**
	 * The cursor from the last page of the first listing. The watcher continues from it and
	 * overwrites it after each poll, so each poll reports only changes since the one before.
	 */
	private String lastCursor = null;
	private boolean needReloadDropboxLabels = false;
	private boolean isLinked = false;
	private boolean isFirstSyncCompleted = false;

	private boolean tokenWasRevoked = false;

	/**
	 * Keyed by file name without extension (see addDBFile), not by the full name.
	 */
	private HashMap<String, DBFile> loadedFiles = new HashMap<String, DBFile>();

	/**
	 * Volatile, because these flags are written by one thread and read in the loops of others.
	 */
	private volatile boolean shoudContinueThreadFilesDownload = true;
	private volatile boolean shouldContinueThreadRemoteDropboxChangesWatcher = true;

	/**
	 * Returns a copy made under the lock, so callers can iterate while background threads change
	 * the map.
	 */
	public synchronized ArrayList<DBFile> getDropBoxFilesList() {
		Collection<DBFile> list = loadedFiles.values();
		return new ArrayList<DBFile>(list);
	}

	public boolean getNeedReloadDropbox() {
		return needReloadDropboxLabels;
	}

	public void setNeedReloadDropbox(boolean needDropboxReload) {
		this.needReloadDropboxLabels = needDropboxReload;
	}

	public boolean hasLinkedAccount() {
		return (client != null && ACCESS_TOKEN != null && ACCESS_TOKEN.length() > 0);
	}

	/**
	 * Returns the cached name if there is one. Otherwise it starts a fetch and returns an empty
	 * string at once; receivers of ACCOUNT_CHANGED can then call again to get the name.
	 */
	public String getLinkedAccountName(final Context context) {
		if (accountName != null && accountName.length() > 0) {
			return accountName;
		}

		new Thread() {
			@Override
			public void run() {
				FullAccount account;
				try {
					account = client.users().getCurrentAccount();
					accountName = account.getName().getDisplayName();
					System.out.println(account.getName().getDisplayName());
					sendAccountChanged(context);
				} catch (DbxException e) {
					e.printStackTrace();
				}
			}
		}.start();

		return "";
	}

	public boolean getIsLinked() {
		return isLinked;
	}

	public synchronized boolean fileExistsInDropbox(String fileName) {
		return loadedFiles.containsKey(fileName);
	}

	/**
	 * The name is matched as given against keys without extension, so a full file name with its
	 * extension is not found.
	 */
	public synchronized boolean isNameAvailable(String fileName) {
		return !(loadedFiles.containsKey(fileName));
	}

	/**
	 * Set only when linkToDropbox starts OAuth, so a later resume handles the result once and
	 * ignores other resumes.
	 */
	private volatile boolean isLinkStarted = false;

	public void processDropboxOnResume(final Context context) {
		if (!isLinkStarted) {
			return;
		}
		isLinkStarted = false;

		// If a token revoke finished after the link was started, this resume is consumed without
		// reading a token.
		if (tokenWasRevoked) {
			tokenWasRevoked = false;
			return;
		}

		// An empty or null token sets isLinked to false and is still saved, which replaces any
		// earlier saved token.
		ACCESS_TOKEN = Auth.getOAuth2Token();
		isLinked = (ACCESS_TOKEN != null && ACCESS_TOKEN.length() > 0);

		AppConfig.putString("DropboxAccessToken", ACCESS_TOKEN);
		AppConfig.save();

		if (isLinked) {
			this.client = newClient(ACCESS_TOKEN);
			// Downloads skip files that already exist locally, so clearing the folder makes every
			// remote file download again for the new link.
			FilesManager.removeDropboxFolder(context);
			FilesManager.createDropboxFolder(context);
			DropboxManager.getInstance().setNeedReloadDropbox(true);
			new Thread() {
				@Override
				public void run() {
					getLinkedAccountName(context);
					syncFiles(context);
				}
			}.start();
		}
	}

	/**
	 * OAuth runs in a separate activity, and its token is read later by processDropboxOnResume. If
	 * starting it throws, isLinkStarted stays false and the next resume does nothing.
	 */
	public void linkToDropbox(Activity context) {
		try {
			Auth.startOAuth2Authentication(context, AppConstant.APP_KEY);
			isLinkStarted = true;
			tokenWasRevoked = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flags only ask the watcher and download loops to stop; each leaves at its next check.
	 * Local state and the saved token are cleared at once.
	 */
	public void unlinkFromDropBox(final Context context) {
		stopRemoteFilesCheckerThread();
		stopDownloadFilesThread();

		accountName = "";
		this.isLinked = false;
		this.lastCursor = null;

		synchronized (this) {
			loadedFiles.clear();
		}
		FilesManager.removeDropboxFolder(context);

		AppConfig.putString("DropboxAccessToken", "");
		AppConfig.save();

		// Whether the revoke succeeds or fails, the token and client are set to null and listeners
		// are told the account changed.
		new Thread(
			new Runnable() {

				@Override
				public void run() {
					try {
						client.auth().tokenRevoke();
						tokenWasRevoked = true;
						ACCESS_TOKEN = null;
						client = null;
						sendAccountChanged(context);
					} catch (DbxException e) {
						e.printStackTrace();
						ACCESS_TOKEN = null;
						client = null;
						sendAccountChanged(context);
					}
				}
			}
			).start();
	}

	/**
	 * Broadcasts that the first sync began, then does all network work on a new thread, so this
	 * returns at once.
	 */
	private void syncFiles(final Context context) {
		sendDropboxFirstSyncBegan(context);

		final Thread dropboxAnalyzeThread = new Thread() {
			@Override
			public void run() {
				ListFolderResult result;
				try {
					result =
							client
									.files()
									.listFolderBuilder("")
									.withRecursive(false)
									.start();

					// Handles one page per pass, then requests the next with that page's cursor
					// until getHasMore is false. An empty folder ends on the first pass.
					while (true) {
						for (Metadata metadata : result.getEntries()) {

							System.out.println(metadata.getPathLower());
							if (metadata instanceof FileMetadata) {
								FileMetadata implicitFile = (FileMetadata) metadata;

								String ext = Utility.getFileExt(implicitFile.getName());

								// Only these two extensions enter the map; other files and any
								// folders are skipped.
								if (ext.equals("DaltemexLbl") || ext.equals("leitzlbl")) {
									DBFile dbFile = new DBFile(implicitFile, metadata.getPathLower());
									addDBFile(dbFile);
								}
							}
						}

						if (!result.getHasMore()) {
							lastCursor = result.getCursor();

							// This order means listeners hear that the first sync is complete
							// before downloads and the watcher start.
							sendDropboxFirstSyncCompleted(context);
							isFirstSyncCompleted = true;
							// now we know what files is on dropbox, lets
							// download em to local app
							startDownloadFilesToLocalStorage(context);
							runFileSystemChangedCheckerThread(context);
							break;
						}
						else {
							result = client.files().listFolderContinue(result.getCursor());
						}
					}
				} catch (DbxException e) {
					// Any Dropbox error stops the first sync here. No completion broadcast is
					// sent, and neither downloads nor the watcher start.
					e.printStackTrace();
				}
			}
		};

		dropboxAnalyzeThread.start();
	}

	/**
	 * Each pass sleeps five seconds before polling. Every exception is printed and the loop goes
	 * on, so a failed poll is retried on the next pass until the flag is cleared.
	 */
	private void runFileSystemChangedCheckerThread(final Context context) {
		shouldContinueThreadRemoteDropboxChangesWatcher = true;
		new Thread() {
			public void run() {
				while (shouldContinueThreadRemoteDropboxChangesWatcher) {
					try {
						Thread.sleep(5000);

						// Start watching for remote file changes

						ListFolderResult result = null;

						result = client.files().listFolderContinue(lastCursor);

						lastCursor = result.getCursor();

						// For each change, the running download loop is told to stop, so it breaks
						// before its next unsynced file. Downloads restart below once the map is
						// updated.
						if (result.getEntries().size() > 0) {
							for (Metadata metadata : result.getEntries()) {

								// we need to stop files download thread,
								// because it
								// interferes with our process
								shoudContinueThreadFilesDownload = false;

								if (metadata instanceof DeletedMetadata) {
									// The extension is stripped so the name matches the map's
									// keys.
									String deletedFileName = FilePath.getFileNameWithoutExtension(metadata.getName());

									// Sends FILE_FROM_DROPBOX_REMOVED when the deleted name equals
									// the configured DROPBOX_DPOST_LABEL_NAME.
									if (AppConfig.getString("DROPBOX_DPOST_LABEL_NAME").equals(deletedFileName)) {
										Intent intent = new Intent("com.daltemex.icon.ACTION_FILE_FROM_DROPBOX_REMOVED");
										try {
											LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									DBFile deletedFile;
									synchronized (DropboxManager.this) {
										deletedFile = loadedFiles.remove(deletedFileName);
									}
									if (deletedFile != null) {
										FilesManager.removeLocalDropboxFile(context, deletedFile.getName());
										ImageCache.sharedInstance().clearMemoryCache();
									}

								}
								else if (metadata instanceof FileMetadata) {
									String ext = Utility.getFileExt(metadata.getName());
									if (ext.equals("DaltemexLbl") || ext.equals("leitzlbl")) {
										FileMetadata remoteFileMetaData = (FileMetadata) metadata;

										DBFile dbFile =
												new DBFile(remoteFileMetaData, metadata.getPathLower());

										DBFile oldFile;
										synchronized (DropboxManager.this) {
											// The old entry for the same name is dropped and its
											// local copy deleted. Because downloads skip existing
											// local files, this lets the new revision download.
											oldFile = loadedFiles.remove(dbFile.getNameWithoutExtension());
										}
										if (oldFile != null) {
											FilesManager.removeLocalDropboxFile(context, oldFile.getName());
										}

										addDBFile(dbFile);
									}
								}
							}

							// Notifying listeners that files on remote
							// site changed - added or removed

							sendDropboxRemoteFilesChanged(context);

							// we have to restart downloading files to sync'em
							// to local storage
							startDownloadFilesToLocalStorage(context);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private void stopRemoteFilesCheckerThread() {
		shouldContinueThreadRemoteDropboxChangesWatcher = false;
	}

	private void stopDownloadFilesThread() {
		shoudContinueThreadFilesDownload = false;
	}

	/**
	 * Works on a snapshot of the map taken under the lock. Files already synced are skipped, and
	 * the stop flag is checked only before an unsynced file. For each file, metadata is fetched by
	 * "/" plus the name, then that revision is downloaded.
	 */
	private void startDownloadFilesToLocalStorage(final Context context) {
		shoudContinueThreadFilesDownload = true;

		new Thread() {

			public void run() {
				int count = 0;
				ArrayList<DBFile> files;
				synchronized (DropboxManager.this) {
					files = new ArrayList<DBFile>(loadedFiles.values());
				}

				for (int i = 0, size = files.size(); i < size; i++) {
					DBFile file = files.get(i);

					// Skipped files do not add to count, so they trigger no broadcasts.
					if (file.getIsFileSynched()) {
						continue;
					}

					if (!shoudContinueThreadFilesDownload) {
						break;
					}

					String fileName = file.getName();

					File storagePath = context.getDir("dropbox", Context.MODE_PRIVATE);

					// A local file that already exists is treated as synced without being
					// downloaded.
					File myNewFile = new File(storagePath, fileName);
					// if file already exists on local storage(i.e app was
					// already ran and our procedure was executed
					// we do not need to resync it
					if (!myNewFile.exists()) {
						FileOutputStream outputStream = null;
						try {
							// The local file is created before any network call. On failure the
							// catch deletes it, so no partial file is left to be taken as synced.
							outputStream = new FileOutputStream(myNewFile);

							FileMetadata remoteFileMetaData =
									(FileMetadata) client.files().getMetadata("/" + fileName);

							client
									.files()
									.download(remoteFileMetaData.getPathLower(), remoteFileMetaData.getRev())
									.download(outputStream);

							outputStream.flush();
							outputStream.close();
							file.setIsFileSynched(true);
						} catch (Exception e) {
							e.printStackTrace();
							file.setIsFileSynched(false);
							// try to remove this file since operation failed
							if (outputStream != null) {
								try {
									outputStream.close();
								} catch (IOException e2) {
									e2.printStackTrace();
								}
							}

							if (myNewFile.exists()) {
								FilesManager.removeLocalDropboxFile(context, fileName);
							}

						}
					}
					else {
						file.setIsFileSynched(true);
					}
					count++;

					// Counts downloaded, failed and already-local files alike. With seven such
					// files, updates go out after the third and sixth, plus once after the loop.
					if (count % 3 == 0) {
						sendDropboxDataSourceshouldBeUpdated(context);
					}
				}

				sendDropboxDataSourceshouldBeUpdated(context);
			}

		}.start();
	}

	/**
	 * Returns without doing anything when no account is linked. The label is written to the temp
	 * folder on the calling thread; only the upload runs in the background. The map is not updated
	 * here; the watcher adds the new file when Dropbox reports it.
	 */
	public void saveToDropbox(String fileName, Label label, Context context) {
		if (!hasLinkedAccount()) {
			return;
		}

		final String localFilePath;
		final String dropBoxPath;

		fileName = Utility.removeWrongFileNameCharacters(fileName, true);

		Label tmpLabel = label.clone();

		tmpLabel.save(context, fileName, Enums.SaveLocation.TMPFolder);

		localFilePath = tmpLabel.getFileName();
		// The upload path always gets the DaltemexLbl extension, whatever file the label was
		// loaded from.
		dropBoxPath = "/" + tmpLabel.getFileNameWithoutExtension() + ".DaltemexLbl";

		new Thread() {
			@Override
			public void run() {
				FileInputStream inputStream = null;

				try {
					try {

						File myFile = new File(localFilePath);
						inputStream = new FileInputStream(myFile);

						// The temp file is removed only after a successful upload, so a failed one
						// leaves it in place.
						client.files().uploadBuilder(dropBoxPath).uploadAndFinish(inputStream);

						FilesManager.removeTmpDropboxFile(localFilePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Keys drop the extension, so "a.DaltemexLbl" and "a.leitzlbl" share the key "a" and the later
	 * one replaces the earlier.
	 */
	synchronized private void addDBFile(DBFile file) {
		loadedFiles.put(file.getNameWithoutExtension(), file);
	}

	/**
	 * A label set by replaceFile wins and is used only once. Otherwise the catalog's current
	 * label, if any, is saved under the removed file's name.
	 */
	private void afterLabelRemovedFromDropbox(String fileName, Context context) {

		if (replaceLabel != null) {
			saveToDropbox(fileName, replaceLabel, context);
			replaceLabel = null;
		}
		else {
			Label currentLabel = Catalog.getCurrentLabel();

			if (currentLabel != null) {
				saveToDropbox(fileName, currentLabel, context);
			}
		}
	}

	/**
	 * The entry, its local copy and the removal broadcast all happen before the remote delete. A
	 * re-save follows only if that delete succeeds, because a DbxException skips it.
	 */
	public void removeDropboxFile(final DBFile dbFile,
		final boolean needSaveLabel,
		final Context context
			) {
		new Thread() {
			public void run() {
				try {
					synchronized (DropboxManager.this) {
						loadedFiles.remove(dbFile.getNameWithoutExtension());
					}

					FilesManager.removeLocalDropboxFile(context, dbFile.getName());

					sendDropboxFileRemoved(context);

					client.files().delete("/" + dbFile.getName());

					if (needSaveLabel)
						afterLabelRemovedFromDropbox(dbFile.getNameWithoutExtension(), context);

				} catch (DbxException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Holds the lock only for the lookup; removal itself runs on its own thread. An unknown name
	 * does nothing.
	 */
	private synchronized void removeDropboxFileByName(String fileName, boolean needSaveLabel, Context context) {

		DBFile removed_file = loadedFiles.get(fileName);
		if (removed_file != null) {
			removeDropboxFile(removed_file, needSaveLabel, context);
		}

	}

	/**
	 * If a file with this name exists, it is deleted and a label is re-saved under the same name.
	 * The broadcast is sent whether or not the file existed.
	 */
	public void autoSaveDPostLabel(String fileName, Label label, Context context) {

		removeDropboxFileByName(fileName, true, context);

		if (AppConfig.getString("DROPBOX_DPOST_LABEL_NAME").equals(fileName)) {
			Intent intent = new Intent("com.daltemex.icon.ACTION_FILE_FROM_DROPBOX_REMOVED");
			try {
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A label stored outside Dropbox leads to a plain delete. A null label deletes and re-saves
	 * the current catalog label. Any other label is kept in replaceLabel and saved after the old
	 * file is deleted. If no file matches fileName, nothing is saved and replaceLabel stays set
	 * until a later removal that re-saves.
	 */
	public void replaceFile(String fileName, Label label, Context context) {
		// if changed label's storage on this moment is not Dropbox,
		// we just need to delete the old label
		if (label != null && label.labelStorage != Enums.LabelStorage.Dropbox) {
			removeDropboxFileByName(fileName, false, context);
		} // if new label does not exist, we save the current label
		else if (label == null) {
			removeDropboxFileByName(fileName, true, context);
		} // label has changed, so we need to replace the old one
		else if (label != null) {
			replaceLabel = label;

			String newLabelFileName = label.getFileNameWithoutExtension();

			// When the name changes, any file already under the new name is deleted first, without
			// re-saving.
			if (!newLabelFileName.equals(fileName)) {
				removeDropboxFileByName(newLabelFileName, false, context);
			}

			removeDropboxFileByName(fileName, true, context);
		}

	}

	/**
	 * Nothing happens if the old name is not in the map. After a successful move, only the old key
	 * is removed; the file under its new name enters the map through the watcher.
	 */
	public void renameFile(final String oldFileName, final String newFileName) {

		DBFile file;
		synchronized (this) {
			file = loadedFiles.get(oldFileName);
		}

		if (file != null) {

			final String fromPath = "/" + file.getName();
			final String toPath = "/" + newFileName + ".DaltemexLbl";

			new Thread() {
				public void run() {
					try {
						client.files().move(fromPath, toPath);
						synchronized (DropboxManager.this) {
							loadedFiles.remove(oldFileName);
						}
					} catch (DbxException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Returns an empty Label when no account is linked.
	 */
	public Label loadLabelForFile(DBFile dbFile, final Context context) {
		Label label = new Label();
		if (hasLinkedAccount()) {
			label.loadFromDropbox(context, dbFile.getName(), dbFile.getModificationDate());
		}
		return label;
	}

	// Broadcasts
	private void sendAccountChanged(final Context context) {
		// Each send method posts through LocalBroadcastManager to receivers in this app, and
		// ignores any failure so the calling thread carries on.
		Intent intent = new Intent("com.daltemex.icon.ACTION_DROPBOX_ACCOUNT_CHANGED");
		try {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	private void sendDropboxFirstSyncBegan(Context context) {
		Intent intent = new Intent("com.daltemex.icon.ACTION_DROPBOX_FIRST_SYNC_BEGAN");
		try {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	private void sendDropboxFirstSyncCompleted(Context context) {
		Intent intent = new Intent("com.daltemex.icon.ACTION_DROPBOX_FIRST_SYNC_COMPLETED");
		try {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	private void sendDropboxDataSourceshouldBeUpdated(Context context) {
		Intent intent = new Intent("com.daltemex.icon.ACTION_DROPBOX_UPDATE_DATASOURCE");
		try {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	private void sendDropboxRemoteFilesChanged(Context context) {
		Intent intent = new Intent("com.daltemex.icon.ACTION_DROPBOX_REMOTE_CHANGES_APPEARS");
		try {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	private void sendDropboxFileRemoved(Context context) {
		Intent intent = new Intent("com.daltemex.icon.ACTION_DROPBOX_FILE_REMOVED");
		try {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
}
