/*
 * Keeps a class-level cache of the device contacts' postal addresses and a separate list of the
 * ones that are checked. readContacts fills the cache once from the contacts provider, with one
 * postal query per contact and an organization lookup for each address not of the other type. The
 * checked list shares the same Address objects and is ordered by each address's stored position
 * when read through getCheckedAddresses. Every method locks on the class.
 */
package com.daltemex.icon.data.addressbook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.daltemex.icon.data.commons.Enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddressBook {
	/**
	 * Replaced by a fresh list at the start of each load, so references taken earlier keep the old
	 * contents.
	 */
	private static ArrayList<Address> addresses = new ArrayList<Address>();
	/**
	 * Membership uses Address equality, which Address does not override, so it works by object
	 * identity.
	 */
	private static volatile ArrayList<Address> checkedAddresses = new ArrayList<Address>();
	public static boolean isReadingContacts = false;
	/**
	 * Set only after a full pass; once it is true, readContacts returns immediately, so later
	 * contact edits are not picked up.
	 */
	public static boolean isAddressBookLoaded = false;
	/**
	 * Set by every change to the checked addresses; nothing here clears it.
	 */
	public static boolean changesWasMade = false;
	public static boolean cancelApplyChanges = false;
	public static boolean shouldPrint = false;

	public static synchronized Address get(int position) {
		return addresses.get(position);
	}
	
	public static synchronized void readContacts(Context context) {
		if(isAddressBookLoaded){
			return;
		}
		isReadingContacts = true;
		addresses = new ArrayList<Address>();

		System.currentTimeMillis();
		String contactId = null;
		String displayName = null;

		ContentResolver contentResolver = context.getContentResolver();

		final String projection[] = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME
		};


		// Get all the contacts.
		Cursor cursorContacts = contentResolver.query(
				ContactsContract.Contacts.CONTENT_URI,
				projection,
				null,
				null,
				ContactsContract.Contacts.DISPLAY_NAME
		);

		// A failed query leaves the loaded flag false, so a later call tries again.
		if ( cursorContacts == null ) {
			isReadingContacts = false;
			return;
		}

		// Rows come sorted by display name, and each postal row of a contact becomes its own
		// Address. A contact with no postal rows is skipped, and one with two rows appears twice.
		while ( cursorContacts.getCount() > 0 && cursorContacts.moveToNext() ) {
			String street = null, city = null, state = null, zip = null, country = null, type = "";
			contactId = cursorContacts.getString( cursorContacts.getColumnIndex ( ContactsContract.Contacts._ID ) );
			displayName = cursorContacts.getString( cursorContacts.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ) );

			String[] wherePostal = new String[] {
					contactId,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
			};
			final String projectionPostal[] = new String[] {
					ContactsContract.CommonDataKinds.StructuredPostal.STREET,
					ContactsContract.CommonDataKinds.StructuredPostal.CITY,
					ContactsContract.CommonDataKinds.StructuredPostal.REGION,
					ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
					ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE
			};
			Cursor cursorPostal = contentResolver.query( ContactsContract.Data.CONTENT_URI,
					projectionPostal,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ? AND "
							+ ContactsContract.Data.MIMETYPE + " = ?", wherePostal, null );
			// On a failed postal query the load stops and keeps the addresses found so far, but
			// does not mark the cache loaded; the next call resets the list.
			if ( cursorPostal == null ) {
				cursorContacts.close();
				isReadingContacts = false;
				return;
			}
			Address address;
			while ( cursorPostal.moveToNext() ) {

				street = cursorPostal.getString( cursorPostal
						.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.STREET ) );

				city = cursorPostal.getString( cursorPostal
						.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.CITY ) );

				state = cursorPostal.getString( cursorPostal
						.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION) );

				zip = cursorPostal.getString( cursorPostal
						.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE ) );

				country = cursorPostal.getString( cursorPostal
						.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY ) );

				type = cursorPostal.getString( cursorPostal
						.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.TYPE ) );

				// A null or non-numeric TYPE makes Integer.valueOf throw, which leaves the custom
				// type in place.
				int int_type = Address.TYPE_CUSTOM;
				try{
					int_type = Integer.valueOf(type);
				} catch(Exception e){
				}

				String org_name = "";
				// Home, work and custom addresses all get the organization looked up, though
				// getPrintableString prints it only for work addresses.
				if(int_type != Address.TYPE_OTHER ){
					org_name = getOrganization(contentResolver, contactId);
				} 

				address = new Address( contactId, displayName, org_name, street, city, state, zip, country, int_type );

				addresses.add( address );
			}
			cursorPostal.close();
		}
		cursorContacts.close();
		isReadingContacts = false;
		isAddressBookLoaded = true;
	}

	public static synchronized int size() {
		return addresses.size();
	}

	public static synchronized  boolean hasSelected() {
		return !checkedAddresses.isEmpty();
	}

	public static synchronized ArrayList<Address> getSelectedAddresses() {
		return checkedAddresses;
	}
	
	
	/**
	 * Returns the COMPANY of the first organization row. It returns "" when the query fails and
	 * null when there is no row; Address keeps "" in place of null.
	 */
	private static synchronized String getOrganization(ContentResolver cr, String contactId) {
		String result = null;

		String[] args = new String[] { contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI,null, ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ? AND " + 
				ContactsContract.Data.MIMETYPE + " = ?",args,null);
		if (c==null)
			return "";

		if (c.moveToFirst()) {
			result = c.getString(c
					.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY));
		}
		c.close();
		return result;
	}
	

	/**
	 * Both branches return a new list, so callers may change it without touching the cache, though
	 * the Address objects are shared.
	 */
	public synchronized static ArrayList<Address> getContacts(Enums.AddressBookSelectionType selectionType) {
		if (selectionType == Enums.AddressBookSelectionType.OnlyWithAddress){
			ArrayList<Address> result = new ArrayList<Address>();
			for(Address a: addresses){
				if(a.isHaveAddress()){
					result.add(a);
				}					
			}
			return result;
		} else {
			return new ArrayList<Address>(addresses);
		}		
	}


	public static synchronized int getCheckedAddressesCount() {
		return checkedAddresses.size();
	}

	/**
	 * Checking all addresses renumbers their positions 0, 1, 2 and so on in cache order, so
	 * getCheckedAddresses returns them in that order.
	 */
	public static synchronized void setAllChecked(boolean val) {
		checkedAddresses.clear();
		changesWasMade = true;
		if(val) {
			int count = 0;
			for (Address address : addresses) {
				address.setPosition(count);
				checkedAddresses.add(address);
				count++;
			}
		}
	}

	public static synchronized boolean isChecked(Address address) {
		return checkedAddresses.contains( address );
	}
	/**
	 * The position is stored even when unchecking, and the contains test keeps an address from
	 * being added twice.
	 */
	public static synchronized void setChecked(Address address, boolean val, int position) {
		address.setPosition(position);
		if(val && !checkedAddresses.contains(address)){
			checkedAddresses.add(address);
		}
		else if(!val){
			checkedAddresses.remove(address);
		}
		changesWasMade = true;
	}


	/**
	 * Sorts the shared list in place by position and returns the list itself, not a copy; ties
	 * keep their order because Collections.sort is stable.
	 */
	public static synchronized ArrayList<Address> getCheckedAddresses() {
		Collections.sort( checkedAddresses, new Comparator<Address>(){
			@Override
			public int compare( Address o1, Address o2 ){
				return Integer.valueOf(o1.getPosition()).compareTo(Integer.valueOf(o2.getPosition()));
			}
		});
		return checkedAddresses;

	}


}
