/*
 * Manages files in the app's private storage. It takes a file named by an intent, either a local
 * path or an HTTP download into app storage, and reports the result through the listener given to
 * setFileDidUploadlistener. That listener is called without a null check, so it must be set before
 * loading. It creates the favorites file and the deleted-templates file, copies old files over
 * once, and keeps a "merge" directory of at most five recent files, deleting the oldest by
 * modification time. Other helpers read merge files, write Catalog's deleted-templates list and
 * delete files in the dropbox and saved_templates directories.
 */
package com.daltemex.icon.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.constants.Paths;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.FileIO;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.merge.MergeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

public class FilesManager {

	/**
	 * Receives a success flag and a path. File-scheme loads and failed downloads report here; a
	 * successful download does not.
	 */
	private AcMain.OnFileDidUpload onFileDidUploadListener;
	/**
	 * Cap on non-label files in the merge directory; getRecentFileName compares the filtered
	 * listing's count with it.
	 */
	private static int max_recent_files_count = 5;


	public void loadFileFromWebOrFileSystem(Intent data, Context context) {
		String fileUri = "";
		String path = "";
		Uri original_uri;
		fileUri = data.getData().toString();
		if (fileUri != null && fileUri.length() > 0 ) {
			String scheme = data.getScheme();
			// File URIs are used in place, so the local path goes straight to the listener.
			if (scheme.equals("file")) {
				path = data.getData().getPath();
				onFileDidUploadListener.onFileDidUploaded(true, path);
				data.setData(null);
			} else if (scheme.equals("http") || scheme.equals("https")) {
				// HTTP(S) URIs are downloaded. A non-200 reply or any exception reports failure
				// with an empty path, while success makes no callback here.
				original_uri = Uri.parse(fileUri);
				try {
					if (!loadFileToTmpAsync(original_uri, context)) {
						onFileDidUploadListener.onFileDidUploaded(false, path);
					}
					data.setData(null);
				} catch (Exception e) {
					e.printStackTrace();
					onFileDidUploadListener.onFileDidUploaded(false, path);
				}
			} else if (fileUri.contains("content://")) {
				// Content URIs get no callback; only the intent data is cleared.
				data.setData(null);
			}
		}
	}


	/**
	 * Downloads on the calling thread into a private app file named after the last segment of the
	 * URL path, so a path /a/b.lbl gives b.lbl. Returns true only on HTTP 200, and the connection
	 * is disconnected on both branches.
	 */
	private boolean loadFileToTmpAsync(Uri original_uri, Context context) throws IOException {
		boolean isLoaded = false;
		URL url = new URL(original_uri.toString());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (connection.getResponseCode() == 200) {
			String disposition = connection.getHeaderField("Content-Disposition");
			if (disposition != null) {
				disposition.indexOf("filename=");
			}
			InputStream input = connection.getInputStream();
			FileOutputStream output = null;
			try {
				// Copies in 1 KB chunks until read returns -1; MODE_PRIVATE overwrites an existing
				// file of the same name.
				output = context.openFileOutput(new File(url.getPath()).getName(), Context.MODE_PRIVATE);
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				while ((bytesRead = input.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
			} finally {
				// Streams and connection are closed even when the copy throws, and the exception
				// still reaches the caller, which reports failure.
				if (output != null) {
					output.close();
				}
				input.close();
				connection.disconnect();
			}
			isLoaded = true;
		} else {
			connection.disconnect();
		}
		return isLoaded;
	}


	/**
	 * Reads a whole file into an array sized by its length. After a short first read, later reads
	 * go to a scratch buffer and are copied to offset size - remain, so a 10-byte file read as 6
	 * then 4 bytes places the second chunk at index 6.
	 */
	@SuppressWarnings("resource")
	private static byte[] fullyReadFileToBytes(File f) throws IOException {
		int size = (int) f.length();
		byte bytes[] = new byte[size];
		byte tmpBuff[] = new byte[size];
		FileInputStream fis = new FileInputStream(f);
		try {
			int read = fis.read(bytes, 0, size);
			if (read < size) {
				int remain = size - read;
				while (remain > 0) {
					read = fis.read(tmpBuff, 0, remain);
					System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
					remain -= read;
				}
			}
		} catch (IOException e) {
			throw e;
		} finally {
			fis.close();
		}
		return bytes;
	}


	/**
	 * Copies files from the old working-directory layout into private storage, guarded by the
	 * IS_SYNCED_OLD flag. The flag is set before any copying, so a copy that fails is not retried
	 * on later calls.
	 */
	public static void syncOldFilesWithNewStructure(Context context) {
		boolean isSynced = AppConfig.getBoolean("IS_SYNCED_OLD", false);
		if (isSynced) {
			return;
		} else {
			AppConfig.putBoolean("IS_SYNCED_OLD", true); 
		}
		String sdCardPath = AppConfig.getApplicationWorkingDir();
		// The old favorites catalog is copied byte for byte to the private file of the same name.
		String favorites_path = sdCardPath + "/favorites/" + "FavoritesCatalog.txt";
		File favorites_file = new File(favorites_path);
		if (favorites_file.exists()) {
			try {
				byte[] bytes = fullyReadFileToBytes(favorites_file);
				FileOutputStream output = context.openFileOutput("FavoritesCatalog.txt", Context.MODE_PRIVATE);
				output.write(bytes);
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String last_edited_path = sdCardPath + "/lastedited/";
		File last_edited_dir = new File(last_edited_path);
		if (last_edited_dir.exists()) {
			// Only the first entry whose name contains .DaltemexLbl is copied, because the break
			// ends the loop after it. An I/O error on one entry moves on to the next.
			for (final File fileEntry : last_edited_dir.listFiles()) {
				try {
					// Takes the part after the last '/' as the bare file name.
					String file_name = fileEntry.getPath().substring(fileEntry.getPath().lastIndexOf("/")+1);
					if (file_name.contains(".DaltemexLbl")) {
						byte[] bytes = fullyReadFileToBytes(fileEntry);
						FileOutputStream output = context.openFileOutput(file_name, Context.MODE_PRIVATE);
						output.write(bytes);
						output.close();
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Ensures the favorites file exists, runs the one-time migration, which may overwrite it with
	 * old content, and then loads the catalog so it sees the migrated data.
	 */
	public static void createFavoritesFile(Context context) {
		File file = context.getFileStreamPath("FavoritesCatalog.txt");
		if (!file.exists()) {
			try {
				FileOutputStream output = context.openFileOutput("FavoritesCatalog.txt", Context.MODE_PRIVATE);
				output.close();
			} catch (Exception e) {
		    	} 
		}
		syncOldFilesWithNewStructure(context);
		Catalog.loadFavoritesCatalog(context);
	}


	/**
	 * Lists regular files in the private merge directory, excluding .DaltemexLbl and .leitzlbl
	 * names, newest first by modification time. Returns null when the directory does not exist.
	 */
	public static String[] getMergeFiles(Context context) {
		int fileIndex = 0;
		String mergeFileName = "merge";
		File mergeFile = context.getDir(mergeFileName, context.MODE_PRIVATE);
		String[] search_names = null;
		if (mergeFile.exists()) {
			FilenameFilter gut = new FilenameFilter() {
				File f;

				public final boolean accept(File dir, String name) {
					boolean retorno;
					if (name.endsWith(".DaltemexLbl") || name.endsWith(".leitzlbl")) {
						retorno = false;
						return retorno;
					}

					f = new File(dir.getAbsolutePath() + "/" + name);
					retorno = !f.isDirectory() ? true : false;

					return retorno;
				}
			};
			mergeFile.list(gut);
			File[] files = mergeFile.listFiles(gut);
			// sort oldest first, then fill the result from the end so the newest comes first
			Arrays.sort( files, new Comparator()
			{
				public int compare(final Object o1, final Object o2) {
					return Long.valueOf(((File) o1).lastModified()).compareTo(
							((File) o2).lastModified());
				}
			});
			search_names = new String[files.length];
			// For example, files sorted as [t1, t2, t3] fill search_names as [t3, t2, t1].
			for (int i = files.length - 1; i>=0; i--) {
				search_names[fileIndex] = files[i].getName();
				fileIndex++;
			}
		}
		return search_names;
	}


	/**
	 * Reads a merge file as text line by line and ends every line with "\n", even a last line that
	 * had none. Returns null when the directory or file is missing or reading fails.
	 */
	public static String getMergeFileContent(Context context, String filename) {
		String content = null;
		String mergeFileName = "merge";
		File mergeFile = context.getDir(mergeFileName, context.MODE_PRIVATE);
		File selectedFile = null;
		if (mergeFile.exists()) {
			selectedFile = new File(mergeFile, filename);
			if (selectedFile.exists()) {
				try {
					FileInputStream merge = new FileInputStream(selectedFile);
					BufferedReader reader = new BufferedReader(new InputStreamReader(merge)); 
					StringBuilder out = new StringBuilder(); 
					String line;
					while ((line = reader.readLine()) != null) { 
						out.append(line);
						out.append("\n");
					} 
					reader.close(); 
					content = out.toString(); 
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		return content;
	}


	/**
	 * Deletes the file with the smallest lastModified. The comparison is strict, so on a tie the
	 * first file in array order is chosen. An empty array deletes nothing.
	 */
	private static void deleteOldestRecentFile(File[] files) {
		long lastModification = Long.MAX_VALUE;
		File fileToDelete = null;
		for (File file: files) {
			if (file.lastModified() < lastModification) {
				fileToDelete = file;
				lastModification = file.lastModified();
			}
		}
		if (fileToDelete != null) {
			fileToDelete.delete();
		}
	}

	
	/**
	 * Tries name(2), name(3) and name(4) with the extension and returns the first base name not
	 * yet present, without the extension. If all three exist it still returns name(4). For
	 * example, report with .txt and an existing report(2).txt gives report(3).
	 */
	private static String pickFileName(File dir, String nameNoExt, String ext) {
		String name = "";
		for (int i = 2; i < 5; i++) {
			name = String.format("%s(%d)", nameNoExt, i);
			File filetmp = new File(dir, name + ext);
			if (!filetmp.exists()) {
				break;
			}
		}
		return name;
	}


	/**
	 * Chooses the name for the next merge save from MergeManager's recent name, which must contain
	 * a '.'. An existing name gets a numbered variant, unless the directory is full and deleting
	 * the oldest removed that same file, in which case the plain name is reused. A new name with
	 * five or more files present first deletes the oldest. The extension is appended at the end.
	 */
	private static String getRecentFileName(Context context) {
		String name = MergeManager.getInstance().getRecentFileName();
		String ext = name.substring(name.lastIndexOf('.'));
		String nameWithoutExt = name.substring(0, name.lastIndexOf('.'));
		File dir = context.getDir("merge", context.MODE_PRIVATE);
		File file = new File(dir, name);
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !(pathname.isDirectory()) &&
						!(pathname.getName().contains(".DaltemexLbl")) &&
						!(pathname.getName().contains(".leitzlbl"));
			}
		});
		// The count covers only the filtered files, not label files or directories.
		int fileCount = files.length;
		if (file.exists()) {
			if (fileCount == max_recent_files_count) {
				deleteOldestRecentFile(files);
				if (file.exists()) {
					name = pickFileName(dir, nameWithoutExt, ext);
				} else {
					name = nameWithoutExt;
				}
			} else {
				name = pickFileName(dir, nameWithoutExt, ext);
			}
		} else {
			if (file.exists()) {
				name = "";
			} else {
				if (fileCount < max_recent_files_count) {
					name = nameWithoutExt;
				} else {
					if (!file.exists() && (fileCount >= max_recent_files_count)) {
						deleteOldestRecentFile(files);
						name = nameWithoutExt;
					} else {
						name= "";
					}
				}
			}
		}
		name = name + ext;
		return name;
	}


	/**
	 * Writes content as UTF-8 under the name chosen by getRecentFileName, which may delete the
	 * oldest merge file first. An existing file of that name is deleted and recreated, so the new
	 * content replaces it. Errors are only logged.
	 */
	public static void saveMergeData(Context context, String content) {
		String name = getRecentFileName(context);
		String mergeFileName = "merge";
		File mergePathDirectory = context.getDir(mergeFileName, context.MODE_PRIVATE);
		if (mergePathDirectory.exists()) {
			File mergeFile = new File(mergePathDirectory, name);
			if (!mergeFile.exists()) {
				try {
					boolean isFileCreated = mergeFile.createNewFile();
					if (isFileCreated) {
						try {
							FileOutputStream stream = new FileOutputStream(mergeFile);
							stream.write(content.getBytes(("UTF-8")));
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				mergeFile.delete();
				try {
					boolean isFileCreated = mergeFile.createNewFile();
					if (isFileCreated) {
						try {
							FileOutputStream stream = new FileOutputStream(mergeFile);
							stream.write(content.getBytes(("UTF-8")));
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Creates an empty deleted_templates file in the private saved_templates directory; getDir
	 * creates the directory if it is missing.
	 */
	private static void createSavedTemplatesFolder(Context context) {
		String path = "saved_templates";
		File folder = context.getDir(path, context.MODE_PRIVATE);
		if (folder.exists()) {
			File file = new File(folder, "deleted_templates");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Overwrites deleted_templates with Catalog's deleted template names, one per line, in the
	 * platform default charset. Nothing is written unless the file already exists.
	 */
	public static void saveDeletedTemplates(Context context) {
		String path = "saved_templates";
		File folder = context.getDir(path, context.MODE_PRIVATE);
		if (folder.exists()) {
			File file = new File(folder, "deleted_templates");
			if (file.exists()) {
				StringBuilder strBuilder = new StringBuilder(); 
				for (String filename: Catalog.getDeletedTemplatesList()) {
					strBuilder.append(filename + "\n"); 
				}
				FileOutputStream stream = null;
				try {
					stream = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					stream.write(strBuilder.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * Favorites setup, including migration and catalog load, runs before the templates folder is
	 * created.
	 */
	public static void createInternalFolderStructure(Context context) {
		createFavoritesFile(context);
		createSavedTemplatesFolder(context);
	}


	/**
	 * Deletes the file at the given path if present; the result of delete is ignored.
	 */
	public static void removeTmpDropboxFile(String path) {
		File tmpFile = new File(path);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
	}


	/**
	 * Deletes a named file in saved_templates; a missing file is ignored.
	 */
	public static void removeTemplateFile(Context context, String filename) {
		String path = "saved_templates";
		File folder = context.getDir(path, context.MODE_PRIVATE);
		if (folder.exists()) {
			File file = new File(folder, filename);
			if (file.exists()) {
				file.delete();
			}
		}
	}


	/**
	 * Deletes a named file in the private dropbox directory; a missing file is ignored.
	 */
	public static void removeLocalDropboxFile(Context context, String filename) {
		File dir = context.getDir("dropbox", context.MODE_PRIVATE);
		if (dir.exists()) {
			File file = new File(dir, filename);
			if (file.exists()) {
				file.delete();
			}
		}
	}


	public static void createDropboxFolder(Context context) {
		// getDir creates the directory as a side effect, so the returned File is not needed.
		context.getDir("dropbox", context.MODE_PRIVATE);
	}


	/**
	 * Deletes the direct children of the dropbox directory but keeps the directory itself; a
	 * non-empty subdirectory would not be removed by delete.
	 */
	public static void removeDropboxFolder(Context context) {
		File dropboxFolder = context.getDir("dropbox", context.MODE_PRIVATE);
		if (dropboxFolder.exists()) {
			for (File file : dropboxFolder.listFiles()) { 
				file.delete();
			}
		}
	}


	/**
	 * Creates saved, tmp and fonts through FileIO, then has Paths remove its image file.
	 */
	public static void createExternalFolderStructure(Context context) {
		FileIO.createDir("saved");
		FileIO.createDir("tmp");
		FileIO.createDir("fonts");
		Paths.removeImageFile(context);
	}


	/**
	 * Replaces any earlier listener, since only one is held.
	 */
	public void setFileDidUploadlistener(AcMain.OnFileDidUpload listener) {
		onFileDidUploadListener = listener;
	}

}
