/*
 * Renders FileInfo entries as rows of a file chooser, picking an icon from the entry's data string
 * or file extension. Font files are previewed in their own typeface, with the name read by
 * FontDetails, and a font that fails to load is flagged in red. Rows reuse views through a
 * ViewHolder kept in the view tag.
 */
package com.daltemex.icon.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.fonts.FontDetails;
import com.daltemex.icon.filechooser.FileInfo;

import java.util.List;

@SuppressLint("DefaultLocale") public class AdtFileArray extends ArrayAdapter<FileInfo> {
	private Context context;
	private int resorceID;
	/**
	 * The same list handed to ArrayAdapter; getItem and getView read from it directly.
	 */
	private List<FileInfo> items;
	
    public AdtFileArray(Context context, int resourceId, List<FileInfo> objects) {
        super(context, resourceId, objects);
        this.context=context;
        this.resorceID=resourceId;
        this.items=objects;
    }
    
    @Override
    public FileInfo getItem(int position) {
    	return items.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder=null;
        
    	if(convertView==null) {
    		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout_ attributes of the row root are not
            // applied.
            convertView = mInflater.inflate(resorceID, null);
            holder=new ViewHolder();
            holder.icon=(ImageView) convertView.findViewById(android.R.id.icon);
            holder.name=(TextView) convertView.findViewById(R.id.name);
            holder.details=(TextView) convertView.findViewById(R.id.details);
            convertView.setTag(holder);
    	}
    	else
    		holder=(ViewHolder) convertView.getTag();
    	
    	
    	FileInfo fi = items.get(position);
    	if(fi != null) {
    		// Style is reset on every bind because a recycled view may still carry a font
    		// preview's typeface, size or red error color.
    		holder.name.setText(fi.getName());
    		holder.details.setText(fi.getData());
    		holder.details.setTextColor(0xFF000000);
    		holder.name.setTextSize(16);
    		holder.name.setTypeface(Typeface.DEFAULT_BOLD);
    		
    		// Folder and ParentDirectory in the data string mark directory entries; for any other
    		// entry the lowercase file extension picks the icon.
    		if(fi.getData().equalsIgnoreCase("Folder"))
    			holder.icon.setImageResource((R.drawable.img_file_folder));
    		else if(fi.getData().equalsIgnoreCase("ParentDirectory"))
    			holder.icon.setImageResource(R.drawable.img_back);
    		else {
    			String filename = fi.getName().toLowerCase();
    			if(filename.endsWith(".ttf")) {
    				holder.icon.setImageResource((R.drawable.img_file_ttf));
    				// Any failure while loading the font shows UNSUPPORTED FONT in red, and the
    				// font icon stays.
    				try {
    					Typeface tf=Typeface.createFromFile(fi.getPath());
    					holder.name.setTypeface(tf);
    					holder.name.setTextSize(20);
    					holder.name.setText(new FontDetails().getFontName(fi.getPath()));
    				}
    				catch(Exception ex) {
    					holder.details.setText("UNSUPPORTED FONT");
    					holder.details.setTextColor(0xFFFF0000);
    				}
    			}
    			else if(filename.endsWith(".leitzlbl") || filename.endsWith(".daltemexlbl")) {
    				holder.icon.setImageResource((R.drawable.ic_launcher));
    			}
    			else
    				holder.icon.setImageResource(R.drawable.img_file_blank);
    		}
    	}
    	return convertView;
    }
    
    class ViewHolder {
    	ImageView icon;
    	TextView name;
    	TextView details;
    }
}
