package com.sterlingcommerce.tools.datavalidator;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;

import org.w3c.dom.Document;

/**
 * Stand-in for the platform's XmlUtils.
 */
public class XmlUtils {

	/** Null, or a string that is empty or only blanks. */
	public static boolean isVoid(Object obj) {
		return YFCObject.isVoid(obj);
	}

	public static String getString(Document document) {
		return document == null ? "null" : YFCDocument.getDocumentFor(document).getString();
	}
}
