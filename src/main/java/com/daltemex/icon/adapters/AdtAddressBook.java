/*
 * Shows address book contacts in a list with a checkbox per row, keeping the checked state in
 * AddressBook rather than in the adapter. The constructor loads all contacts synchronously. init
 * reloads a chosen selection on a worker thread between the begin and end callbacks, which must
 * both be set first because they are called without null checks. Tapping a row selects only that
 * address, while the checkbox toggles it alone. Either way the host activity, AcMain or
 * AcDPostProductSelection, is told to refresh its address display or cart.
 */
package com.daltemex.icon.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcDPostProductSelection;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.data.addressbook.Address;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.data.commons.Enums;

import java.util.ArrayList;

@SuppressWarnings({"deprecation", "all"})
public class AdtAddressBook extends BaseAdapter
{
    // True from the start of init until the reloaded list has been swapped in on the UI thread.
    // Calls made in between are dropped.
    private boolean isRefreshing = false;
    private AcMain.OnEndRefreshAddressBook onEndRefreshAddressBook = null;
    private AcMain.OnBeginRefreshAddressBook onBeginRefreshAddressBook = null;

    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<Address> book;
    // Becomes true only after a completed init, not after the constructor's initial load.
    boolean wasFilled;
    public boolean isWasFilled() {
        return wasFilled;
    }

    public AdtAddressBook(Activity activity)
    {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Initial contents, so the list can show rows before any init call.
        book = AddressBook.getContacts(Enums.AddressBookSelectionType.AllContacts);
    }

    public void init(final Enums.AddressBookSelectionType type)
    {
        //ignore the call while an address book refresh is already running
        if (isRefreshing) return;
        isRefreshing = true;
        // Called before the worker starts, so the host can show progress for the whole reload.
        onBeginRefreshAddressBook.onBeginRefreshAddressBook();

        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The contacts load off the UI thread; only the finished list is published on it.
                final ArrayList<Address> tmp = AddressBook.getContacts(type);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The list is swapped and the flag cleared on the UI thread, the same
                        // thread that calls getCount and getView, so a new init is accepted only
                        // after the new list is visible.
                        book = tmp;
                        wasFilled = true;
                        AdtAddressBook.this.notifyDataSetChanged();
                        isRefreshing = false;
                        onEndRefreshAddressBook.onEndRefreshAddressBook();
                    }
                });
            }
        }, "AddressBook refresh");
        thread.start();
    }

    public boolean isRefreshing()
    {
        return isRefreshing;
    }

    @Override
    public int getCount() {
        return book.size();
    }

    @Override
    public Object getItem(int position) {
        return book.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when the list is reloaded.
        return position;
    }

    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
	public View getView(final int position, View convertView, ViewGroup parent)
    {
		// Each call inflates a new row and ignores convertView, so a new holder is built every
		// time.
		AddressHolder holder = new AddressHolder();
        convertView = inflater.inflate(R.layout.adt_address_book, null);
        holder.name = (TextView)convertView.findViewById(R.id.adtAddressBookName);
        holder.organization = (TextView)convertView.findViewById(R.id.adtAddressBookCompanyName);
        holder.checkBox = (CheckBox)convertView.findViewById(R.id.adtAddressBookCheckBox);
        convertView.setTag(holder);

        //fill view with data
        final Address address = book.get(position);
        holder.name.setText(address.getName());

        if (address.isOrganizationAddress())
        {
            holder.organization.setText(address.getOrganizationName());
        }

        // The checked state is set before the listener is attached, so this setChecked call does
        // not trigger the listener.
        holder.checkBox.setChecked(AddressBook.isChecked(address));
        holder.checkBox.setOnCheckedChangeListener(getCheckListener(address, position));
        convertView.setOnClickListener(getSelectedAddressListener(address, position));

        return convertView;
    }

    private View.OnClickListener getSelectedAddressListener(final Address address, final int position)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A row tap is a single selection: all checks are cleared first, then only this
                // address is checked.
                AddressBook.setAllChecked(false);
                AddressBook.setChecked(address, true, position);

                // Any host that is not AcMain is cast to AcDPostProductSelection, so only these
                // two activities can host this adapter.
                if (activity instanceof AcMain)
                {
                    AcMain m = ((AcMain)activity);
                    m.fillAddressInfo(false);
                    m.showAddressCount();
                }
                else
                {
                    AcDPostProductSelection m = ((AcDPostProductSelection)activity);
                    m.updateWohrenkorb();
                }
                // Redraws all rows so the other checkboxes show as cleared.
                AdtAddressBook.this.notifyDataSetChanged();
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener getCheckListener(final Address address, final int position)
    {
        return new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The checkbox changes only this one address. Other checks stay as they are, and
                // the list is not redrawn.
                AddressBook.setChecked(address, isChecked, position);

                if (activity instanceof AcMain)
                {
                    AcMain m = ((AcMain)activity);
                    m.showAddressCount();
                    m.fillAddressInfo(false);
                }
                else
                {
                    AcDPostProductSelection m = ((AcDPostProductSelection)activity);
                    m.updateWohrenkorb();
                }
            }
        };
    }

    public void setOnEndRefreshAddressBook(AcMain.OnEndRefreshAddressBook onEndRefreshAddressBook) {
        this.onEndRefreshAddressBook = onEndRefreshAddressBook;
    }
    public void setOnBeginRefreshAddressBook(AcMain.OnBeginRefreshAddressBook onBeginRefreshAddressBook) {
        this.onBeginRefreshAddressBook = onBeginRefreshAddressBook;
    }

    // Holds a row's views and is stored as the row's tag.
    class AddressHolder
    {
        TextView name;
        TextView organization;
        CheckBox checkBox;
    }
}
