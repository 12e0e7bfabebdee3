/*
 * Edits a DateTimeData value through a two-level ViewSwitcher: a first page offers today, a number
 * of days from today, or a picked date, and the last two choices slide in a second page that edits
 * the value. Picking a row writes the mode into the data, highlights the matching row, updates the
 * caption through onNeedChangeCaption and asks for a label redraw through onNeedUpdateLabelView,
 * so both listeners must be set before the user picks a row. backButtonProcessed undoes the second
 * page and tells the caller whether the back press was consumed.
 */
package com.daltemex.icon.uicontrollers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.daltemex.icon.R;
import com.daltemex.icon.data.objects.DateTimeData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class DatetimeController extends BaseController
{
    private DateTimeData data;

    private LayoutInflater inflater;

    private ViewSwitcher viewSwitcher;

    /**
     * Receives the caption text when a second page opens or closes.
     */
    ObjectPropertiesController.OnNeedChangeCaption onNeedChangeCaption;

    private View secondView;

    /**
     * Number of second pages on the switcher; 0 means the first page is shown, which decides
     * whether back is handled here.
     */
    private int drawnLevel = 0;

    /**
     * Row currently highlighted in green, with tvAdditional as its value text, so the previous
     * choice can be reset to black.
     */
    private TextView tvSelected = null;

    private TextView tvAdditional = null;

    private ObjectPropertiesController.OnNeedUpdateLabelView onNeedUpdateLabelView;

    DatetimeController(Activity activity, DateTimeData data)
    {
        this.data = data;

        inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(R.layout.datetime_type, null);

        viewSwitcher = (ViewSwitcher) contentView;

        // Set animation for transition.
        Animation in = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        Animation out = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        viewSwitcher.setInAnimation(in);
        viewSwitcher.setOutAnimation(out);


        LinearLayout llMain = contentView.findViewById(R.id.llMain);
        // Only RelativeLayout children are choice rows; each row's tag must parse as an int (0, 1
        // or 2) that showNextStep uses to pick the mode.
        for(int i = 0; i < llMain.getChildCount(); i++)
        {
            View view = llMain.getChildAt(i);
            if (view instanceof RelativeLayout)
            {
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int id = Integer.valueOf(v.getTag().toString());
                        showNextStep(id);
                    }
                });
            }
        }

        onItemSelect();
        initialSetup();
    }

    /**
     * Resets the previous highlight first, then colors the row or rows matching the mode currently
     * stored in data; an unknown mode leaves nothing highlighted and keeps the old references.
     */
    private void onItemSelect()
    {
        if (tvSelected != null)
        {
            tvSelected.setTextColor(Color.BLACK);
            if (tvAdditional != null)
                tvAdditional.setTextColor(Color.BLACK);
        }

        Context context = contentView.getContext();
        int color = ContextCompat.getColor(context, R.color.Daltemex_Color_MainGreen);

        String dateInfo = data.getDateInfo();
        switch(dateInfo)
        {
            case "Today":
                tvSelected = contentView.findViewById(R.id.tvToday);
                tvSelected.setTextColor(color);
                tvAdditional = null;
                break;
            case "DaysFromToday":
                tvSelected = contentView.findViewById(R.id.tvDaysFromToday);
                tvSelected.setTextColor(color);

                tvAdditional = contentView.findViewById(R.id.tvDaysFromTodayCounter);
                tvAdditional.setTextColor(color);
                break;
            case "SelectedDate":
                tvSelected = (TextView) contentView.findViewById(R.id.tvSelectedDate);
                tvSelected.setTextColor(color);

                tvAdditional = contentView.findViewById(R.id.tvSelectedDateValue);
                tvAdditional.setTextColor(color);
                break;
        }
    }

    /**
     * Fills both value texts from the data at start, even for modes not yet chosen.
     */
    private void initialSetup()
    {
        TextView tvDaysFromTodayCounter = contentView.findViewById(R.id.tvDaysFromTodayCounter);
        tvDaysFromTodayCounter.setText(data.getDateInfoDays());

        TextView tvSelectedDateValue = contentView.findViewById(R.id.tvSelectedDateValue);
        tvSelectedDateValue.setText(data.getDateInfoSelectedDate());
    }

    /**
     * Writes into tvAdditional, which at that point holds the value text of the current row, since
     * onItemSelect runs after the mode is set.
     */
    private void setupDaysToControl()
    {
        if (tvAdditional != null)
            tvAdditional.setText(data.getDateInfoDays());
    }

    private void setupSelectedDateToControl()
    {
        if (tvAdditional != null)
            tvAdditional.setText(data.getDateInfoSelectedDate());
    }

    public void setOnNeedChangeCaption(ObjectPropertiesController.OnNeedChangeCaption onNeedChangeCaption)
    {
        this.onNeedChangeCaption = onNeedChangeCaption;
    }

    boolean backButtonProcessed()
    {
        if (drawnLevel > 0)
        {
            // Removes the second page rather than only hiding it, because showNextStep inflates
            // and adds a fresh one each time.
            viewSwitcher.removeView(secondView);
            viewSwitcher.showPrevious();

            onNeedChangeCaption.onExent(contentView.getContext().getResources().getString(R.string.pi_data));

            drawnLevel--;
            return true;
        }
        return false;
    }

    /**
     * Sets the mode before showNextStep calls onItemSelect, so the days row is the one
     * highlighted.
     */
    private void initPlusDaysView()
    {
        data.setDateInfo("DaysFromToday");
        secondView = inflater.inflate(R.layout.datetime_type_plusdays, null);

        final EditText etNumberOfDays = secondView.findViewById(R.id.etNumberOfDays);
        etNumberOfDays.setText(data.getDateInfoDays());
        // The listener returns false, so the keyboard still handles the Done action itself after
        // the value is applied.
        etNumberOfDays.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    validateAndApplyValue(v);
                }
                return false;
            }
        });

        // Leaving the field applies the value too, so a number typed without pressing Done is
        // still saved.
        etNumberOfDays.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    validateAndApplyValue((TextView) v);
                }
            }
        });

        onNeedUpdateLabelView.needUpdateLabel();
    }

    private void validateAndApplyValue(TextView textView)
    {
        // Empty text counts as 0. "007" is stored as "7". Non-numeric text, or a value beyond int
        // range, is rejected and the stored value is shown again.
        int valueAsInt;
        try
        {
            valueAsInt = textView.getText() != null && textView.getText().toString().length() != 0 ?
                    Integer.valueOf(textView.getText().toString()) :
                    0;
        }
        catch (NumberFormatException e)
        {
            // On a rejected value the field is reset to the stored days text and the listener is
            // not called.
            textView.setText(data.getDateInfoDays());
            return;
        }


        data.setDateInfoValue(String.valueOf(valueAsInt));
        setupDaysToControl();

        onNeedUpdateLabelView.needUpdateLabel();
    }

    private void initPickDateView()
    {
        data.setDateInfo("SelectedDate");
        secondView = inflater.inflate(R.layout.datetime_type_pick_date, null);

        DatePicker datePicker = secondView.findViewById(R.id.datePicker);

        // Get Current Date
        Calendar c = Calendar.getInstance();

        String initialDateString = data.getDateInfoSelectedDate();
        // The first slash decides the order: "05/03/2021" has it at index 2, so day first is used;
        // "2021/03/05" has it at index 4, so year first is used. Text with no slash gives -1 and
        // is read day first.
        String dateTemplate = initialDateString.indexOf("/") < 4 ? "dd/MM/yyyy" : "yyyy/MM/dd";

        SimpleDateFormat dateFormat = new SimpleDateFormat(dateTemplate);

        Date initialDate = new Date();
        try
        {
            initialDate = dateFormat.parse(data.getDateInfoSelectedDate());
        }
        catch (ParseException e)
        {
            // If parsing fails, initialDate keeps its starting value, so the picker opens on the
            // current date.
            e.printStackTrace();
        }

        c.setTime(initialDate);
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener()
        {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // DatePicker months count from 0, hence the +1; the value is stored day/month/year
                // without padding, for example 5/3/2021, which the template check above reads day
                // first.
                data.setDateInfoValue(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                setupSelectedDateToControl();

                onNeedUpdateLabelView.needUpdateLabel();
            }
        });

        onNeedUpdateLabelView.needUpdateLabel();
    }

    void  setNeedUpdatelabelView(ObjectPropertiesController.OnNeedUpdateLabelView u)
    {
        onNeedUpdateLabelView = u;
    }

    /**
     * The id comes from the tapped row's tag: 0 sets "Today" with no second page, 1 opens the days
     * editor, 2 opens the date picker; any other id adds no page.
     */
    private void showNextStep(int id)
    {
        String newCaption = null;
        switch(id)
        {
            case 0:
                // Cleared so a page left over from an earlier choice is not added to the switcher
                // again.
                secondView = null;
                data.setDateInfo("Today");
                onNeedUpdateLabelView.needUpdateLabel();
                break;
            case 1:
                initPlusDaysView();
                newCaption = contentView.getContext().getString(R.string.pi_datetime_daysfrom);
                break;

            case 2:
                initPickDateView();
                newCaption = contentView.getContext().getString(R.string.pi_datetime_selected);
                break;
        }

        if(newCaption != null)
            onNeedChangeCaption.onExent(newCaption);

        // Runs after the mode has been written to data, so the new choice is highlighted before
        // the second page slides in.
        onItemSelect();

        if (secondView != null)
        {
            viewSwitcher.addView(secondView);
            drawnLevel++;

            viewSwitcher.showNext();
        }
    }
}
