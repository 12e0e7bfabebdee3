package com.daltemex.icon.printer.printers;

import javax.a.a.p;
import javax.a.d;

/**
 * Builds PrinterInfo from JmDNS discovery objects.
 */
public class PrintersJmDNS extends Printers{
	
	public PrintersJmDNS(){
	}

	@Override
	public PrinterInfo getPrinterInfoFromPrinterObject(Object printerSrvcObj){
		if (printerSrvcObj == null){
			return null;
		}
		
		d serviceInfo = null;
		// Accepts the wrapper or the service info itself. Any other type fails the cast.
		if (printerSrvcObj instanceof p) {
			serviceInfo = ((p) printerSrvcObj).d();
		} else {
			serviceInfo = (d) printerSrvcObj;
		}
		
		if (serviceInfo == null){
			return null;
		}
		
		String name = serviceInfo.n();
		String label = serviceInfo.c();
		
		try {
			// readable label is taken from the "product=(...)" part of the text record
			int pos = name.indexOf("product=(") + 9; 
			label = (String) name.subSequence(pos, name.indexOf(")\\010Binary"));
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		PrinterInfo pi = new PrinterInfo();
		String[] host = serviceInfo
				.f();

        // Only the first host address is used, as both address and key.
        pi.setAddress(host[0]);
        pi.setHostName(serviceInfo.c());
       	pi.setKey(host[0]);
       	pi.setCanGetStatus(true);
       	pi.setReadableName(label);
       	pi.setPrinterInfo(serviceInfo.e());
       	
       	return pi;
	}

}
