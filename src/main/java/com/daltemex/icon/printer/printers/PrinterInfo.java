/*
 * Holds one discovered printer's identity and per-printer state as plain mutable fields. Printers
 * stores these objects by key and looks them up by address, raises the error count on connection
 * failures and resets it on selection, and toggles canGetStatus by key. setV3 and setPrinterInfo
 * are package-private, so only classes in this package set those two fields.
 */
package com.daltemex.icon.printer.printers;

public class PrinterInfo {
	private String readableName;
	private String printerInfo;
	private String key; // Could be IP address 
	private String hostName;
	private String address;
	private String serviceName;
	/**
	 * Printers.incrementConnectionErrorCounter runs availability probes when this reaches exactly
	 * 5.
	 */
	private int errorCount = 0;
	private boolean isV3;
	/**
	 * Starts true. Printers.setPrinterEnableByIpAddress reports a change only when the requested
	 * value differs from this one.
	 */
	private boolean canGetStatus = true;
	
	public PrinterInfo(){
		errorCount = 0;
	}
	
	public void setErrorCount(int count){
		this.errorCount = count;
	}
	
	public int getErrorCount(){
		return errorCount;
	}
	
	public void setServiceName(String name){
		this.serviceName = name;
	}
	
	public String getServiceName(){
		return this.serviceName;
	}
	
	public boolean getIsV3(){
		return isV3;
	}
	
	void setV3(boolean isV3) {
		this.isV3 = isV3;
	}
	
	public void setCanGetStatus(boolean canGetStatus) {
		this.canGetStatus  = canGetStatus;
	}
	
	public boolean isCanGetStatus() {
		return this.canGetStatus;
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public String getHostName() {
		return hostName;
	}
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getReadableName() {
		return readableName;
	}
	public void setReadableName(String readableName) {
		this.readableName = readableName;
	}
	public String getPrinterInfo() {
		return printerInfo;
	}
	void setPrinterInfo(String printerInfo) {
		this.printerInfo = printerInfo;
	}

	@Override
	public String toString() {
		// Leaves out serviceName, errorCount, isV3 and canGetStatus.
		return "Printer [readableName=" + readableName + ", printerInfo="
				+ printerInfo + ", key=" + key + ", hostName=" + hostName
				+ ", address=" + address + "]";
	}
	
}
