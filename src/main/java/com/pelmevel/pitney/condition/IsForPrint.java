/*
 * Dynamic condition that is true when the seller organization's carrier preference for the
 * shipment's SCAC says to print labels. evaluateCondition reads SCAC and SellerOrganizationCode
 * from the input's Shipment child. getValueforIsPrintOrSaveLabelForCarrier then fetches the
 * organization's carrier preferences through the organization hierarchy API and returns the
 * matching PrintOrSaveLabel value.
 */
package com.pelmevel.pitney.condition;

import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.ycp.japi.YCPDynamicCondition;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorConstants;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorUtil;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

public class IsForPrint implements YCPDynamicCondition {
	 PitneyBowesAdaptorUtil util = new PitneyBowesAdaptorUtil();
	 
		public IsForPrint() throws YIFClientCreationException{
			
		}
		
		@Override
		public boolean evaluateCondition(YFSEnvironment env, String strConditionName, Map conditionParams, String strInDoc) {
		/*
		 * The input's root element has a Shipment child carrying SCAC and SellerOrganizationCode.
		 */			
			YFCDocument inputDoc = YFCDocument.getDocumentFor(strInDoc);
			YFCElement yfcInputEle = inputDoc.getDocumentElement();
			YFCElement yfcShipmentEle = yfcInputEle.getChildElement("Shipment");
			String strScac = yfcShipmentEle.getAttribute("SCAC");
			String strOrganizationCode = yfcShipmentEle.getAttribute("SellerOrganizationCode");
			System.out.println(strScac+" "+strOrganizationCode);
			String strPrintEvalOutput = getValueforIsPrintOrSaveLabelForCarrier(env, strScac, strOrganizationCode);
			// Only P, in either case, counts as print. Any other value, including the null
			// returned when no preference matches, makes the condition false.
			if("P".equalsIgnoreCase(strPrintEvalOutput)){
				return true;
				
			} else{
				return false;
			}
			

	}
		
		private String getValueforIsPrintOrSaveLabelForCarrier(YFSEnvironment env, String strScac, String strOrganizationCode) {
			YFCDocument inputDoc = YFCDocument.getDocumentFor(
					new StringBuilder("<Organization OrganizationCode=\"").append(strOrganizationCode).append("\" />").toString());
			// The template limits the output to the organization code and, for each carrier
			// preference, its PrintOrSaveLabel and ScacKey.
			YFCDocument templateDoc = YFCDocument.getDocumentFor("<Organization OrganizationCode =\"\">"+
					"<CarrierPreferences><CarrierPreference PrintOrSaveLabel=\"\" ScacKey=\"\" /></CarrierPreferences></Organization>");
			
			
			Document outputDoc = util.callApi(env,templateDoc.getDocument(), inputDoc.getDocument(),
					PitneyBowesAdaptorConstants.GET_ORGANIZATION_HIERARCHY_API, true);

			if(!XmlUtils.isVoid(outputDoc)){
				YFCDocument document = YFCDocument.getDocumentFor(outputDoc);
				YFCElement element = document.getDocumentElement();
				YFCElement carrierPrefsEle = element.getChildElement("CarrierPreferences");
				if(!YFCElement.isVoid(carrierPrefsEle)){
					// Once a CarrierPreferences child exists, preferences are collected from
					// anywhere under the returned root. The first one whose ScacKey equals the
					// SCAC ignoring case wins, so with keys ups then UPS and SCAC UPS, the earlier
					// element's value is returned.
					YFCNodeList<YFCElement> carrierPrefList = element.getElementsByTagName("CarrierPreference");
					if (carrierPrefList.getLength() != 0) {
						for (int i = 0; i < carrierPrefList.getLength(); i++) {
							YFCElement ele = carrierPrefList.item(i);
							if (strScac.equalsIgnoreCase(ele.getAttribute("ScacKey"))) {
								return ele.getAttribute("PrintOrSaveLabel");

							}
						}
					}
				}
			}
			return null;
		}		

}
