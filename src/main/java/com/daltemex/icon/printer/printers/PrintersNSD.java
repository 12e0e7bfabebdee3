/*
 * Builds PrinterInfo from an Android NsdServiceInfo. The host address is used as both key and
 * address, and the service name as both readable name and printer info.
 */
package com.daltemex.icon.printer.printers;

import android.net.nsd.NsdServiceInfo;

public class PrintersNSD extends Printers{
	public PrintersNSD(){
	}
	
	@Override
	public PrinterInfo getPrinterInfoFromPrinterObject(Object printerSrvcObj) {
		if (printerSrvcObj == null){
			return null;
		}
		
		// Any other object type throws ClassCastException. The host is read directly, so the
		// service is expected to be resolved already.
		NsdServiceInfo serviceInfo = (NsdServiceInfo)printerSrvcObj;
		PrinterInfo pi = new PrinterInfo();
		
		pi.setAddress(serviceInfo.getHost().getHostAddress());
		pi.setHostName(serviceInfo.getHost().getHostName());
		pi.setKey(serviceInfo.getHost().getHostAddress());
		pi.setPrinterInfo(serviceInfo.getServiceName());
		pi.setReadableName(serviceInfo.getServiceName());
		
		return pi;
	}
}
