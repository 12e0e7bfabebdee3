/*
 * Builds the image-picking panel: a replace menu (clip art, phone images, camera) inside a
 * ViewSwitcher that drills down to clip art categories and then to an image grid. drawnLevel
 * records how deep the panel is, and backButtonProcessed unwinds it one level at a time. A tap in
 * the grid decodes the image, encodes it as PNG and hands the bytes to the image-selected
 * listener. prepareImageReplaceView must run first, because the other paths add views to the
 * switcher it creates.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.adapters.AdtImages;
import com.daltemex.icon.adapters.AdtLinearList;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.ImageCache;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.util.LocalizationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ImageSelectionController {

    private LayoutInflater inflater;
    private Activity activity;
    private ViewSwitcher viewSwitcherClipArt;
    private TextView tvTitle;
    private ViewSwitcher viewClipArtSpecificSection;
    private ObjectAddingController.OnImageControllerCategorySelectedListener imageCategoryListener;
    private ListView viewClipArtCategory;
    private AdtImages adapterImages;
    private View viewClipArtSpecific;
    private ObjectAddingController.OnImageSelectedListener imageSelectedListener;
    /**
     * Blocks repeat taps in the grid while a new object is being added; in replace mode it does
     * not stop later taps.
     */
    private boolean isAlreadySelected;

    /**
     * Key of this object's entry in ImageCache, dropped just before a new image is delivered.
     */
    private String objectID = "";

    private int drawnLevel = 0; // 0 - only the replace menu, 1 - clip art categories or phone gallery, 2 - clip art images

    /**
     * Set by setIsReplaceMenu; the camera request receives its negation.
     */
    private boolean isReplaceMenuParent = false;

    private boolean isAddingNewObject = false;

    private boolean isInternetMarkeOnLabel;

    ImageSelectionController(Activity activity, LayoutInflater inflater, TextView tvTitle,
                           String objectID, boolean isAddingNewObject, boolean isInternetMarkeOnLabel) {
        this.isAlreadySelected = false;
        this.inflater = inflater;
        this.activity = activity;
        this.tvTitle = tvTitle;
        this.objectID = objectID;
        this.isAddingNewObject = isAddingNewObject;
        this.isInternetMarkeOnLabel = isInternetMarkeOnLabel;
    }

    /**
     * Returns true when a level was popped and false at level 0, so the caller can handle back
     * itself. The views for the closed level are removed after showPrevious, so the switchers drop
     * back below two children and the childCount guards in showClipartCategories and showGallery
     * let that level be built again.
     */
    boolean backButtonProcessed() {
        if (drawnLevel > 0) {
            if ( drawnLevel == 1 ) { //Show replace menu
                String title = activity.getResources().getString(R.string.pi_replace);
                tvTitle.setText(title);
                viewSwitcherClipArt.showPrevious();
                viewSwitcherClipArt.removeView(viewClipArtSpecificSection);
                viewSwitcherClipArt.removeView(viewClipArtCategory);
                if (imageCategoryListener != null) {
                    // Passing true tells the listener the panel is back at the replace menu; the
                    // drill-down methods pass false.
                    imageCategoryListener.onImageControllerCategorySelectedListener(true);
                }
            }
            else if (drawnLevel == 2) { //Show categories
                viewClipArtSpecificSection.showPrevious();
                viewClipArtSpecificSection.removeView(viewClipArtSpecific);
            }
            drawnLevel--;
            return true;
        }
        else{
            return false;
        }
    }

    @SuppressLint("InflateParams")
    ViewGroup prepareImageReplaceView(AdtLinearList adapter){

        // With this flag set, a fixed view is returned and viewSwitcherClipArt is never created.
        if (isInternetMarkeOnLabel) {
            return (ViewGroup) inflater.inflate(R.layout.view_image_cannot_be_added, null);
        } else {
            final String[] menuItems = LocalizationManager.getInstance().getImageReplaceMenus(activity);

            final Animation inSwitcher = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
            final Animation outSwitcher = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);

            viewSwitcherClipArt = new ViewSwitcher(activity);
            viewSwitcherClipArt.setInAnimation(inSwitcher);
            viewSwitcherClipArt.setOutAnimation(outSwitcher);
            viewSwitcherClipArt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


            ListView menuList = (ListView) inflater.inflate(R.layout.view_properties_linear_list, null, false);
            adapter.setNeedShowArrow(true);
            // The three icons follow the order of the localized menu strings, which the switch
            // below relies on: 0 clip art, 1 phone images, 2 camera.
            adapter.setListSource(menuItems, new int[]{R.drawable.menu_ico_clipart, R.drawable.menu_ico_images, R.drawable.menu_ico_photo}, -1);
            menuList.setAdapter(adapter);
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> p, View v, int index, long id) {
                    switch (index) {
                        case 0:
                            showClipartCategories();
                            break;
                        case 1:
                            // Each permission case has three outcomes: granted runs the action,
                            // never requested asks for it, requested but not granted shows the
                            // denied dialog.
                            boolean isCameraRollPermissionAllow = AppConfig.isWriteToExternalPermissionGranted(activity);
                            boolean isCameraRollPermissionRequested = AppConfig.getWriteExternalPermissionRequested();
                            if (isCameraRollPermissionAllow) {
                                showGallery(Enums.ImageType.PHONE_GALLERY);
                            } else {
                                if (!isCameraRollPermissionAllow && !isCameraRollPermissionRequested) {
                                    ((AcMain) activity).requestCameraRollPermission();
                                } else {
                                    if (!isCameraRollPermissionAllow && isCameraRollPermissionRequested) {
                                        ((AcMain) activity).showPermissionDeniedDialog(Enums.PermissionDeniedAlertType.CameraRoll_Access_Denied);
                                    }
                                }
                            }
                            break;
                        case 2:
                            boolean isCameraAllow = AppConfig.isCameraPermissionGranted(activity);
                            boolean isCameraRequested = AppConfig.getCameraPermissionIsRequested();
                            if (isCameraAllow) {
                                ((AcMain) activity).takePhotoFromCamera(!isReplaceMenuParent);
                            } else {
                                if (!isCameraAllow && !isCameraRequested) {
                                    ((AcMain) activity).requestCameraPermission(isAddingNewObject);
                                } else {
                                    if (!isCameraAllow && isCameraRequested) {
                                        ((AcMain) activity).showPermissionDeniedDialog(Enums.PermissionDeniedAlertType.Photo_Access_Denied);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            viewSwitcherClipArt.addView(menuList);
            return viewSwitcherClipArt;
        }
    }

    @SuppressLint("InflateParams")
    private void showClipartCategories(){

        if(imageCategoryListener != null){imageCategoryListener.onImageControllerCategorySelectedListener(false);}

        // Builds the category level only when the outer switcher does not already hold two
        // children, so a repeated tap adds nothing and drawnLevel is not raised twice.
        if(viewSwitcherClipArt == null || viewSwitcherClipArt.getChildCount() != 2){

            String title = activity.getResources().getString(R.string.clip_art_title);
            tvTitle.setText(title);

            AdtLinearList adapter = new AdtLinearList(activity);
            adapter.setNeedShowArrow(true);

            // The category list goes into its own inner switcher so that a clip art grid can later
            // slide in beside it, giving level 2.
            viewClipArtSpecificSection = new ViewSwitcher(activity.getBaseContext());

            final String[] menuItems = LocalizationManager.getInstance().getLocalizedClipArtCategories(activity);
            viewClipArtCategory = (ListView) inflater.inflate(R.layout.view_properties_linear_list, null, false);
            // Icon order must match the category strings: 0 places, 1 occasions, 2 warnings, as
            // the click handler below maps them.
            adapter.setListSource(menuItems, new int[] {R.drawable.ico_art_places, R.drawable.ico_art_occasions, R.drawable.ico_art_warnings}, -1);
            viewClipArtCategory.setAdapter(adapter);
            viewClipArtCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> p, View v, int index, long id) {
                    switch (index) {
                        case 0: showGallery(Enums.ImageType.CLIPART_PLACES); break;
                        case 1: showGallery(Enums.ImageType.CLIPART_OCCASIONS); break;
                        case 2: showGallery(Enums.ImageType.CLIPART_WARNINGS); break;
                        default: break;
                    }
                }
            });
            viewClipArtSpecificSection.addView(viewClipArtCategory);
            viewSwitcherClipArt.addView(viewClipArtSpecificSection);
            viewSwitcherClipArt.showNext();
            drawnLevel++;
        }
    }

    private void setupAnimation(){
        final Animation inSwitcher = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        final Animation outSwitcher = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);

        viewClipArtSpecificSection.setInAnimation(inSwitcher);
        viewClipArtSpecificSection.setOutAnimation(outSwitcher);
    }

    void setIsReplaceMenu(){
        isReplaceMenuParent = true;
    }

    /**
     * Opens the phone gallery directly, without a menu tap.
     */
    void forceShowGallery() {
        showGallery(Enums.ImageType.PHONE_GALLERY);
    }

    @SuppressLint("InflateParams")
    private void showGallery(Enums.ImageType type) {
        // Skips the work while the inner switcher already shows two views, that is, while a grid
        // is already open next to the category list.
        if(viewClipArtSpecificSection == null || viewClipArtSpecificSection.getChildCount() != 2){

            if( imageCategoryListener != null ){ imageCategoryListener.onImageControllerCategorySelectedListener(false); }

            String title = "";

            switch (type){
                case CLIPART_PLACES:
                    title = activity.getResources().getString(R.string.places);
                    break;
                case CLIPART_OCCASIONS:
                    title = activity.getResources().getString(R.string.occasions);
                    break;
                case CLIPART_WARNINGS:
                    title = activity.getResources().getString(R.string.warnings);
                    break;
                case PHONE_GALLERY:
                    title = activity.getResources().getString(R.string.pi_images_title);
                    break;
                default:break;
            }

            tvTitle.setText(title);

            // The phone gallery has no category level, so it gets a fresh inner switcher that goes
            // straight into the outer one and reaches level 1. Clip art grids are added to the
            // switcher that holds the category list, reaching level 2.
            boolean isCategoryNeed = type == Enums.ImageType.PHONE_GALLERY;

            if(isCategoryNeed){
                viewClipArtSpecificSection = new ViewSwitcher(activity.getBaseContext());
                setupAnimation();
            }

            // drawnLevel is raised before the view checks below, so it goes up even when the phone
            // gallery view is not added.
            drawnLevel++;

            viewClipArtSpecific = inflater.inflate(R.layout.ac_gallary, null);
            GridView gridview = (GridView) viewClipArtSpecific.findViewById(R.id.acGalleryGridImages);
            gridview.setNumColumns(2);
            adapterImages = new AdtImages(activity.getBaseContext(), type);
            gridview.setAdapter(adapterImages);
            gridview.setOnItemClickListener(getOnItemClickListener());

            if(isCategoryNeed){
                if(viewSwitcherClipArt.getChildCount() != 2){
                    viewClipArtSpecificSection.addView(viewClipArtSpecific);
                    viewSwitcherClipArt.addView(viewClipArtSpecificSection);
                    viewSwitcherClipArt.showNext();
                }
            }
            else {
                setupAnimation();
                viewClipArtSpecificSection.addView(viewClipArtSpecific);
                viewClipArtSpecificSection.showNext();
            }
        }
    }


    void setOnImageSelectedListener(ObjectAddingController.OnImageSelectedListener listener) {
        imageSelectedListener = listener;
    }

    void setOnImageControllerCategorySelectedListener(ObjectAddingController.OnImageControllerCategorySelectedListener listener) {
        imageCategoryListener = listener;
    }

    /**
     * Returns the factor for the shorter side. A 3000x2000 image with a 640x400 target gives
     * round(2000/400) = 5, and a 1000x2000 image gives round(1000/640) = 2. An image within both
     * bounds gives 1. A very flat one such as 700x100 gives round(0.25) = 0, which BitmapFactory
     * treats as 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }

    private Bitmap decodeSampledBitmapFromPath(String absolutePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and returns no bitmap. If the file
        // cannot be read, the sizes stay negative, the factor stays 1 and the second decode
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absolutePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(absolutePath, options);
    }

    private AdapterView.OnItemClickListener getOnItemClickListener() {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View agr1, int pos, long arg3) {

                // While adding a new object, only the first tap that succeeds is used; a failed
                // file decode clears the flag so the user can tap again.
                if (isAlreadySelected && isAddingNewObject) {
                    return;
                }

                isAlreadySelected = true;

                String filePath = (String) adapterImages.getItem(pos);

                Bitmap bitmap = null;

                if (filePath.indexOf("file:///") == 0) {

                    filePath = filePath.replaceFirst("file://", "");

                    bitmap = decodeSampledBitmapFromPath(filePath, 640, 400);

                    if (bitmap == null) {
                        isAlreadySelected = false;
                        return;
                    }

                } else {

                    // Other items are read as asset paths and decoded at full size with no
                    // sampling. Any exception is printed and leaves bitmap null, so nothing is
                    // delivered.
                    AssetManager assetManager = activity.getAssets();
                    InputStream istr = null;

                    try {

                        istr = assetManager.open(filePath);
                        bitmap = BitmapFactory.decodeStream(istr, null, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (istr != null) {
                            try {
                                istr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (bitmap != null) {

                    ImageCache.sharedInstance().removeFromMemoryCache(objectID);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect. The listener is
                    // called without a null check, so setOnImageSelectedListener must be called
                    // before any tap.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                    imageSelectedListener.onImageSelected(byteArray);
                }
            }
        }
                ;

        return listener;
    }
}
