/*
 * Process-wide registry of discovered printers, stored by PrinterInfo key, with a current
 * selection, a PrinterDriver aimed at that selection, and one shared PrinterStatus. A concrete
 * subclass must be installed through initInstance before getInstance is called; the subclass turns
 * discovery objects into PrinterInfo. Adding, removing and selecting printers update the map, the
 * printersId list and the selection. Each change is announced through LocalBroadcastManager
 * intents for list changes, selection and status. Status is refreshed by calling the driver
 * whenever the selection changes or updatePrinterStatus is called.
 */
package com.daltemex.icon.printer.printers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.catalog.CartridgeInfo;
import com.daltemex.icon.data.labels.catalog.LabelCartridgeCompatible;
import com.daltemex.icon.printer.discovery.NetworkPrinterScanner;
import com.daltemex.icon.printer.discovery.PrinterDiscoveryInterface;
import com.daltemex.icon.printer.discovery.PrinterDiscoveryJmDNS;
import com.daltemex.icon.printer.discovery.PrinterDiscoveryNSD;
import com.daltemex.icon.printer.printing.PrinterDriver;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Printers {
	public static enum PrinterStatusEnum{
		Ready,
		NotBusy,
		DoorOpen,
		CutterJam,
		TooHot,
		OutOfPaper,
		PaperJam,
		GeneralError,
		CantGetPrinterStatus,
		Busy
	};
	
	/**
	 * Set once by initInstance. Later calls keep the first value.
	 */
	private static Printers instance; 
	
	private PrinterDriver printerDriver = new PrinterDriver();
	private PrinterStatus printerStatus = new PrinterStatus(); 
	protected HashMap<String, PrinterInfo> printers = new HashMap<String, PrinterInfo>();
	private PrinterInfo currentPrinter = null;
	/**
	 * Keys in the order they were added. add uses this list to tell a new key, which triggers a
	 * list-changed broadcast, from one that was already seen.
	 */
	private ArrayList<String> printersId = new ArrayList<String>();
	
	private String printerStatusErrorString = "";
	private String printerStatusErrorShortString = "";
	
	/**
	 * Throws instead of creating an instance, because only the caller knows which subclass to
	 * install.
	 */
	public static synchronized Printers getInstance() {
		if (instance == null) {
			throw new IllegalArgumentException("Printers was not init with method initInstance(Printers)");
		}

		return instance;
	}

	public static synchronized void initInstance(Printers printers) {
		if (instance == null){
			instance = printers;
		}
	}
		
	/**
	 * Returns a copy, so callers such as checkPreviouslyFoundedPrinters can remove entries while
	 * they iterate.
	 */
	public static synchronized ArrayList<PrinterInfo> getPrintersInfos(){
		return new ArrayList<PrinterInfo>(getInstance().printers.values());
	}
	
	/**
	 * Returns the discovery implementation that matches the installed subclass, or null for any
	 * other subclass or when nothing is installed.
	 */
	public static synchronized PrinterDiscoveryInterface createPrinterDiscoveryInterface(){
		if (instance instanceof PrintersJmDNS){
			return new PrinterDiscoveryJmDNS();
		} else if (instance instanceof PrintersNSD){
			return new  PrinterDiscoveryNSD();
		}
		return null;
	}
	
	public abstract PrinterInfo getPrinterInfoFromPrinterObject(Object printerObject);

	/**
	 * Probes each stored printer once by its address and drops those that no longer identify as
	 * Daltemex printers.
	 */
	public static void checkPreviouslyFoundedPrinters(Context context) {
        for (PrinterInfo p : Printers.getPrintersInfos()) {
            getInstance().removeIfNotAvailable(context, p.getAddress(), true);
        }
	}	
	
	
	
	/**
	 * When the map is already empty, only the list-changed broadcast is sent. Otherwise the
	 * selection and status are reset, and both status and list broadcasts go out.
	 */
	public void clear(Context context){
		// Quick path if the list is already empty
		if (printers.size() == 0) {
			sendPrintersListChanged(context);
			return;
		}
		
		if (currentPrinter != null) {
			currentPrinter = null;
		}
		printers.clear();
		printerStatus.clear();
		notifyPrinterStatusChanged(context);
		sendPrintersListChanged(context);
	}
	
    public String getPrinterStatusErrorShortString() {
        return printerStatusErrorShortString;
    }
    
    public String getPrinterStatusErrorString() {
        return printerStatusErrorString;
    }
    
    public boolean isPrinterAlreadyAdded(String address) {
    	return printers.containsKey(address);
    }
    
    /**
     * With hostname true, matches the host name and returns the address. With hostname false,
     * matches the service name and returns the key. Returns null when nothing matches.
     */
    public String getIPAddressByServiceName(String serviceName, boolean hostname) {
    	for (PrinterInfo info : this.printers.values()){
    		if (hostname){
            	if (info.getHostName().equals(serviceName)){
            		return info.getAddress();
            	}
    		} else {
            	if (info.getServiceName().equals(serviceName)){
            		return info.getKey();
            	}    		
    		}
    	}
    	
    	return null;
    }
    
    /**
     * singleAttempt probes once. Otherwise up to five probes run, stopping at the first that finds
     * a Daltemex printer. The entry is removed only if every probe returns Unknown and the key is
     * known.
     */
    public void removeIfNotAvailable(Context context, String key, boolean singleAttempt) {
		// Starts true and becomes false as soon as one probe recognises a printer.
		boolean printerDeleted = true;
		if (singleAttempt){
			if (PrinterDriver.isDaltemexPrinter(key) != Enums.PrinterType.Unknown) { // printer exists
				printerDeleted = false;
			}
		}else{
			// up to five attempts before the printer is considered gone
			for (int i = 4; i >=0; i--){
				if (PrinterDriver.isDaltemexPrinter(key) != Enums.PrinterType.Unknown) { // printer exists
					printerDeleted = false;
					break;
				}
			}
		}
		
		if (printerDeleted) {
			// Unknown keys are ignored and no broadcast is sent.
			if (!printers.containsKey(key)) {
				return;
			}
			
			printers.remove(key);
			printersId.remove(key);
			// When the removed printer was selected, the first key the HashMap iterator yields
			// becomes current. That order is not defined. If the map is empty, the selection is
			// cleared. Either way the status is reset afterwards.
			if (getCurrentPrinter().getKey().equals(key)) {
					if (printers.size() > 0){
						String newKey = printers.keySet().iterator().next();
						setCurrentPrinter(context, printers.get(newKey));
					} else {
						setCurrentPrinter(context, null);
					}
					
				printerStatus.clear();
			}
			
			sendPrintersListChanged(context);
        }
    }
    
    /**
     * Scans by address rather than by map key.
     */
    public boolean hasPrinterWithIP(String ip) {
		for (PrinterInfo pi : printers.values()) {
			if (pi.getAddress().equals(ip)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean setPrinterByIpAddress(Context context, String ip) {
		for (PrinterInfo pi : printers.values()) {
			if (pi.getAddress().equals(ip)) {
				setCurrentPrinter(context, pi);
				return true;
			}
		}
		return false;
	}

    /**
     * Looks up by map key. Returns true only when the flag actually changes, so enabling a printer
     * that is already enabled returns false.
     */
    public boolean setPrinterEnableByIpAddress(String ip, boolean enable){
            PrinterInfo pi = printers.get(ip);
            if (pi !=null && pi.isCanGetStatus() != enable) {
                    pi.setCanGetStatus(enable);
                    return true;
            }

            return false;
    }
    
	/**
	 * The subclass builds the PrinterInfo, and null input yields null. On an empty map the new
	 * printer is selected before it is stored. A new key sends list-changed. A repeated key
	 * replaces the stored entry and, when nothing is selected, resets and re-announces the status.
	 */
	public PrinterInfo add(Context context, Object printerSrvcObj, boolean isV3) {
		PrinterInfo pi = getPrinterInfoFromPrinterObject(printerSrvcObj);
		if (pi == null){
			return null;
		}
		pi.setV3(isV3);
		if (printers.isEmpty()) {
			setCurrentPrinter(context, pi);
		}
		String key = pi.getKey();
		printers.put(key, pi);
		if (!(printersId.contains(key))) {
			printersId.add(key);
			sendPrintersListChanged(context);
		} else {
			if (!isPrinterSelected()) {
				printerStatus.clear();
				notifyPrinterStatusChanged(context);
			}
		}
		return pi;
	}
	
	/**
	 * Adds a printer keyed by IP and ignores IPs that are already present. It writes every stored
	 * address to the known-IP preference. It does not touch printersId.
	 */
	public synchronized void addPrinter(Context context, String name, String info, String ip, String hostname, boolean isV3) {
		if (printers.containsKey(ip)){
			return;
		}
		
		PrinterInfo pi = new PrinterInfo();
		pi.setReadableName(hostname);
		pi.setHostName(hostname);
		pi.setAddress(ip);
		pi.setKey(ip);
		pi.setServiceName(name);
		pi.setV3(isV3);
		pi.setPrinterInfo(info);
		if (printers.isEmpty()) {
			setCurrentPrinter(context, pi);
		}
		printers.put(ip, pi);
		
		// The array is sized after the insert, so the new printer's address is included.
		String[] ipAddresses = new String[printers.size()];
		int index = 0;
		for (PrinterInfo p : printers.values()) {
			ipAddresses[index] = p.getAddress();
			index++;
		}

		NetworkPrinterScanner.setPrefKeyKnownIpAddresses(context, ipAddresses);
		sendPrintersListChanged(context);
	}
	
	public int size(){
		return printers.size();
	}
	
	public PrinterInfo get(String ip) {
		return printers.get(ip);
	}

	public void resetPrinterErrorCounter()
	{
		if(currentPrinter != null)
		{
			currentPrinter.setErrorCount(0);
		}
	}
	
	/**
	 * The removal probe runs only when the count reaches exactly 5. Errors 1 to 4 do nothing, the
	 * fifth runs up to five probes, and later errors do nothing until the counter is reset.
	 */
	public void incrementConnectionErrorCounter(Context context){
		if (currentPrinter != null){
			currentPrinter.setErrorCount(currentPrinter.getErrorCount()+ 1);
			
			if (currentPrinter.getErrorCount() == 5) {
				removeIfNotAvailable(context, currentPrinter.getAddress(), false);
			}
		}
	}

	/**
	 * Points the driver at the printer, zeroes its error count and broadcasts the selection. It
	 * then polls the driver for status, which also broadcasts a status change. Broadcast failures
	 * are ignored.
	 */
	public void setCurrentPrinter(Context context, PrinterInfo printer)
	{
		currentPrinter = printer;
		printerDriver.setPrinter(currentPrinter);
		resetPrinterErrorCounter();
        Intent intent = new Intent("com.daltemex.icon.ACTION_PRINTER_SELECTED");
        try {
        	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception ex) {
		}
		updatePrinterStatus(context);
	}

	public boolean isEmpty() {
		return printers.isEmpty();
	}

	public boolean isPrinterSelected() {
		return (currentPrinter != null);
	}
	
	/**
	 * Matches by substring: true when the current status SKU contains any printer code that is
	 * listed as compatible with the given cartridge sku.
	 */
	public boolean isCompatibleCartridge(String sku) {
		for (String printerCode : LabelCartridgeCompatible.getCompatible(sku)) {
			if (printerStatus.getSku().contains(printerCode)) {
				return true;
			}
		}
		
		return false;
	}

	public PrinterStatus getPrinterStatus() 
	{
		return printerStatus;
	}
		
	
	public PrinterInfo getCurrentPrinter() {
		return currentPrinter;
	}

    public CartridgeInfo getCartridgeInfo() {
        return CartridgeInfo.getCartridgeInfo(getPrinterStatus().getSku());
    }

	/**
	 * Returns an empty string when there is no selected printer or it has no address.
	 */
	public synchronized String getFirmwareVersion(Context context) {
		if(currentPrinter == null || currentPrinter.getAddress() == null ) {
			return "";
		}
		
		return printerDriver.getFirmwareVersion(context);
	}
	
	/**
	 * Without a selected address, a non-empty map gives the "please select" message and an empty
	 * map falls back to the "not located" default. The status broadcast is sent in every case.
	 */
	public synchronized void updatePrinterStatus(Context context){
		if (currentPrinter != null && currentPrinter.getAddress() != null) {
			String status = printerDriver.getUpdateStatus(context);
			printerStatus.setStatus(status);
		} else {
			if (printers.size() > 0) {
				printerStatus.setStatus(PrinterStatus.STATUS_PRINTER_IS_NOT_SELECTED);
			} else {
				printerStatus.clear();
			}
		}
		
		notifyPrinterStatusChanged(context);
	}
	
	private void notifyPrinterStatusChanged(Context context){
		Intent intent = new Intent("com.daltemex.icon.ACTION_PRINTER_STATUS_CHANGED");
		try {
        	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    	} catch (Exception ex) {
    	}
	}
	
	/**
	 * Unlike the other broadcasts, a failure here is printed.
	 */
	private void sendPrintersListChanged(Context context){
        Intent intent = new Intent("com.daltemex.icon.ACTION_PRINTERS_LIST_CHANGED");
        try {
        	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	}

	@Override
	public String toString() {
		return "Printers [currentPrinter=" + currentPrinter + ", printerStatus="
				+ printerStatus + "]";
	}

}
