/*
 * Builds PrinterInfo from JmDNS results, accepting either a service event or a ServiceInfo. The
 * first host address becomes both key and address. The readable name is cut from the "product=("
 * text record and falls back to the service name.
 */
package com.daltemex.icon.printer.printers;

import javax.jmdns.impl.ServiceEventImpl;
import javax.jmdns.ServiceInfo;

public class PrintersJmDNS extends Printers{
	
	public PrintersJmDNS(){
	}

	@Override
	public PrinterInfo getPrinterInfoFromPrinterObject(Object printerSrvcObj){
		if (printerSrvcObj == null){
			return null;
		}
		
		ServiceInfo serviceInfo = null;
		if (printerSrvcObj instanceof ServiceEventImpl) {
			serviceInfo = ((ServiceEventImpl) printerSrvcObj).getInfo();
		} else {
			serviceInfo = (ServiceInfo) printerSrvcObj;
		}
		
		if (serviceInfo == null){
			return null;
		}
		
		String name = serviceInfo.getNiceTextString();
		String label = serviceInfo.getName();
		
		try {
			// readable label is taken from the "product=(...)" part of the text record
			int pos = name.indexOf("product=(") + 9; 
			label = (String) name.subSequence(pos, name.indexOf(")\\010Binary"));
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		PrinterInfo pi = new PrinterInfo();
		String[] host = serviceInfo
				.getHostAddresses();

        pi.setAddress(host[0]);
        pi.setHostName(serviceInfo.getName());
       	pi.setKey(host[0]);
       	pi.setCanGetStatus(true);
       	pi.setReadableName(label);
       	pi.setPrinterInfo(serviceInfo.getServer());
       	
       	return pi;
	}

}
