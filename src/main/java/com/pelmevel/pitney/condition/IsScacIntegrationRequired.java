/*
 * Dynamic condition that is true only when the input's Shipment child has ScacIntegrationRequired
 * set to Y, compared ignoring case. When XmlUtils.isVoid reports the input string void, the method
 * returns false without parsing.
 */
package com.pelmevel.pitney.condition;

import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.pelmevel.ycp.japi.YCPDynamicCondition;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Map;

public class IsScacIntegrationRequired implements YCPDynamicCondition {

	
	@Override
	public boolean evaluateCondition(YFSEnvironment env, String strConditionName, Map conditionParams, String strInDoc) {
		if(!XmlUtils.isVoid(strInDoc)){
			YFCDocument inputDoc = YFCDocument.getDocumentFor(strInDoc);
			YFCElement yfcInEle = inputDoc.getDocumentElement();
			YFCElement yfcShipment = yfcInEle.getChildElement("Shipment");
			String strScacIntegrationRequired = yfcShipment.getAttribute("ScacIntegrationRequired");
			// Any value other than Y or y, including an absent attribute, falls through to false.
			if("Y".equalsIgnoreCase(strScacIntegrationRequired)){
				return true;
			}
		}
		
		return false;
	}

}
