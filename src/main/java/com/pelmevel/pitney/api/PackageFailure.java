/*
 * Prints the incoming document to standard output and then always throws a YFCException with the
 * message "test", so onPackageFailure never returns a document.
 */
package com.pelmevel.pitney.api;

import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class PackageFailure {
	

	
	public Document onPackageFailure(YFSEnvironment env, Document inDoc)throws YFCException{
		System.out.println("Indoc in Event:"+XmlUtils.getString(inDoc));
		throw new YFCException("test");
	}

}
