/*
 * Supplies image thumbnails either from bundled clipart assets filtered by category or from all
 * images in the device MediaStore. The constructor fills paths once according to the type. getView
 * shows a cached bitmap or starts an ImageLoaderTask, which decodes a downsampled bitmap off the
 * UI thread and places it only if the view still belongs to that task. Decoded bitmaps are kept in
 * an LruCache keyed by URI string.
 */
package com.daltemex.icon.adapters;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AdtImages extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> paths= new ArrayList<String>();
	private static final String CLIPARTS = "cliparts";
	private static final String OCCASIONS = "occasions";
	private static final String PLASES = "places";
	private static final String WARNINGS = "warnings";
	private Enums.ImageType type;
	
	/**
	 * The heap limit is taken in KB and the cache gets an eighth of it, and sizeOf also reports KB
	 * so the units match. For example, a 256 MB heap gives 262144 KB and a 32768 KB cache.
	 */
	private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	private final int cacheSize = maxMemory / 8;
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(cacheSize) {
		@Override
	    protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
	    }
	};
	
	public AdtImages(Context context, Enums.ImageType type) {
		this.context = context;
		this.type = type;
		inflater = LayoutInflater.from(context);
		// A type without a case here leaves paths empty, so the adapter shows no items.
		switch (type) {
		case CLIPART_OCCASIONS:
			loadClipart(OCCASIONS);
			break;
		case CLIPART_PLACES:
			loadClipart(PLASES);
			break;
		case CLIPART_WARNINGS:
			loadClipart(WARNINGS);
			break;
		case PHONE_GALLERY:
			getAllShownImagesPath();
			break;
		}
	}
	
	@SuppressLint("DefaultLocale") 
	private void loadClipart(String type) {
		paths.clear();
		try {
			AssetManager assetManager = context.getAssets();
			// Keeps assets under cliparts whose lowercase name contains the category anywhere; an
			// IOException leaves paths empty.
			String[] files = assetManager.list(CLIPARTS);
			for(String fileName : files)
				if (fileName.toLowerCase().contains(type))
					paths.add("cliparts" + File.separator + fileName);
		} catch (IOException e) {}
	}
	
	private void getAllShownImagesPath() {
		paths.clear();
		try {			
			String path = null;
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
	        // Collects the file path of each external image in query order; any exception is
	        // printed, and the list keeps what was read up to that point.
	        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
	        
	        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        while (cursor.moveToNext()){
	            path = cursor.getString(column_index_data);
	            paths.add(path);
	        }	        
	        cursor.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		String item = paths.get(position);
		switch (type) {
		case PHONE_GALLERY: 
			item = "file://" + item;
			break;
		}
		return item;		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * For example, a 1600x1200 image with a 200x200 target gives halves of 800x600. The loop
	 * raises 1 to 2 and then 4, and stops because 600/4=150 is below 200, so the image decodes at
	 * 400x300.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) >= reqHeight 
	                && (halfWidth / inSampleSize) >= reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}
	
	public class ImageHolder {
		public ImageView image;
	}
	
	/**
	 * Runs on the task's background thread. The first pass reads only bounds to pick inSampleSize
	 * for a 200x200 target, then the stream is reopened because the first pass consumed it.
	 */
	private Bitmap loadBitmap(ImageLoaderArgs args) {
		try {				
			InputStream in;
			if (args.isAssetsImage) in = context.getAssets().open(args.path);
			else in = args.contentResolver.openInputStream(args.uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			if (in != null) in.close();
			options.inSampleSize = calculateInSampleSize(options, 200, 200);
			options.inJustDecodeBounds = false;	
			if (args.isAssetsImage) 	in = context.getAssets().open(args.path);
			else 	in = args.contentResolver.openInputStream(args.uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, options);
			if (in != null) in.close();
			if (in != null) in.close();
			// Cached under the same URI string that getView looks up.
			if (b!=null) memoryCache.put(args.uri.toString(), b);
			return b;
		}catch (Exception e) {e.printStackTrace();};
		return null;		
	}
	
	class ImageLoaderArgs
	{
		Uri uri;
		ContentResolver contentResolver; 
		String path;
		boolean isAssetsImage;
	}
	
	class ImageLoaderTask extends AsyncTask<ImageLoaderArgs, Void, Bitmap> {
		/**
		 * A weak reference keeps a pending task from holding on to a view that has scrolled away.
		 */
		private final WeakReference<ImageView> imageViewReference;
		ImageLoaderTask(ImageView imageView){
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(ImageLoaderArgs... args) {
			return loadBitmap(args[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A result is dropped when the view is gone or its tag now names another task, so
			// recycled views do not show a stale image.
			if (isCancelled())
				bitmap = null;
			ImageView imageView = imageViewReference.get();
			if (imageView != null && bitmap != null && imageView.getTag() == this)
				imageView.setImageBitmap(bitmap);
		}
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder = new ImageHolder();
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.adt_images, null);
			holder.image = (ImageView) convertView.findViewById(R.id.adtImagesImgItem);
			convertView.setTag(holder);
		} else holder = (ImageHolder) convertView.getTag();
		
		String path = (String) getItem(position); 
		Uri uri = Uri.parse(path);
		
		
		Bitmap b = memoryCache.get(uri.toString());
		// Cancels any load still pending for this recycled view. cancel(false) lets a running
		// decode finish and still fill the cache, but AsyncTask then skips onPostExecute.
		Object pending = holder.image.getTag();
		if (pending instanceof ImageLoaderTask)
			((ImageLoaderTask) pending).cancel(false);
		holder.image.setTag(null);
		if (b != null)
			holder.image.setImageBitmap(b);
		else {
			holder.image.setImageDrawable(null);
			ImageLoaderArgs args = new ImageLoaderArgs();
			args.uri = uri;
			args.path = path;
			args.contentResolver = convertView.getContext().getContentResolver();
			// Clipart entries are relative asset paths starting with cliparts/; anything else is
			// opened through the content resolver by URI.
			args.isAssetsImage = path.startsWith(CLIPARTS+"/");
			ImageLoaderTask task = new ImageLoaderTask(holder.image);
			// The tag records which task owns this view, and onPostExecute checks it before
			// setting the bitmap.
			holder.image.setTag(task);
			task.execute(args);
		}
		return convertView;
	}
}
