package com.pelmevel.pitney.api;

import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorUtil;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Calls the getFreightCharge API for a shipment and stamps the returned charges
 * on the shipment through the changeShipment API.
 *
 */
public class CallGetFreightCharge {

	/**
	 * Declaration of category variables used by logger
	 */
	private static YFCLogCategory _cat  = YFCLogCategory.instance("com.pelmevel.CustomCode");
	private PitneyBowesAdaptorUtil pitneyBowesAdaptorUtil;

	public CallGetFreightCharge() throws YIFClientCreationException{

		// The adaptor util is created once per instance and used for both API calls. A client
		// creation failure surfaces from this constructor.
		pitneyBowesAdaptorUtil = new PitneyBowesAdaptorUtil();
	}

	/**
	 * Requests the freight charge for the shipment and stores it on the shipment.
	 * @param env-YFSEnvironment object
	 * @param inXML-Input XML
	 * @throws YFCException
	 */
	public void getFreightCharge ( YFSEnvironment env, Document inXML ) throws YFCException {

		//Fetch attributes present on Shipment XML
		YFCDocument yfcDocCreateShipmentOnSuccess			= YFCDocument.getDocumentFor(inXML);
		YFCElement yfcEleCreateShipmentOnSuccess			= yfcDocCreateShipmentOnSuccess.getDocumentElement();

		String strCarrierServiceCode			    		= yfcEleCreateShipmentOnSuccess.getAttribute("CarrierServiceCode");
		String strSCAC										= yfcEleCreateShipmentOnSuccess.getAttribute("SCAC");

		// If the carrier and service code is not passed, then no need to call the getFreightCharge API
		if ( _cat.isVerboseEnabled() )
		{
			_cat.debug("CarrierServiceCode=" + strCarrierServiceCode);
			_cat.debug("Scac=" + strSCAC);
		}
		if(strCarrierServiceCode.equals(" ") || strSCAC.equals(" "))
		{ 
			if(_cat.isDebugEnabled()){
				 _cat.debug("Rate Request scenario is not applicable since the Carrier information is not passed. : ");
			 }
            
        	return;
		}

		String strShipmentKey								= yfcEleCreateShipmentOnSuccess.getAttribute("ShipmentKey");
		String strShipmentNo								= yfcEleCreateShipmentOnSuccess.getAttribute("ShipmentNo");
		String strTotalWeight								= yfcEleCreateShipmentOnSuccess.getAttribute("TotalWeight");
		String strTotalWeightUOM							= yfcEleCreateShipmentOnSuccess.getAttribute("TotalWeightUOM");

		//Package dimensions are not taken from the shipment; they are sent as 0 with no unit of measure
		String strHeight									= "0";
		String strLength									= "0";
		String strWidth										= "0";
		String strDimensionUOM								= "";

		// The shipment XML must contain a ToAddress child, and FromAddress below, because their
		// attributes are read directly.
		YFCElement yfcToAddressEleCreateShipmentOnSuccess	= yfcEleCreateShipmentOnSuccess.getChildElement("ToAddress");
		String strToCity									= yfcToAddressEleCreateShipmentOnSuccess.getAttribute("City");
		String strToCountry									= yfcToAddressEleCreateShipmentOnSuccess.getAttribute("Country");
		String strToState									= yfcToAddressEleCreateShipmentOnSuccess.getAttribute("State");
		String strToZipCode									= yfcToAddressEleCreateShipmentOnSuccess.getAttribute("ZipCode");

		YFCElement yfcFromAddressEleCreateShipmentOnSuccess	= yfcEleCreateShipmentOnSuccess.getChildElement("FromAddress");
		String strFromCity									= yfcFromAddressEleCreateShipmentOnSuccess.getAttribute("City");
		// FromCountry is only logged. The request carries ToCountry but has no FromCountry
		// attribute.
		String strFromCountry								= yfcFromAddressEleCreateShipmentOnSuccess.getAttribute("Country");
		String strFromState									= yfcFromAddressEleCreateShipmentOnSuccess.getAttribute("State");
		String strFromZipCode								= yfcFromAddressEleCreateShipmentOnSuccess.getAttribute("ZipCode");

		if ( _cat.isDebugEnabled() )
		{
			_cat.debug("getFreightCharge API is being called for Shipment " + strShipmentNo + " : ShipmentKey : " + strShipmentKey);
			_cat.debug("The Service is : " + strCarrierServiceCode);
			_cat.debug("The SCAC is : " + strSCAC);
			_cat.debug("The TotalWeight is : " + strTotalWeight);
			_cat.debug("The TotalWeightUOM is : " + strTotalWeightUOM);
			_cat.debug("The address to which the shipment is being shipped to is : City - " + strToCity + "State - " + strToState + "Country - " + strToCountry + "ZipCode - " + strToZipCode);
			_cat.debug("The address to which the shipment is being shipped from is : City - " + strFromCity + "State - " + strFromState + "Country - " + strFromCountry + "ZipCode - " + strFromZipCode);
		}

		// The request is built by string concatenation, so every value taken from the shipment
		// passes through escapeXmlAttribute. Without it, a quote or ampersand in a city name would
		// make the document fail to parse. The dimension values are the constants above and are
		// inserted unescaped. The SCAC goes both on the root as Carrier and on the Shipment
		// element.
		YFCDocument yfcDocGetFreightChargeIn =  YFCDocument.getDocumentFor
		(	"<FreightCharge Carrier=\""				+ escapeXmlAttribute(strSCAC)				+ "\">"
			+"<Shipment Carrier=\""                 + escapeXmlAttribute(strSCAC)               + "\" "
		    + "Service=\""							+ escapeXmlAttribute(strCarrierServiceCode) + "\" "
		    + "FromCity=\""							+ escapeXmlAttribute(strFromCity)			+ "\" "
		    + "FromState=\""						+ escapeXmlAttribute(strFromState)			+ "\" "
		    + "FromZip=\""							+ escapeXmlAttribute(strFromZipCode)		+ "\" "
		    + "ToCity=\""							+ escapeXmlAttribute(strToCity)				+ "\" "
		    + "ToCountry=\""						+ escapeXmlAttribute(strToCountry)			+ "\" "
		    + "ToState=\""							+ escapeXmlAttribute(strToState)			+ "\" "
		    + "ToZip=\""							+ escapeXmlAttribute(strToZipCode)			+ "\"/>"

			+"<SpecialServices SpecialService=\"\"/>"

			+"<Package DimensionUOM=\""				+ strDimensionUOM		+ "\" "
		    + "Height=\""							+ strHeight				+ "\" "
		    + "Length=\""							+ strLength				+ "\" "
		    + "Width=\""							+ strWidth				+ "\" "
		    + "Weight=\""							+ escapeXmlAttribute(strTotalWeight)		+ "\" "
		    + "WeightUOM=\""						+ escapeXmlAttribute(strTotalWeightUOM)		+ "\"/>"
		    + "</FreightCharge>");

		if ( _cat.isVerboseEnabled() )
				_cat.verbose("Input being passed to getFreightChage API : " + yfcDocGetFreightChargeIn.toString());

		Document docGetFreightChargeOutput = pitneyBowesAdaptorUtil.callApi( env, null, yfcDocGetFreightChargeIn.getDocument(), "getFreightCharge", true );

		YFCDocument yfcDocGetFreightChargeOutput = YFCDocument.getDocumentFor(docGetFreightChargeOutput);

		if ( _cat.isVerboseEnabled() )
			_cat.verbose("Output from getFreightChage API : " + yfcDocGetFreightChargeOutput.toString());
		//end of getFreightCharge call

		if ( _cat.isVerboseEnabled() )
			_cat.verbose("ShipmentKey:::::::::::::::::::::::: := "+strShipmentKey);
		// changeShipment is called only after getFreightCharge returns. An exception from the rate
		// call therefore leaves the shipment unchanged.
		stampFreightCharge(env,yfcDocGetFreightChargeOutput,strShipmentKey);

	}

	/**
	 * Method where the required attributes in the OUpput of getFreightCharge is stamped on to the input XML to changeShipment API.
	 * Further the API is called.
	 * @param env-YFSEnvironment object
	 * @param yfcInDoc-Output XML from getFreightCharge API
	 * @param strShipmentKey-Shipment Key which is passed back to changeShipment API
	 * @throws YFCException
	 */
	private void stampFreightCharge( YFSEnvironment env, YFCDocument yfcInDoc, String strShipmentKey) throws YFCException
	{
		if ( _cat.isVerboseEnabled() )
			_cat.verbose("Inside stampFreightCharge method:");

		if ( _cat.isVerboseEnabled() )
			_cat.verbose("ShipmentKey:::::::::::::::::::::::: := "+strShipmentKey);

		YFCElement yfcEleInDoc 							 = yfcInDoc.getDocumentElement();
		// Both amounts are read from the root element of the getFreightCharge output.
		String strFreightCharge							 = yfcEleInDoc.getAttribute("FreightCharge");
		String strTotalSurchargeAmount					 = yfcEleInDoc.getAttribute("TotalSurchargeAmount");

		// ActualFreightCharge takes the response's FreightCharge, while the single
		// ShipmentCharge's EstimatedCharge takes TotalSurchargeAmount. The shipment is identified
		// only by the ShipmentKey of the incoming XML.
		YFCDocument yfcDocChangeShipmentIn =    YFCDocument.getDocumentFor
		(	"<Shipment "
			+	"ShipmentKey=\"" + escapeXmlAttribute(strShipmentKey)   + "\""
			+	" ActualFreightCharge=\"" + escapeXmlAttribute(strFreightCharge) + "\">"
			+	"<ShipmentCharges "
			+	"Replace=\"\">"
			+	"<ShipmentCharge "
			+	"EstimatedCharge=\"" + escapeXmlAttribute(strTotalSurchargeAmount)+ "\"/>"
			+	"</ShipmentCharges>"
			+	"</Shipment>");

		if ( _cat.isVerboseEnabled() )	_cat.verbose("Input xml for change shipment=" + yfcDocChangeShipmentIn.toString());
		pitneyBowesAdaptorUtil.callApi ( env, null, yfcDocChangeShipmentIn.getDocument(), "changeShipment", true );
	}

	/**
	 * Escapes a value for use inside a double-quoted XML attribute.
	 * @param value-Value to escape, may be null
	 * @return the escaped value, or null when the value is null
	 */
	private static String escapeXmlAttribute( String value )
	{
		// A null value passes through unchanged.
		if ( value == null )
			return null;
		// The ampersand must be replaced first. Otherwise the "&" inside "&lt;" and "&quot;" would
		// be escaped again, so "A<B" would become "A&amp;lt;B" instead of "A&lt;B". Only &, < and
		// " are replaced, which is enough inside a double-quoted attribute.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

}
