/*
 * Base for the first step of a merge flow. Here the user picks a data file (CSV or XLSX), a sheet
 * within it when needed, and a label template from either a catalog list or a Dropbox folder. init
 * must run once the view and inflater are available. It wires the widgets, shows the chosen file
 * name and registers a layout listener that keeps the template list and the Dropbox view sized to
 * the container width. Every choice is written into the shared MergeManager singleton.
 * setNextButtonEnable reads it back, so Next turns on only when both a file and a template are
 * selected. Subclasses shape the sheet popup by overriding the getPopup methods.
 */
package com.daltemex.icon.fragments;

import app.format.SheetReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcFileChooser;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.activities.AcMergeBase;
import com.daltemex.icon.adapters.AdtMergeLabelTemplates;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.merge.MergeSubcategoryInfo;
import com.daltemex.icon.uicontrollers.DropboxController;
import com.daltemex.icon.util.Utility;

import java.util.ArrayList;

public class FrBaseStep1 extends FrBaseStep {
    protected RelativeLayout llBottomView;
    protected Button btnSheetChooser; /// кнопка выбора таблицы

    protected ImageButton btnNext; /// Кнопка продолжить
    protected EditText edPathToFile; /// Поле с именем файла
    protected ProgressBar pBar; /// Индикатор загрузки
    protected TextView tvNoLabels; /// Надпись об отсутствии этикеток
    protected LinearLayout llTemplatesContainer; /// Контейнер для дроп бокса
    protected ListView lvTemplates; /// Список шаблонов этикеток

    protected AdtMergeLabelTemplates adtTemplates; /// Адаптер для примеров этикеток

    private PopupWindow popupSheetChooser; /// Выпадающий список выбора таблицы

    private DropboxController dbController;   /// Объект, имплементирующий связь с дроп боксом

    private boolean isIniatiated = false;    /// Готовность виджетов

    private AlertDialog dlgError;    /// Диалоговое окно с ошибкой открытия файла

    /**
     * Fires on each layout of the templates container. The list's width feeds both the Dropbox
     * view and the adapter so their items can be sized to it.
     */
    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = lvTemplates.getWidth();

            if (dbController != null) {
                // A positive width is also stored in MergeManager.parentWidth. A zero width,
                // before layout, falls back to the stored value, so 0 after an earlier 720 reuses
                // 720.
                width = width > 0 ? MergeManager.getInstance().parentWidth = width : MergeManager.getInstance().parentWidth;
                dbController.resetParentWidth(width);
            }

            // The adapter is redrawn only when the width really changed, not on every layout pass.
            if (width > 0 && adtTemplates != null && adtTemplates.getParentWidth() != width) {
                adtTemplates.setParentWidth(lvTemplates.getWidth());
                adtTemplates.notifyDataSetChanged();
            }
        }
    };

    /**
     * Инициализация интерфейса
     */
    protected void init() {
        llBottomView    = (RelativeLayout) view.findViewById(R.id.llBottomView);

        btnNext         = (ImageButton) view.findViewById(R.id.btnMergeNext);
        // Next starts disabled. setNextButtonEnable further down turns it on if MergeManager
        // already holds both a file and a template.
        btnNext.setEnabled(false);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AcMergeBase)getActivity()).onNavigationClick(true);
            }
        });

        edPathToFile    = (EditText) view.findViewById(R.id.tvPathToDataFile);
        edPathToFile.setActivated(true);

        pBar            = (ProgressBar) view.findViewById(R.id.pbLabelLoading);

        tvNoLabels      = (TextView) view.findViewById(R.id.tvNoLabels);

        llTemplatesContainer= (LinearLayout) view.findViewById(R.id.llTemplatesContainer);
        lvTemplates     = (ListView) view.findViewById(R.id.lvTemplates);
        lvTemplates.setOnItemClickListener(getOnTemplateItemClickListener());

        btnSheetChooser = (Button) view.findViewById(R.id.btnSheetChooser);
        btnSheetChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSheetChooser();
            }
        });
        // Hidden by default. It is shown, labelled with the current sheet, only when the loaded
        // file needs a sheet choice.
        btnSheetChooser.setVisibility(View.GONE);

        if (MergeManager.getInstance().needChooseSheet()) {
            String sheetName = MergeManager.getInstance().getSelectedSheet().getName();
            btnSheetChooser.setText(sheetName);
            btnSheetChooser.setVisibility(View.VISIBLE);
        }

        ImageButton btnBrowseDataFile = (ImageButton) view.findViewById(R.id.btnBrowseDataFile);
        btnBrowseDataFile.setOnClickListener(getOnBrowseButtonClick());

        setNextButtonEnable();

        // Set before onMenuVisibilityChanged is called below, because that method ignores calls
        // until this flag is true.
        isIniatiated = true;

        //установка имени файла в поле с путем до файла
        String filePath = MergeManager.getInstance().getPathToDataFile();
        // A null or empty path leaves the field as the layout defined it. Otherwise only the file
        // name part of the path is shown.
        boolean hasName = filePath != null && filePath.length() > 0;

        if (hasName) {
            String fileName = FilePath.getFileName(filePath);
            edPathToFile.setText(fileName);
        }

        // Registers the layout listener at once, since an earlier setMenuVisibility(true) made
        // before init was ignored.
        onMenuVisibilityChanged(true);
    }

    /**
     * Показать виджет выбора имени таблицы
     */
    public void showSheetChooser() {
        // The chooser layout is inflated fresh on each call, and its radio group is emptied before
        // being rebuilt from the current sheets.
        final View popoutLayout = inflater.inflate(R.layout.merge_sheet_chooser_dialog, null);
        popoutLayout.setBackgroundResource(getPopupBackgroundResource());
        final RadioGroup rgSheetsChooser = (RadioGroup) popoutLayout.findViewById(R.id.rgSheetsChooser);

        if (rgSheetsChooser.getChildCount() > 0)
            rgSheetsChooser.removeAllViews();

        initSheetsRadioButtons(rgSheetsChooser);

        int width = getPopupWidth();
        int height = Utility.getDPIValueFromInt(150, getContext());

        // Width comes from getPopupWidth, which is 0 in this base class. Height is 150 passed
        // through Utility.getDPIValueFromInt.
        popupSheetChooser = new PopupWindow(popoutLayout, width, height);

        // Закрытие при нажатии вне окна
        popupSheetChooser.setFocusable(true);
        popupSheetChooser.setOutsideTouchable(true);

        // Если задан цвет фона (обязательно), то включается закрытие при
        // нажатии кнопки Back и дополнительно при нажатии вне окна
        popupSheetChooser.setBackgroundDrawable(new ColorDrawable());

        int verticalOffset = getPopupYOffset();
        int gravity = getPopupGravity();

        // Фон окна (при API SDK < 23)
        int sdk = android.os.Build.VERSION.SDK_INT;
        // Below API 23 the empty ColorDrawable is swapped for the app's popup background. It is
        // still set first, so the popup has a background on every level.
        if (sdk < Build.VERSION_CODES.M) {
            Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.popup_background_layout);
            popupSheetChooser.setBackgroundDrawable(backgroundDrawable);
        }

        popupSheetChooser.showAtLocation(popoutLayout, gravity, 0, verticalOffset);
        popupSheetChooser.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupSheetChooser.dismiss();
            }
        });
        popupSheetChooser.update();

        // Отображаем затемняющий фон под окном
        View container;
        // The view holding the popup window's layout params is the content's parent below API 23
        // and its grandparent from API 23 on, which is why the lookup differs by level.
        if (sdk < Build.VERSION_CODES.M) {
            container = (View) popupSheetChooser.getContentView().getParent();
        } else {
            container = (View) popupSheetChooser.getContentView().getParent().getParent();
        }

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        // Replaces all window flags with FLAG_DIM_BEHIND and dims what lies behind the popup to
        // 30%. updateViewLayout applies this to the window already showing.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);
    }

    /**
     * Добавление радиокнопок для RadioGroup с именами таблиц
     * @param rgSheetsChooser группа радиокнопок для выбора таблицы
     */
    private void initSheetsRadioButtons(RadioGroup rgSheetsChooser) {
        // Radio ids are set to 0, 1, 2 and so on in sheet order, matching each button's child
        // index. That match is what lets the listener below find the button with
        // getChildAt(checkedId).
        String currentSheet = MergeManager.getInstance().getSelectedSheet().getName();

        int selectedRadioId = -1;
        int idCounter = 0;
        for (SheetReader sheetReader: MergeManager.getInstance().getSheets()) {
            RadioButton radioButton = new RadioButton(rgSheetsChooser.getContext());
            String sheetName = sheetReader.getName();
            radioButton.setText(sheetName);
            // Sheets with no content are listed but cannot be picked.
            radioButton.setEnabled(!sheetReader.isEmpty());
            radioButton.setId(idCounter);

            if (currentSheet.equals(sheetName)) {
                selectedRadioId = idCounter;
            }

            rgSheetsChooser.addView(radioButton);
            idCounter++;
        }

        // If no sheet name matches the current one, check(-1) leaves every button unchecked. The
        // listener is attached afterwards, so this first check writes nothing back to
        // MergeManager.
        rgSheetsChooser.check(selectedRadioId);
        rgSheetsChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) group.getChildAt(checkedId);
                String sheetName = checkedRadioButton.getText().toString();
                // The choice is stored by name in MergeManager and mirrored on the sheet button,
                // and the popup stays open.
                MergeManager.getInstance().setSelectedSheetName(sheetName);
                btnSheetChooser.setText(sheetName);
            }
        });
    }

    /**
     * Показать диалоговое окно
     */
    public void showFileOpenErrorDialog() {
        // The message is read from MergeManager.getFileOpenErrorText at the moment the dialog is
        // built.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.pi_error));

        builder.setMessage(MergeManager.getInstance().getFileOpenErrorText());
        builder.setPositiveButton(R.string.pi_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlgError.dismiss();
            }
        });

        // Kept in a field so the OK handler can dismiss this instance. A later call replaces it.
        dlgError = builder.create();
        dlgError.show();
    }

    /**
     * Does nothing unless a Dropbox controller exists. It reapplies view visibility and the width
     * stored by the layout listener.
     */
    public void processDropbox() {
        if (dbController != null) {
            dbController.setupViewsVisibility();
            dbController.resetParentWidth(MergeManager.getInstance().parentWidth);
        }
    }

    /**
     * Загрузка для выбора Label
     * @param mergeSubInfo информация о категории Label
     */
	protected void loadTemplates(MergeSubcategoryInfo mergeSubInfo) {
        // Guards against calls made before init has found the list.
        if (lvTemplates == null)
            return;

        // The selection is recorded before the branch, so MergeManager holds the chosen category
        // on both the Dropbox path and the catalog path.
        MergeManager.getInstance().setSelectedMergeSubInfo(mergeSubInfo);

		if (mergeSubInfo.Category.equals("Dropbox")) {
            // Choosing Dropbox again while its controller exists returns here and keeps the
            // current controller and its state.
            if (dbController != null) return;
            MergeManager.getInstance().isUsingDropbox = true;
            dbController = new DropboxController(getActivity(), inflater, llTemplatesContainer, true);
            // A picked label is copied with clone and becomes the editable template, and null
            // clears the template. Next is then re-evaluated.
            dbController.setOnDropboxLabelSelected(new AcMain.OnDropboxLabelSelected() {
                @Override
                public void onDropboxLabelSelected(Label label) {
                    Label templateLabel = label != null ? label.clone() : null;
                    MergeManager.getInstance().setEditableTemplate(templateLabel);
                    dbController.updateAdapter();
                    setNextButtonEnable();
                }
            });

            dbController.setIsMerge(true);
            tvNoLabels.setVisibility(View.GONE);
            dbController.updateAdapterOnOpenCategory();
            // The catalog list is hidden while the Dropbox controller fills the container.
            lvTemplates.setVisibility(View.GONE);

        } else {
            MergeManager.getInstance().isUsingDropbox = false;
            // Leaving Dropbox removes its controller from the container and drops the reference,
            // so a later Dropbox choice builds a new one.
            if (dbController != null) {
                dbController.removeFromParent();
                dbController = null;
            }
            lvTemplates.setVisibility(View.VISIBLE);
        	// A new adapter is made for each category, using the list's current width. It shows
        	// progress through pBar and calls back once its labels have loaded.
        	adtTemplates = new AdtMergeLabelTemplates(getActivity(), pBar, lvTemplates.getWidth());
            adtTemplates.setOnLabelsLoadedEvent(getOnLabelsLoadedEvent());
            adtTemplates.initData(mergeSubInfo.mergeSubcategoryType, mergeSubInfo.Category, mergeSubInfo.ID);
            lvTemplates.setAdapter(adtTemplates);
        }
	}

    /**
     * Обработчик нажатия на кнопку для выбора файла
     * @return обработчик нажатия
     */
    protected View.OnClickListener getOnBrowseButtonClick() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Without the permission the click opens nothing. If the permission was never
                // requested, hasRequiredPermission asks the activity to request it, and
                // onPermissionGranted opens the chooser later.
                if (hasRequiredPermission())
                    showChooseFileActivity();
            }
        };
    }

    /**
     * Проверка прав на работу с SD картой
     * @return да, нет
     */
    protected boolean hasRequiredPermission() {
        boolean permission = AppConfig.isWriteToExternalPermissionGranted(getContext());
        boolean requested = AppConfig.getWriteExternalPermissionRequested();

        if (permission)
            return true;

        // The permission is requested only once. After that, while it is still not granted, both
        // paths return false and the button does nothing.
        if (!requested) {
            ((AcMergeBase) getActivity()).requestExternalPermission();
            return false;
        }

        return false;
    }

    /**
     * Запуск выбора файла
     */
    private void showChooseFileActivity() {
        ArrayList<String>  extensions = new ArrayList<String>();
        extensions.add(".csv");extensions.add(".xlsx");
        Intent intent = new Intent(getActivity(), AcFileChooser.class);
        intent.putStringArrayListExtra("EXTENSIONS", extensions);
        // Request code 9000 tags this result. The chooser receives the .csv and .xlsx extensions
        // under EXTENSIONS.
        startActivityForResult(intent, 9000);
    }

    /**
     * Если пользователь дал разрешение Приложению на работу с файлами
     */
    public void onPermissionGranted() {
        showChooseFileActivity();
    }
    
    private AdtMergeLabelTemplates.OnLabelsLoadedEvent getOnLabelsLoadedEvent() {
    	return new AdtMergeLabelTemplates.OnLabelsLoadedEvent() {
			public void onLabelsFinishLoading(final int labelsCount) {
				
				// The work is posted with runOnUiThread and skipped when the fragment no longer
				// has an activity.
				final Activity activity = getActivity();
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						tvNoLabels.setVisibility(labelsCount == 0 ? View.VISIBLE : View.GONE);
				        // Only on the first launch is the first visible row clicked in code, so a
				        // template is selected by default. The flag is cleared first, even when no
				        // row has been laid out yet and no click happens.
				        if (MergeManager.getInstance().isFirstLaunch) {
                            MergeManager.getInstance().isFirstLaunch = false;
				            if (lvTemplates.getChildAt(0) != null) {
				                lvTemplates.performItemClick(lvTemplates.getChildAt(0), 0, lvTemplates.getItemIdAtPosition(0));
                            }
                        }
		            }
		        });

			}
		};
    }
    
    protected AdapterView.OnItemClickListener getOnTemplateItemClickListener() {
    	return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// The index and a cloned copy of the label both go to MergeManager, and the list
		    	// is redrawn after the selected index changes.
		    	MergeManager.getInstance().setSelectedTemplateIndex(position);
                Label label = adtTemplates.getItem(position);
                adtTemplates.notifyDataSetChanged();
                Label templateLabel = label != null ? label.clone() : null;
                MergeManager.getInstance().setEditableTemplate(templateLabel);
                setNextButtonEnable();
			}
		};    	
    } 

	/**
	 * Wraps a single category in a list, giving the same shape that loadSmallMergeData returns.
	 */
	protected ArrayList<MergeSubcategoryInfo> loadOneMergeItem(int categoryId) {
		ArrayList<MergeSubcategoryInfo> mitems = new ArrayList<MergeSubcategoryInfo>();
        mitems.add(new MergeSubcategoryInfo(categoryId, getContext()));
        return mitems;	
	}

	protected ArrayList<MergeSubcategoryInfo> loadSmallMergeData(int categoryId) {
		// One MergeSubcategoryInfo is built per catalog subcategory, in catalog order. An empty
		// result gives an empty list.
		ArrayList<LabelInfo> subs = Catalog.getSubcategoriesInfo(categoryId);
		ArrayList<MergeSubcategoryInfo> mitems = new ArrayList<MergeSubcategoryInfo>();
	    for (LabelInfo subcategory : subs) {
	    	mitems.add(new MergeSubcategoryInfo(subcategory, inflater.getContext()));              
	    }
	    return mitems;	
	}

    /**
     * Если выбраны файл данных и шаблон, активируется кнопка Далее
     */
	protected void setNextButtonEnable() {
        if (btnNext == null) return;

        if (MergeManager.getInstance().hasSelectedFile() && MergeManager.getInstance().hasSelectedTemplate()) {
			btnNext.setEnabled(true);
			// An enabled button has its tint removed. A disabled one is tinted light gray with
			// SRC_ATOP so it looks inactive.
			btnNext.setColorFilter(null);
		} else {
            btnNext.setEnabled(false);
            btnNext.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        }
	}
    
    protected void onMenuVisibilityChanged(boolean visible) {
        // Before init the container is not found yet, so changes are ignored until the flag is
        // set.
        if (!isIniatiated) return;

        if (visible) {
            llTemplatesContainer.addOnLayoutChangeListener(onLayoutChangeListener);
        } else { 
            // Removing the listener on hide stops width updates while the page is not shown.
            llTemplatesContainer.removeOnLayoutChangeListener(onLayoutChangeListener);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        // Fragment pagers call setMenuVisibility as pages change, and this passes it on as the
        // visibility signal for the layout listener.
        super.setMenuVisibility(visible);
        onMenuVisibilityChanged(visible);
    }

    /**
     * Defaults read by showSheetChooser, meant to be overridden. setBackgroundResource(0) removes
     * the layout's background, and width 0 is passed to PopupWindow as given.
     */
    public int getPopupBackgroundResource () {
        return 0;
    }

    public int getPopupGravity () {
        return Gravity.BOTTOM;
    }

    public int getPopupWidth () {
        return 0;
    }

    public int getPopupYOffset () {
        return 0;
    }
}
