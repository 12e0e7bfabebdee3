/*
 * Lists the known printers, marks the current printer with a selection image and greys out
 * printers whose status can't be read. When the printer list is empty, one placeholder row shows a
 * message in place of printers. The list is read once when the adapter is created and again by
 * init, which also decides the placeholder mode before refreshing.
 */
package com.daltemex.icon.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.printer.printers.PrinterInfo;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.util.LocalizationManager;
import com.daltemex.icon.util.UIHelper;

import java.util.ArrayList;

/**
 * Class AdtPrinter
 */
public class AdtPrinter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Read when the adapter is created; the placeholder flag stays false until init decides it
     * from a fresh read.
     */
    private ArrayList<PrinterInfo> printers = Printers.getPrintersInfos();

    private boolean useDummyView;

    /**
     * Constructor of class
     *
     * @param activity activity for getting inflater
     */
    public AdtPrinter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Method called for initialisation of Adapter for printer
     */
    public void init() {
        printers = Printers.getPrintersInfos();

        // An empty list switches to placeholder mode, which the count, item and view methods all
        // check.
        useDummyView = printers.size() == 0;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (useDummyView) {
            // A single placeholder row stands in for the empty printer list.
            return 1;
        } else {
            useDummyView = false;
            return printers.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Placeholder mode has no printer behind its row, so callers receive null.
        if (useDummyView)
            return null;
        else
            return printers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrinterHolder holder = new PrinterHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adt_printers, null);
            holder.name = (TextView) convertView.findViewById(R.id.adtPrintersTxtPrinterName);
            holder.info = (TextView) convertView.findViewById(R.id.adtPrintersTxtPrinterInfo);
            holder.imgSelected = (ImageView) convertView.findViewById(R.id.adtPrintersImgSelected);

            convertView.setTag(holder);
        } else {
            holder = (PrinterHolder) convertView.getTag();
        }

        if (useDummyView) {
            // The placeholder text comes from a string resource, and the info line and selection
            // image are cleared for it.
            holder.name.setText(convertView.getContext().getResources().getString(R.string.software_cannot_be_launched_alert_title));
            holder.info.setText("");
            holder.imgSelected.setVisibility(View.GONE);
        } else {
            PrinterInfo printer = (PrinterInfo) getItem(position);
            holder.name.setText(printer.getReadableName());
            holder.info.setText(printer.getPrinterInfo());

            PrinterInfo selectedPrinter;

            if (Printers.getInstance().getCurrentPrinter() != null) {
                selectedPrinter = Printers.getInstance().getCurrentPrinter();
                // The current printer is matched by key rather than by object identity, so a fresh
                // list still finds it.
                if (selectedPrinter.getKey().equals(printer.getKey())) {
                    holder.imgSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.imgSelected.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.imgSelected.setVisibility(View.INVISIBLE);
            }

            // Enabled state is set in both directions because recycled rows may carry the state of
            // a different printer.
            if (printer.isCanGetStatus()) {
                UIHelper.setEnableView(holder.name, true);
                UIHelper.setEnableView(holder.info, true);
                UIHelper.setEnableView(holder.imgSelected, true);

            } else {
                // The unreachable message is appended to the printer's info text after a space.
                holder.info.setText(holder.info.getText() + " " + LocalizationManager.getInstance().getMsgDeviceIsUnreachable());

                UIHelper.setEnableView(holder.name, false);
                UIHelper.setEnableView(holder.info, false);
                UIHelper.setEnableView(holder.imgSelected, false);
            }
        }

        return convertView;
    }

    private class PrinterHolder {
        TextView name, info;
        ImageView imgSelected;
    }
}
