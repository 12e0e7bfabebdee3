/*
 * Parses a semicolon-separated status string from the printer driver into SKU, capacity, used
 * count, battery and a user-facing message from LocalizationManager. setStatus clears the old
 * values first. It then picks the message by substring match on the first field, and extracts the
 * tagged values when there are four or five fields. isError treats any message that does not
 * contain "Printer is Ok" as an error, so only the unlocalized STATUS_OK branch reports success.
 */
package com.daltemex.icon.printer.printers;

import com.daltemex.icon.util.LocalizationManager;

public class PrinterStatus {
	private static final String SKU = "SKU";
	private static final String INIT = "INIT";
	private static final String USED = "USED";
	private static final String BATTERY = "BATTERY";

	private static final String STATUS_PRINTER_IS_NOT_LOCATED = "No Daltemex printer located";
	private static final String STATUS_PRINT_ERROR = "Printer Error";
	static final String STATUS_PRINTER_IS_NOT_SELECTED = "Please select a printer";
	public static final String STATUS_NETWORK_IS_UNREACHABLE = "Network device is unreachable";
	private static final String STATUS_OK = "Printer is Ok";
    private static final String STATUS_DOOR_OPEN = "Door Open";
	private static final String STATUS_LOAD_ERROR = "Load Error";
    private static final String STATUS_NO_CARTRIDGE = "No Cartridge";
    private static final String STATUS_BAD_CARTRIDGE = "Bad Cartridge";

	private String sku;
	private String init;
	private String used;
	private String battery;
	private String message;

	
	PrinterStatus() {
		clear();
	}

	public String getSku() {
		return sku;
	}

	/**
	 * The checks on the first field run in order and the first match wins. This is why one status
	 * string yields exactly one base message before the cartridge-empty override is applied.
	 */
	void setStatus(String status){
		// Reset any previous status before parsing the new one
		clear();

		// if status is null, make it a "network is unreachable" error
		if (status == null) {
			message = LocalizationManager.getInstance().getMsgDeviceIsUnreachable();
			return;
		}

		// An empty status gives a single empty field, which reaches the branch for an unreachable
		// device.
		String[] params = status.split(";");
        boolean isMsgFinal = false;

        if(params[0].contains(STATUS_PRINT_ERROR)){
			message = LocalizationManager.getInstance().getMsgPrintError();
        } else if(params[0].contains(STATUS_PRINTER_IS_NOT_LOCATED)){
			message = LocalizationManager.getInstance().getMsgPrinterNotLocated();
        } else if(params[0].contains(STATUS_PRINTER_IS_NOT_SELECTED)){
			message = LocalizationManager.getInstance().getMsgPleaseSelectPrinter();
        } else if(params[0].contains(STATUS_NETWORK_IS_UNREACHABLE)) {
			message = LocalizationManager.getInstance().getMsgDeviceIsUnreachable();
        } else if(params[0].contains(STATUS_DOOR_OPEN)) {
            isMsgFinal = true;
            message = LocalizationManager.getInstance().getMsgDoorOpen();
        } else if(params[0].contains(STATUS_LOAD_ERROR)) {
            message = LocalizationManager.getInstance().getMsgLoadError();
        } else if(params[0].contains(STATUS_NO_CARTRIDGE)) {
            message = LocalizationManager.getInstance().getMsgNoCartridge();
        } else if(params[0].contains(STATUS_BAD_CARTRIDGE)) {
            message = LocalizationManager.getInstance().getMsgBadCartridge();
        } else if(params[0] == null || params[0].isEmpty()){
            // empty status text is treated like an unreachable device
			message = LocalizationManager.getInstance().getMsgDeviceIsUnreachable();
        } else {
            // A first field that matches no known text counts as a print error when there is no
            // separator. With separators, for example "SKU=ABC;INIT=100;USED=20;BATTERY=80", it
            // counts as OK.
            if (params.length == 1) {
                message = LocalizationManager.getInstance().getMsgPrintError();
            } else {
                message = STATUS_OK;
            }
        }

		// Expected layout: SKU;INIT;USED;BATTERY[;...]
		if (params.length == 4 || params.length == 5){
			if (params[0].contains(SKU)) {
				// The +1 skips one separator character after the tag. For example, "SKU=ABC123"
				// gives start 0+3+1=4, so sku is "ABC123".
				int start = params[0].indexOf(SKU) + SKU.length() + 1;
				sku = params[0].substring(start);
			}
			if (params[1].contains(INIT)) {
				int start = params[1].indexOf(INIT) + INIT.length() + 1;
				init = params[1].substring(start);
			}
			if (params[2].contains(USED)) {
				int start = params[2].indexOf(USED) + USED.length() + 1;
				used = params[2].substring(start);
                // only set the empty label message if no door-open status was reported
                if (used.equals("-1") && !isMsgFinal) {
                    message = LocalizationManager.getInstance().getMsgCartridgeIsEmpty();
                }
			}
			if (params[3].contains(BATTERY)) {
				int start = params[3].indexOf(BATTERY) + BATTERY.length() + 1;
				battery = params[3].substring(start);
			}
		}
	}

	/**
	 * Resets the fields to empty strings, so getCapicity returns -1 and getUsed returns 0 until a
	 * status is parsed again.
	 */
	public void clear(){
		sku = "";
		init = "";
		used = "";
		battery = "";
		// default hint: locate a printer
		message = LocalizationManager.getInstance().getMsgPrinterNotLocated();
	}

    public String getError(){
        return message;
    }

	/**
	 * A null message also counts as an error.
	 */
	public boolean isError() {
		return (message == null || !message.contains(STATUS_OK));
	}
	
	@Override
	public String toString() {
		return "PrinterStatus [sku=" + sku + ", init=" + init + ", used="
				+ used + ", battery=" + battery + ", msg=" + message + "]";
	}

	/**
	 * Returns -1 when init is not an integer. The exception is swallowed.
	 */
	public int getCapicity() {
		int result = -1;
		try {
			result = Integer.valueOf(init);
		} catch (Exception e) {
		}

		return result;

	}

	/**
	 * Returns 0 when used is not an integer. This also hides the difference between zero used and
	 * an unparsed value.
	 */
	public int getUsed() {
		int result = 0;
		try {
			result = Integer.valueOf(used);
		} catch (Exception e) {
		}

		return result;
	}

	
	
}
