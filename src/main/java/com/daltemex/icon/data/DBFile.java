/*
 * Holds the parts of Dropbox folder or file metadata that a listing needs: the name, the name with
 * its extension stripped, the client-side modification time for files, and a sync flag that
 * callers set afterwards.
 */
package com.daltemex.icon.data;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.daltemex.icon.core.FilePath;

import java.util.Date;

public class DBFile
{
	private boolean isFolder;
	private String name;
	private String nameWithoutExtension = "";
	/**
	 * Stays null for folders, since only the file constructor sets it.
	 */
	private Date modificationDate;
	private boolean isFileSynched = false;

	public DBFile( FolderMetadata metadata, String path )
	{
		isFolder = true;
		name = metadata.getName();
		nameWithoutExtension = FilePath.getFileNameWithoutExtension( name );
	}

	public DBFile( FileMetadata metadata, String path )
	{
		isFolder = false;
		name = metadata.getName();
		nameWithoutExtension = FilePath.getFileNameWithoutExtension( name );
		// Uses the client-modified time reported with the file, not the server's time of receipt.
		setModificationDate( metadata.getClientModified() );
	}

	public boolean isFolder()
	{
		return isFolder;
	}

	public Date getModificationDate()
	{
		return modificationDate;
	}

	public String getName()
	{
		return name;
	}

	public String getNameWithoutExtension()
	{
		return nameWithoutExtension;
	}

	public boolean getIsFileSynched()
	{
		return isFileSynched;
	}

	public void setIsFileSynched( boolean isFileSynched )
	{
		this.isFileSynched = isFileSynched;
	}

	private void setModificationDate( Date date )
	{
		modificationDate = date;
	}

}
