/*
 * Lets the user browse external storage in a list and pick one file, or several in multi-choice
 * mode, limited by an optional list of file extensions. fill rebuilds the list for a folder, with
 * folders first, then files, and a ".." entry on top below the storage root. Tapping a folder goes
 * into it. A single pick stores the absolute path under "FILE_SELECTED" in AppConfig and closes
 * the screen, and in multi-choice mode each tap adds a path to the static selectedFiles list.
 */
package com.daltemex.icon.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.daltemex.icon.R;
import com.daltemex.icon.adapters.AdtFileArray;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.filechooser.FileInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AcFileChooser extends ListActivity {

    private File currentFolder;
    private File fileSelected;
    private FileFilter fileFilter;
    private AdtFileArray fileArrayListAdapter;
    private ArrayList<String> extensions;
    /**
     * Static, so it outlives this screen and can be read by the caller after it closes; it is
     * cleared at each onCreate.
     */
    public static ArrayList<String> selectedFiles = new ArrayList<String>();
    private boolean allowMultiChoise=false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        selectedFiles.clear();

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            allowMultiChoise = extras.getBoolean("MULTI_CHOISE");
            if(extras.getStringArrayList("EXTENSIONS")!=null) {
                extensions = extras.getStringArrayList("EXTENSIONS");

                // Folders always pass. A file passes only if the text from its last dot is in the
                // list, with the dot included and case counting: "scan.final.pdf" gives ".pdf",
                // which matches ".pdf" but not "pdf" or ".PDF". Files with no dot are left out.
                fileFilter = new FileFilter() {
                    public boolean accept(File file) {
                        return (file.isDirectory() || (file.getName().contains(".") && extensions.contains(file.getName().substring(file.getName().lastIndexOf(".")))));
                    }
                };
            }
        }

        currentFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        // Any earlier selection is cleared first, so backing out without picking does not leave an
        // old path stored.
        AppConfig.putString("FILE_SELECTED", "");
        AppConfig.save();

        fill(currentFolder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if( keyCode == KeyEvent.KEYCODE_BACK  )
        {
            // The check compares folder names only. Back goes up one level until the folder's name
            // matches the storage root's name, and then the screen closes as cancelled.
            if( !(currentFolder.getName().equals(Environment.getExternalStorageDirectory().getName())) && currentFolder.getParentFile() != null )
            {
                currentFolder = currentFolder.getParentFile();
                fill(currentFolder);
            }
            else
            {
                setResult(RESULT_CANCELED);
                finish();
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void fill(File f)
    {
        File[]dirs;
        // listFiles can return null, for example on an unreadable folder. The loop below then
        // throws, and the catch leaves both lists empty, so only the ".." entry is shown.
        if(fileFilter != null){
        dirs = f.listFiles(fileFilter);
        }else{
            dirs = f.listFiles();
        }

        if(!f.getName().equals("0"))
            this.setTitle(f.getName());
        else
            this.setTitle(getString(R.string.app_name));

        List<FileInfo> foldersInfo = new ArrayList<FileInfo>();
        List<FileInfo> filesInfo = new ArrayList<FileInfo>();

        try
        {

            for(File ff: dirs)
            {
                // Hidden directories are not listed at all.
                if(ff.isDirectory())
                {
                    // Hidden files are still listed; only folders are checked for being hidden.
                    if(!ff.isHidden())
                        foldersInfo.add(new FileInfo(ff.getName(),"Folder",ff.getAbsolutePath(), true, false));
                }
                else
                {
                    filesInfo.add(new FileInfo(ff.getName(),getString(R.string.fileSize)+": " + ff.length(),ff.getAbsolutePath(), false, false));
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Folders and files are sorted separately and then joined, so every folder comes before
        // every file.
        Collections.sort(foldersInfo);
        Collections.sort(filesInfo);

        foldersInfo.addAll(filesInfo);

        // The ".." entry is placed at index 0 and points to the parent path, and it is marked as a
        // parent so a click on it opens that folder.
        if( !f.getName().equalsIgnoreCase(Environment.getExternalStorageDirectory().getName()) && f.getParentFile() != null)
            foldersInfo.add(0, new FileInfo("..","ParentDirectory",f.getParent(), false, true));

        fileArrayListAdapter = new AdtFileArray(this, R.layout.view_item_file, foldersInfo);
        setListAdapter( fileArrayListAdapter );
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        FileInfo fileInfo = fileArrayListAdapter.getItem(position);

        // Both normal folders and the ".." entry move the list into the path they hold.
        if(fileInfo.isFolder() || fileInfo.isParent())
        {

                currentFolder = new File(fileInfo.getPath());
                fill(currentFolder);

        }
        else
        {
            // Multi-choice keeps the screen open and adds each tap, so tapping the same file twice
            // adds its path twice.
            if(allowMultiChoise){
                selectedFiles.add(fileInfo.getPath());
            }
            else{
                fileSelected = new File(fileInfo.getPath());

                AppConfig.putString("FILE_SELECTED", fileSelected.getAbsolutePath());
                AppConfig.save();
                finish();
            }
        }
    }
}
