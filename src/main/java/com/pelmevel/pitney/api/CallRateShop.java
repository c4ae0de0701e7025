/*
 * Picks the cheapest carrier for a shipment and writes it back to that shipment.
 * fetchAndStampCheapestCarrier only acts when the incoming shipment's CarrierServiceCode or SCAC
 * is a single space. In that case it runs four steps in order. invokeRateShopService builds a
 * rateShop request from the shipment's dates, addresses and weight. findCheapestCarrier reduces
 * the returned rates to one Rate element. findCarrierServiceCode maps that carrier and service to
 * a SCACAndService value. changeShipment stamps the result on the shipment.
 * fetchShipmentDetailsForRateshop is a separate path that finds a shipment by number, reads its
 * details and returns the raw rateShop output. Every API call goes through the shared
 * pitneyBowesAdaptorUtil instance.
 */
package com.pelmevel.pitney.api;

import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorUtil;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class CallRateShop {
	/**
	 * Static logger shared by all instances; message strings are only built inside isDebugEnabled
	 * or isVerboseEnabled checks.
	 */
	private static YFCLogCategory _cat = YFCLogCategory.instance("com.pelmevel.CustomCode");
	/**
	 * Per-instance adaptor used for every API call; the last callApi argument is true for
	 * changeShipment, getCarrierServiceList, getShipmentList and getShipmentDetails, and false for
	 * both rateShop calls.
	 */
	private PitneyBowesAdaptorUtil pitneyBowesAdaptorUtil = new PitneyBowesAdaptorUtil();
	
	/**
	 * Empty constructor; since it declares the checked YIFClientCreationException, every caller
	 * that creates this class has to catch or declare it.
	 */
	public CallRateShop() throws YIFClientCreationException{
		
	}
	
	/**
	 * Escapes a value for use inside a double-quoted XML attribute.
	 */
	private static String escapeXml(String strValue){
		// Null is returned as null, and string concatenation in the request builders would then
		// write the literal text "null" into the attribute.
		if(strValue == null){
			return null;
		}
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped a second time; for example a<b becomes a&lt;b rather than a&amp;lt;b.
		return strValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Fetches the cheapest carrier through rateShop and stamps it on the shipment.
	 */
	public void fetchAndStampCheapestCarrier(YFSEnvironment env, Document inXML) throws YFCException{
		
		/**
		 * Create YFCDocument out of incomming document
		 */
		
		YFCDocument yfcDocCreateShipmentOnSuccess = YFCDocument.getDocumentFor(inXML);
		// Attributes are read from the root element of the incoming shipment document.
		YFCElement yfcEleCreateShipmentOnSuccess = yfcDocCreateShipmentOnSuccess.getDocumentElement();
		// ShipmentKey identifies the shipment changed at the end, and EnterpriseCode scopes the
		// carrier-service lookup.
		String strShipmentKey = yfcEleCreateShipmentOnSuccess.getAttribute("ShipmentKey");
		String strEnterpriseCode = yfcEleCreateShipmentOnSuccess.getAttribute("EnterpriseCode");
		
		/**
		 * The below code checks if the Carrier is already specified, if so the cheapest carrier will not be fetched.
		 * 
		 */
		
		String strCarrierService = yfcEleCreateShipmentOnSuccess.getAttribute("CarrierServiceCode");
		String strScac = yfcEleCreateShipmentOnSuccess.getAttribute("SCAC");
		
		// Rate shopping runs when either attribute is exactly one space; when both hold other
		// values, including empty strings, only the debug message is written.
		if(strCarrierService.equals(" ") || strScac.equals(" ")){
		
		/**
		 * Invoke the rateShop API
		 */
		
		Document docRateShopOutput = invokeRateShopService(env,inXML);
		
		// If no rate has StatusCode 1, the returned Rate has empty Carrier and Service strings,
		// and the lookup below compares them like any other value.
		Document docCheapestRate = findCheapestCarrier(env,docRateShopOutput);
		
		/**
		 * Parse the cheapest rate document and store the value of the required attributes into a local variable.
		 */
		
		YFCDocument yfcDocCheapestRate = YFCDocument.getDocumentFor(docCheapestRate);
		YFCElement yfcEleCheapestRate = yfcDocCheapestRate.getDocumentElement();
		// These values come from the single Rate element built by findCheapestCarrier, so
		// TotalSurchargeAmount is already a Double's text form such as "2.0".
		String strCheapestCarrier = yfcEleCheapestRate.getAttribute("Carrier");
		String strCheapestCarrierService = yfcEleCheapestRate.getAttribute("Service");
		String strCheapestCarrierFreightCharge = yfcEleCheapestRate.getAttribute("FreightCharge");
		String strCheapestCarrierTotalSurchargeAmount = yfcEleCheapestRate.getAttribute("TotalSurchargeAmount");
		
		// Converts the rateShop carrier/service pair into the code that changeShipment expects.
		String strCheapestCarrierServiceCode = findCarrierServiceCode(env,strCheapestCarrier,strCheapestCarrierService,strEnterpriseCode);
		
		// An empty result means no CarrierService matched, so the shipment is left unchanged.
		if(!"".equals(strCheapestCarrierServiceCode)){
			changeShipment(env,strShipmentKey,strCheapestCarrierServiceCode,strCheapestCarrierFreightCharge,strCheapestCarrierTotalSurchargeAmount);
		}
		
		}
		else if(_cat.isDebugEnabled()){
			// Reached when both CarrierServiceCode and SCAC hold values other than a single space.
			_cat.debug("Rate Shop scenario is not applicable since the Carrier information is passed. : ");
		}
		
		}
	
	/**
	 * This method invokes a changeShipment API to populate the cheapest carrier information.
	 */
	
	public void changeShipment(YFSEnvironment env, String strShipmentKey,String strCarrierServiceCode,String strFreightCharge,String strTotalSurchargeAmount)throws YFCException{
		// ActualFreightCharge receives only the freight amount, and the surcharge goes separately
		// into one ShipmentCharge EstimatedCharge under a ShipmentCharges element with an empty
		// Replace attribute.
		YFCDocument yfcDocChangeShipmentIn = YFCDocument.getDocumentFor("<Shipment ShipmentKey=\""+escapeXml(strShipmentKey)+"\" "
				+ "ActualFreightCharge=\""+escapeXml(strFreightCharge)+"\">"
				    + "<ScacAndService ScacAndService=\""+escapeXml(strCarrierServiceCode)+"\"/>"
				    + "<ShipmentCharges Replace=\"\">"
				      + "<ShipmentCharge EstimatedCharge=\""+escapeXml(strTotalSurchargeAmount)+"\"/>"
				    + "</ShipmentCharges>"
				 + "</Shipment>");
		
		// The changeShipment output is not read.
		pitneyBowesAdaptorUtil.callApi(env, null,yfcDocChangeShipmentIn.getDocument(), "changeShipment", true);
	}
	
	/**
	 * This method looks up the ScacAndService code of the given carrier and service for the enterprise.
	 *
	 */
	
	public String findCarrierServiceCode(YFSEnvironment env, String strCarrier, String strService,String strEnterpriseCode)throws YFCException{
		
		// Requests every carrier service for the enterprise organization; the filtering is done in
		// Java below.
		YFCDocument yfcDocGetCarrierServiceListIn = YFCDocument.getDocumentFor("<CarrierService OrganizationCode=\""+escapeXml(strEnterpriseCode)+"\"/>");
		Document docGetCarrierServiceListOutput =pitneyBowesAdaptorUtil.callApi(env, null,yfcDocGetCarrierServiceListIn.getDocument(), "getCarrierServiceList", true);
		YFCDocument yfcDocGetCarrierServiceListOutput = YFCDocument.getDocumentFor(docGetCarrierServiceListOutput);
		
		// The full list is dumped only when verbose logging is enabled.
		if(_cat.isVerboseEnabled()){
			_cat.debug("Document from carrier service="+yfcDocGetCarrierServiceListOutput.toString());
		}
		
		YFCElement yfcEleGetCarrierServiceListOutput = yfcDocGetCarrierServiceListOutput.getDocumentElement();
		// getElementsByTagName collects CarrierService elements at any depth below the root.
		YFCNodeList<YFCElement> yfcCarrierServiceNL = yfcEleGetCarrierServiceListOutput.getElementsByTagName("CarrierService");
		 int iCarrierSize = yfcCarrierServiceNL.getLength();
		 
		 // The empty string is the "not found" value that the caller checks.
		 String strScacAndService = "";
		 
		 for(int i=0;i<iCarrierSize;i++){
			 // Both comparisons ignore case, so Carrier "ups" with Service "GND" matches SCAC
			 // "UPS" with CarrierServiceCode "gnd"; the first match returns immediately, so later
			 // duplicates are ignored.
			 if(strCarrier.equalsIgnoreCase(yfcCarrierServiceNL.item(i).getAttribute("SCAC")) && strService.equalsIgnoreCase(yfcCarrierServiceNL.item(i).getAttribute("CarrierServiceCode"))){
				 strScacAndService = yfcCarrierServiceNL.item(i).getAttribute("SCACAndService");
				 if(_cat.isVerboseEnabled()){
					 _cat.verbose("Cheapest CarrierService is : "+strScacAndService);
				 }
				 
				 return strScacAndService;
			 }
		 }
		 
		
		// No CarrierService matched both values, or the list was empty.
		return "";
		
	}
	
	/**
	 * Returns a new single Rate document holding the lowest FreightCharge plus
	 * TotalSurchargeAmount among Rate elements whose StatusCode is "1". For example, rates A (10 +
	 * 2 = 12), B (9 + 4 = 13) and C (status 0) give A.
	 */
	public Document findCheapestCarrier(YFSEnvironment env, Document inDoc){
		
		/**
		 * Converting the incoming document to YFCDocument
		 */
		
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement yfcEleIn = yfcInDoc.getDocumentElement();
		YFCNodeList<YFCElement> yfcRateNLIn = yfcEleIn.getElementsByTagName("Rate");
		int iReturnedRates = yfcRateNLIn.getLength();
		
		if(_cat.isDebugEnabled()){
			_cat.debug("No. of carriers returned by rateShop : "+iReturnedRates);
		}
		
		/**
		 * 
		 *Fetching required values from incoming rateShop API's output document
		 */
		
		String strCheapestCarrier = "";
		String strCheapestCarrierService = "";
		String strCheapestCarrierFreightCharge = "";
		// These defaults stay in place when no rate qualifies, which produces empty strings and
		// 0.0 in the output.
		Double dCheapestCarrierTotalSurchargeAmount = 0.0;
		Double dCheapestCarrierTotalCharge = 0.0;
		// The first accepted rate seeds the minimum, so the 0.0 default is never compared against
		// real charges.
		Boolean bFirstRate = true;
		for(int i = 0;i<iReturnedRates;i++){
			
			YFCElement yfcRateEleI = yfcRateNLIn.item(i);
			String strStatusCode = yfcRateEleI.getAttribute("StatusCode");
			// Rates with any other status are skipped before parsing; an accepted rate with an
			// empty or non-numeric amount makes Double.parseDouble throw NumberFormatException.
			if(strStatusCode.equals("1")){
			String strTotalSurchargeAmount = yfcRateEleI.getAttribute("TotalSurchargeAmount");
			Double dTotalSurchargeAmount = Double.parseDouble(strTotalSurchargeAmount);
			String strCarrier = yfcRateEleI.getAttribute("Carrier");
			String strService = yfcRateEleI.getAttribute("Service");
			String strFreightCharge = yfcRateEleI.getAttribute("FreightCharge");
			// The ranking uses freight plus surcharge, while both parts are kept separately for
			// the output.
			Double dTotalCharge = Double.parseDouble(strFreightCharge) + dTotalSurchargeAmount;
			
			if(bFirstRate){
				dCheapestCarrierTotalCharge = dTotalCharge;
				dCheapestCarrierTotalSurchargeAmount = dTotalSurchargeAmount;
				strCheapestCarrier = strCarrier;
				strCheapestCarrierService = strService;
				strCheapestCarrierFreightCharge = strFreightCharge;
				bFirstRate = false;
			}else{
			// The strict comparison keeps the earlier rate on a tie.
			if(dCheapestCarrierTotalCharge>dTotalCharge){
				dCheapestCarrierTotalCharge = dTotalCharge;
				dCheapestCarrierTotalSurchargeAmount = dTotalSurchargeAmount;
				strCheapestCarrier = strCarrier;
				strCheapestCarrierService = strService;
				strCheapestCarrierFreightCharge = strFreightCharge;
			}
			}
		}
		}
		
		// FreightCharge is copied as its original text, but TotalSurchargeAmount is written from
		// the Double, so "2" comes out as "2.0".
		YFCDocument yfcDocCheapestRate = YFCDocument.getDocumentFor("<Rate Carrier=\""+escapeXml(strCheapestCarrier)+"\" "
		                + "Service=\""+escapeXml(strCheapestCarrierService)+"\""
				        + " FreightCharge=\""+escapeXml(strCheapestCarrierFreightCharge)+"\" "
				        + "TotalSurchargeAmount=\""+dCheapestCarrierTotalSurchargeAmount+"\"/>");
				        
		if(_cat.isVerboseEnabled()){
			_cat.verbose("Cheapest carrier rate is : "+yfcDocCheapestRate.toString());
		}
		
		return yfcDocCheapestRate.getDocument();
		
	}
	
	/**
	 * Builds a rateShop request from the shipment root and its ToAddress and FromAddress children,
	 * then returns the raw API output.
	 */
	public Document invokeRateShopService(YFSEnvironment env, Document inXML) throws YFCException{
		
	
		/**
		 * Storing incoming Document in YFCDocument and then storing the required values from it in Strings 
		 */
		/**
		 * Create YFCDocument out of incomming document
		 */
		
		YFCDocument yfcDocCreateShipmentOnSuccess = YFCDocument.getDocumentFor(inXML);
		YFCElement yfcEleCreateShipmentOnSuccess = yfcDocCreateShipmentOnSuccess.getDocumentElement();
		String strShipmentNo = yfcEleCreateShipmentOnSuccess.getAttribute("ShipmentNo");
		String strShipmentKey = yfcEleCreateShipmentOnSuccess.getAttribute("ShipmentKey");
		String strShipDate = yfcEleCreateShipmentOnSuccess.getAttribute("ShipDate");
		String strExpDeliveryDate = yfcEleCreateShipmentOnSuccess.getAttribute("ExpectedDeliveryDate");
		String strTotalWeight = yfcEleCreateShipmentOnSuccess.getAttribute("TotalWeight");
		String strTotalWeightUOM = yfcEleCreateShipmentOnSuccess.getAttribute("TotalWeightUOM");
		// Package dimensions are fixed at "0" with an empty unit, so only weight varies; these
		// constants are inserted without escapeXml.
		String strHeight = "0";
		String strLength = "0";
		String strWidth = "0";
		String strDimensionUOM = "";
		String strEnterpriseCode = yfcEleCreateShipmentOnSuccess.getAttribute("EnterpriseCode");
		
		// Both address children are read right away, so the input must contain ToAddress and
		// FromAddress.
		YFCElement yfcToAddressEleCreateShipmentOnSuccess = yfcEleCreateShipmentOnSuccess.getChildElement("ToAddress");
		String strToCity = yfcToAddressEleCreateShipmentOnSuccess.getAttribute("City");
		String strToCountry = yfcToAddressEleCreateShipmentOnSuccess.getAttribute("Country");
		String strToState = yfcToAddressEleCreateShipmentOnSuccess.getAttribute("State");
		String strToZipCode = yfcToAddressEleCreateShipmentOnSuccess.getAttribute("ZipCode");
		
		YFCElement yfcFromAddressEleCreateShipmentOnSuccess = yfcEleCreateShipmentOnSuccess.getChildElement("FromAddress");
		String strFromCity = yfcFromAddressEleCreateShipmentOnSuccess.getAttribute("City");
		String strFromCountry = yfcFromAddressEleCreateShipmentOnSuccess.getAttribute("Country");
		String strFromState = yfcFromAddressEleCreateShipmentOnSuccess.getAttribute("State");
		String strFromZipCode = yfcFromAddressEleCreateShipmentOnSuccess.getAttribute("ZipCode");
		
		if(_cat.isDebugEnabled()){
			_cat.debug("rateShop API is being called for Shipment "+strShipmentNo+" : ShipmentKey : "+strShipmentKey);
			_cat.debug("The ShipDate is : "+strShipDate);
			_cat.debug("The ExpectedDeliveryDate is : "+strExpDeliveryDate);
			_cat.debug("The TotalWeight is : "+strTotalWeight);
			_cat.debug("The TotalWeightUOM is : "+strTotalWeightUOM);
			_cat.debug("The EnterpriseCode is : "+strEnterpriseCode);
			_cat.debug("The address to which the shipment is being shipped to is : City - "+strToCity+"State - "+strToState+"Country - "+strToCountry+"ZipCode - "+strToZipCode);
			_cat.debug("The address to which the shipment is being shipped from is : City - "+strFromCity+"State - "+strFromState+"Country - "+strFromCountry+"ZipCode - "+strFromZipCode);
		}
		
		
		
		
		/**
		 * Creating input document for rateShop API and then invoking it.
		 */
		YFCDocument yfcDocRateShopIn = YFCDocument.getDocumentFor("<RateShop RateGroup=\"\" ShipDate=\""+escapeXml(strShipDate)+"\""
				                                                             + " ReqDelDate=\""+escapeXml(strExpDeliveryDate)+"\">"
				                                                               + "<Shipment ToCity=\""+escapeXml(strToCity)+"\""
				                                                                   + " ToState=\""+escapeXml(strToState)+"\""
				                                                                   + " ToZip=\""+escapeXml(strToZipCode)+"\""
				                                                                   + " ToCountry=\""+escapeXml(strToCountry)+"\" "
				                                                                   + "FromCity=\""+escapeXml(strFromCity)+"\""
				                                                                   + " FromState=\""+escapeXml(strFromState)+"\""
				                                                                   + " FromZip=\""+escapeXml(strFromZipCode)+"\""
				                                                                   + " FromCountry=\""+escapeXml(strFromCountry)+"\">"
				                                                               + "<Packages>"
				                                                                  + "<Package Weight=\""+escapeXml(strTotalWeight)+"\" WeightUOM=\""+escapeXml(strTotalWeightUOM)+"\" "
				                                                                           + "Length=\""+strLength+"\""
				                                                                           + " Width=\""+strWidth+"\""
				                                                                           + " Height=\""+strHeight+"\""
				                                                                           + " DimensionUOM=\""+strDimensionUOM+"\"/>"
				                                                                + "</Packages>"
				                                                                  + "</Shipment>"
				                                                                     + "</RateShop>");

		if(_cat.isVerboseEnabled()){
			_cat.verbose("Input being paased to rateShop API"+yfcDocRateShopIn.toString());
		}
		
		// Unlike the lookup and change calls, rateShop is invoked with the last flag set to false.
		Document docRateShopOutput = pitneyBowesAdaptorUtil.callApi(env, null, yfcDocRateShopIn.getDocument(), "rateShop", false);
		
		if(_cat.isVerboseEnabled()){
			// The output is wrapped again only so it can be logged.
			_cat.verbose("Output from rateShop API"+YFCDocument.getDocumentFor(docRateShopOutput).toString());
		}
		
		return docRateShopOutput;
	}

	/**
	 * Finds the shipment by ShipmentNo, reads its stored details and rate-shops them without ship
	 * or delivery dates. It returns the raw rateShop document, or null when no listed shipment has
	 * that number.
	 */
	public Document fetchShipmentDetailsForRateshop(YFSEnvironment env, Document inXML)throws YFCException{
		
		YFCDocument yfcDocIn = YFCDocument.getDocumentFor(inXML);
		YFCElement yfcEleCreateShipmentOnSuccess = yfcDocIn.getDocumentElement();
		String strShipmentNo = yfcEleCreateShipmentOnSuccess.getAttribute("ShipmentNo");
		
		YFCDocument yfcDocCreateIn  =YFCDocument.getDocumentFor("<Shipment ShipmentNo=\""+escapeXml(strShipmentNo)+"\"/>");
		// getShipmentList may return several shipments, so the loop below checks each one for an
		// exact number match.
		Document docShipmentListOutput = pitneyBowesAdaptorUtil.callApi(env, null,yfcDocCreateIn.getDocument(), "getShipmentList", true);
		YFCDocument yfcShipmentListOut = YFCDocument.getDocumentFor(docShipmentListOutput);
		
		YFCElement yfcEleIn = yfcShipmentListOut.getDocumentElement();
		YFCNodeList<YFCElement> yfcShipmentNL = yfcEleIn.getElementsByTagName("Shipment");
		int iShipmentList = yfcShipmentNL.getLength();
		
		for(int i=0;i<iShipmentList;i++){
			// A case-sensitive match, unlike the case-insensitive carrier matching.
			if(strShipmentNo.equals(yfcShipmentNL.item(i).getAttribute("ShipmentNo"))){
				String strShipmentKey = yfcShipmentNL.item(i).getAttribute("ShipmentKey");
				
				YFCDocument yfcDocCreateShipIn = YFCDocument.getDocumentFor("<Shipment ShipmentKey=\""+escapeXml(strShipmentKey)+"\"/>");
				// The addresses and weight come from getShipmentDetails rather than from the
				// incoming document.
				Document docShipmentDetailsOut = pitneyBowesAdaptorUtil.callApi(env, null,yfcDocCreateShipIn.getDocument(), "getShipmentDetails", true);
				
				YFCDocument yfcShipmentDetailsOut = YFCDocument.getDocumentFor(docShipmentDetailsOut);
				YFCElement yfcShipmentDetailele = yfcShipmentDetailsOut.getDocumentElement();
				
				YFCElement yfcToAddressEleShipment = yfcShipmentDetailele.getChildElement("ToAddress");
				String strToCity = yfcToAddressEleShipment.getAttribute("City");
				String strToCountry = yfcToAddressEleShipment.getAttribute("Country");
				String strToState = yfcToAddressEleShipment.getAttribute("State");
				String strToZipCode = yfcToAddressEleShipment.getAttribute("ZipCode");
				
				YFCElement yfcFromAddressEleShipment = yfcShipmentDetailele.getChildElement("FromAddress");
				String strFromCity = yfcFromAddressEleShipment.getAttribute("City");
				String strFromCountry = yfcFromAddressEleShipment.getAttribute("Country");
				String strFromState = yfcFromAddressEleShipment.getAttribute("State");
				String strFromZipCode = yfcFromAddressEleShipment.getAttribute("ZipCode");
				
				String strWeight = yfcShipmentDetailele.getAttribute("TotalWeight");
				String strWeightUOM = yfcShipmentDetailele.getAttribute("TotalWeightUOM");
				String strHeight = "0";
				String strLength = "0";
				String strWidth = "0";
				String strDimensionUOM = "";
				
				// Unlike invokeRateShopService, this request sends no ShipDate or ReqDelDate and
				// adds an empty FilterMode.
				YFCDocument yfcRateShopIn = YFCDocument.getDocumentFor("<RateShop RateGroup=\"\" FilterMode=\"\" >"
						+ "<Shipment ToCity=\""+escapeXml(strToCity)+"\" ToState=\""+escapeXml(strToState)+"\" ToZip=\""+escapeXml(strToZipCode)+"\" "
								+ "ToCountry=\""+escapeXml(strToCountry)+"\" FromCity=\""+escapeXml(strFromCity)+"\" FromState=\""+escapeXml(strFromState)+"\" "
										+ "FromZip=\""+escapeXml(strFromZipCode)+"\" FromCountry=\""+escapeXml(strFromCountry)+"\">"
												+ "<Packages>"
												+ "<Package Weight=\""+escapeXml(strWeight)+"\" WeightUOM=\""+escapeXml(strWeightUOM)+"\" "
														+ "Length=\""+strLength+"\" Width=\""+strWidth+"\" Height=\""+strHeight+"\" "
																+ "DimensionUOM=\""+strDimensionUOM+"\"/>"
																+ "</Packages>"
																+ "</Shipment>"
																+ "</RateShop>");
				// Returns on the first matching shipment, so later matches are never rate-shopped.
				return pitneyBowesAdaptorUtil.callApi(env, null,yfcRateShopIn.getDocument(), "rateShop", false);
			}
		}
		
		// Reached when the list is empty or no ShipmentNo matches exactly.
		return null;
	}
}
