/*
 * Converts platform XML documents into requests for a remote shipping server and converts its
 * replies back, driven by field-mapping rows read from the YCS_PLD_DETAIL table. post is the main
 * path: it builds the request, writes request and reply copies into a dump directory named by a
 * property, posts over HTTP and checks the reply's Status element. It then maps the reply into a
 * response document whose root depends on the transaction, and for ship and print it saves the
 * label image. Mapping rows hold slash-and-at paths, which getFieldValue and getValueFromInputXML
 * read from the input and getCarrierFieldElem and setValueFromCarrierXML find or create in the
 * target. The api client and dbUtil are built once per instance and shared by every call, and
 * property, shipment and container lookups all go through callApi.
 */
package com.pelmevel.ycs.business.adaptor.util;

import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycs.business.dbObj.YCS_PLD_DETAILObj;
import com.pelmevel.ycs.server.YCSHttpConnector;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to interact with YFS core API's
 */
public class PitneyBowesAdaptorUtil {
	
	/**
	 * Static, yet assigned in the constructor, so it is reset by every new instance and is only
	 * set once at least one instance exists.
	 */
	private static YFCLogCategory log;
	/**
	 * Client used by callApi for both API invocations and flow executions.
	 */
	private YIFApi api;
	/**
	 * Runs the mapping-table SQL and the general-code translations used in both mapping
	 * directions.
	 */
	private PitneyBowesAdaptorDBUtil dbUtil;
	
	/**
	 * Fails with YIFClientCreationException when the client factory cannot supply an API client,
	 * so no instance exists without a usable api.
	 */
	public PitneyBowesAdaptorUtil() throws YIFClientCreationException{
		log=YFCLogCategory.instance(PitneyBowesAdaptorUtil.class);
		api = YIFClientFactory.getInstance().getApi();
		dbUtil=new PitneyBowesAdaptorDBUtil();
	}

	/**
	 * Create a document object for given root element name
	 * @param rootElementName root element name
	 * @return Document
	 */
	public Document createDocument(String rootElementName) {
        log.debug("rootElementName:"+rootElementName);
        try {
     		// The builder is created before the name is checked, so a void name still builds a
     		// parser before failing; both failure paths use error code PB017.
     		DocumentBuilderFactory builderFactory=DocumentBuilderFactory.newInstance();
     		DocumentBuilder builder=builderFactory.newDocumentBuilder();
        	if(XmlUtils.isVoid(rootElementName)){
            	throw new YFCException("PB017");
            }
            
            Document newDocument = builder.newDocument();
            Element rootElement = newDocument.createElement(rootElementName);
            newDocument.appendChild(rootElement);
            return newDocument;
        } catch (ParserConfigurationException e) {
            appendExceptionLog(e);
            throw new YFCException("PB017");
        }
    }
    
	/**
	 * This is a common interface for API call
	 * @param env environment
	 * @param template api template
	 * @param inputTemplete Input template
	 * @param apiName apiName
	 * @param isAPI true if the call is API, else PF
	 * @return output
	 * @throws YFCException Custom Engineering exception
	 */
	public Document callApi(YFSEnvironment env, Document template, Document inputTemplete, String apiName, boolean isAPI) throws YFCException {
    	// Wrapped here and unwrapped again for the call, so the API receives the DOM held by this
    	// wrapper.
    	YFCDocument inputDoc = YFCDocument.getDocumentFor(inputTemplete);
    	Document output = null;
		// The output template is set only when one is given; the finally block clears the template
		// for apiName in every case, so it cannot apply to a later call of the same API on this
		// environment.
		if (!XmlUtils.isVoid(template))
			env.setApiTemplate(apiName, template);
		
		try {
			if( isAPI )
				output = api.invoke(env, apiName,inputDoc.getDocument());
			else
				output = api.executeFlow(env, apiName, inputDoc.getDocument());
		} catch (YFSException ye) {
			// A platform failure is rethrown as a YFCException that carries only its code,
			// description and unique id as attributes, not the original exception.
			String strErrorCode = ye.getErrorCode();
			String strErrorDesc = ye.getErrorDescription();
			String strUniqueExId = ye.getErrorUniqueId(); 
			
			YFCException ex = new YFCException();
			ex.setAttribute("ErrorCode",strErrorCode);
			ex.setAttribute("ErrorDescription",strErrorDesc);
			ex.setAttribute("ErrorUniqueExceptionId",strUniqueExId);
			throw ex;			
		} catch (Exception e) {
			appendExceptionLog(e);
			throw new YFCException(e);
		} finally {
			env.clearApiTemplate(apiName);
		}
    	// May be null when the API or flow itself returns null; callers check with
    	// XmlUtils.isVoid.
    	return output;
    }
	
	
	
   
    /**
     * Converts the Sterling input XML into a Pitney Bowes request, posts it to the
     * Pitney Bowes server and converts the response back into a Sterling XML.
     * @param env environment
     * @param strCarrier carrier name
	 * @param strTxn transaction name
	 * @param inputDoc Sterling input document
	 * @param outputDoc carrier request document to be filled
	 * @param strAdapterKey adapter key
	 * @param strIdentifier identifier
	 * @return response Document
	 * @throws YFCException Custom Engineering exception
	 */
    public Document post(YFSEnvironment env, String strCarrier, String strTxn, Document inputDoc, Document outputDoc, String strAdapterKey, String strIdentifier) throws YFCException{

    	log.debug("Post Method - begin");
    	
    	if(log.isVerboseEnabled()){
    		log.verbose("Carrier:"+strCarrier);
    		log.verbose("Txn:"+strTxn);
    		log.verbose("Input Doc:"+XmlUtils.getString(inputDoc));
    		log.verbose("Output Doc:"+XmlUtils.getString(outputDoc));
    		log.verbose("AdapterKey:"+strAdapterKey);
    		log.verbose("Identifier:"+strIdentifier);
    	}
    	
    	// The prefix holds the transaction name and a millisecond timestamp; for a transaction
    	// getFileName does not list it is null, and string concatenation then yields names
    	// starting with the text null.
    	String strFileNamePrefix=getFileName(strTxn, strIdentifier);
    	String strRequestFileName=strFileNamePrefix+PitneyBowesAdaptorConstants.SUFFIX_REQUEST;
    	String strReplyFileName=strFileNamePrefix+PitneyBowesAdaptorConstants.SUFFIX_REPLY;
    	
    	// Other transactions fill the caller's outputDoc through the mapping rows; rate shop
    	// builds a fresh request from per-filter and per-package passes and replaces the local
    	// outputDoc, so the caller's document stays unfilled.
    	if (!PitneyBowesAdaptorConstants.RATE_SHOP_TRANSACTION.equals(strTxn))	{
    		getPitneyBowesRequestXmlFromSterlingXML(env, strCarrier, strTxn, inputDoc, outputDoc, strAdapterKey);
    	}else {
    		outputDoc = makeRateShopRequest(env, strCarrier, strTxn, inputDoc, strAdapterKey);
    	}
    	if(log.isVerboseEnabled()){
    		log.verbose("After converion: Request Document:"+XmlUtils.getString(outputDoc));
    	}
    	// When this property is unset, getProperty returns null and dumpXMLtoFile writes nothing
    	// for either request or reply.
    	String filePath=getProperty(env, "ycs.xmlDump.directory");
    	log.debug("filePath:"+filePath);
    	log.debug("Dumping Request XML into file");
    	dumpXMLtoFile(filePath,strRequestFileName,outputDoc);
    	
    	log.debug("Post request to Pitney Bowes Server");
    	// Throws PB019 when the server URL property is unset and PB016 on any send or parse
    	// failure.
    	Document responseDoc=httpPost(outputDoc, env);
    	log.debug("Get the response from PitneyBowes");
    	if(log.isVerboseEnabled()){
    		log.verbose("Response from Pitney Bowes Server:"+XmlUtils.getString(responseDoc));
    	}
    	log.debug("Get the string url from CData url if the transaction type is SHIP_TRANSACTION or PRINT_TRANSACTION");
    	// The Url rewrite runs before the reply is dumped, so the reply file holds the rewritten
    	// Url elements.
    	responseDoc=getCharacterDataFromElement(responseDoc, strTxn);
    	log.debug("Dumping response XML into file");
    	dumpXMLtoFile(filePath,strReplyFileName, responseDoc);
    	// isValidStatus returns Y, N, or the Description text of a failed Status; rate shop skips
    	// this whole-reply check because each Rate is checked on its own later.
    	String strValidResponse = isValidStatus(responseDoc);
    	if(!strTxn.equalsIgnoreCase(PitneyBowesAdaptorConstants.RATE_SHOP_TRANSACTION) && (!isValidStatus(responseDoc).equals("Y"))){
    		// Example: Code 0 with Description Address invalid throws with DEFAULT_ERROR_CODE and
    		// that text, while a failed Status with no Description throws PB018.
    		if(!strValidResponse.equals("N")){
    			YFCException ex = new YFCException();
    			ex.setAttribute("ErrorCode",PitneyBowesAdaptorConstants.DEFAULT_ERROR_CODE);
    			ex.setAttribute("ErrorDescription",strValidResponse);
    			throw ex;			
    		}else{
    			throw new YFCException("PB018");
    		}
    	}
    	// Picks the response root by transaction; it is null for any transaction
    	// sterlingXMLResponseRootElement does not list.
    	Document outputSterlingXML = sterlingXMLResponseRootElement(strTxn);
    	
    	outputSterlingXML = getSterlingResponseFromPBResponse(env, strCarrier,
				strTxn, strAdapterKey, responseDoc, outputSterlingXML);
    	
    	// Image failures are only logged inside dumpImageToFile, so post still returns the
    	// converted response.
    	dumpImageToFile(env,strIdentifier,filePath,outputSterlingXML,strTxn);
    	
    	if(log.isVerboseEnabled()){
			log.verbose("After Conversion : response XML :"+XmlUtils.getString(outputSterlingXML));
		}
    	return outputSterlingXML;
    }
	/**
	 * Chooses how reply elements are mapped: one pass for most transactions, one pass per status
	 * for track, per rate for rate shop and per manifest for the end-of-day list, each collected
	 * under a new root.
	 */
	private Document getSterlingResponseFromPBResponse(YFSEnvironment env,
			String strCarrier, String strTxn, String strAdapterKey,
			Document responseDoc, Document outputSterlingXML) {
		if(strTxn.equals(PitneyBowesAdaptorConstants.TRACK_TRANSACTION)){
    		YFCDocument yfcResponsedoc = YFCDocument.getDocumentFor(responseDoc);
    		YFCElement eleResponse = yfcResponsedoc.getDocumentElement();
    		YFCNodeList<YFCElement> origList = eleResponse.getElementsByTagName(PitneyBowesAdaptorConstants.TRACK_STATUS_ELEMENT);
    		// A single TrackStatus maps directly into the prepared response document.
    		if(origList.getLength()==1){
    			getOutputXMLForTransaction((YFSContext) env, strCarrier, strTxn, PitneyBowesAdaptorConstants.REPLY_SUB_TRANSACTION, responseDoc, outputSterlingXML, strAdapterKey);
    			return outputSterlingXML;
    		}else{
    			// Several statuses: a copy keeps every status, because the working reply is
    			// stripped of all of them so that each mapping pass sees only one.
    			YFCDocument outputDoc = YFCDocument.createDocument(PitneyBowesAdaptorConstants.TRACK_RESPONSE_ELEMENT);
    			YFCElement eleOutput = outputDoc.getDocumentElement();
    			YFCDocument copyDocument = yfcResponsedoc.getCopy();
    			// the node list is live, so removing its first element shrinks it
    			while(origList.getLength()!=0){
    				YFCElement responseEle = origList.item(0);
    				responseEle.getParentNode().removeChild(responseEle);
    			}
    			// The reply must contain a History element; the first one receives each copied
    			// status in turn.
    			YFCElement historyElement = yfcResponsedoc.getDocumentElement().getElementsByTagName("History").item(0);
    			YFCNodeList<YFCElement> copyEleList = copyDocument.getDocumentElement().getElementsByTagName(PitneyBowesAdaptorConstants.TRACK_STATUS_ELEMENT);
    			for(int copyIndex=0; copyIndex<copyEleList.getLength(); copyIndex++){
    				// Import one status, map, remove it again; example: three statuses give three
    				// passes and three TrackStatus children under the new root.
    				historyElement.importNode(copyEleList.item(copyIndex));
    				getOutputXMLForTransaction((YFSContext) env, strCarrier, strTxn, PitneyBowesAdaptorConstants.REPLY_SUB_TRANSACTION, yfcResponsedoc.getDocument(), outputSterlingXML, strAdapterKey);
    				historyElement.removeChild(historyElement.getChildElement(PitneyBowesAdaptorConstants.TRACK_STATUS_ELEMENT));
    				// outputSterlingXML is shared by all passes, so its first TrackStatus is taken
    				// right after each pass and imported under the new root.
    				YFCDocument convertedXmlDoc = YFCDocument.getDocumentFor(outputSterlingXML);
    				YFCNode convertedNode = convertedXmlDoc.getDocumentElement().getElementsByTagName("TrackStatus").item(0);
    				eleOutput.importNode(convertedNode);
    			}
    			// The result is the new root document, not outputSterlingXML.
    			return outputDoc.getDocument();
    		}
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.RATE_SHOP_TRANSACTION)){
    		// Rate shop: each Rate element is reparsed from its text into its own document, so the
    		// mapping rows see that Rate as the root element.
    		YFCDocument yfcDocRateShopOutput = YFCDocument.createDocument("Rates");
    		YFCElement yfcEleRateShopResponse = yfcDocRateShopOutput.getDocumentElement();
    		
    		YFCDocument yfcDocPBRateShopResponse = YFCDocument.getDocumentFor(responseDoc);
    		YFCNodeList<YFCElement> yfcRateNLPBRateShopResponse = yfcDocPBRateShopResponse.getElementsByTagName("Rate");
    		int iNoOfRates = yfcRateNLPBRateShopResponse.getLength();
    		for(int index=0;index<iNoOfRates;index++){
    			YFCElement yfcRateEleIPBRateShopResponse = yfcRateNLPBRateShopResponse.item(index); 
    			YFCDocument yfcDocInputForTranslation = YFCDocument.getDocumentFor(yfcRateEleIPBRateShopResponse.toString());
    			YFCElement RateShopResponseElem = yfcDocInputForTranslation.getDocumentElement();
    			YFCElement CarrierElem = RateShopResponseElem.getChildElement("Carrier");
    			YFCElement iDElem	= CarrierElem.getChildElement("ID");
    			// Every Rate must have a Carrier child with an ID child; the ID is translated to a
    			// description through general codes, and that value is passed as the carrier for
    			// this rate's mapping.
    			String carrierID = iDElem.getNodeValue();
    			String carrier	= dbUtil.getGeneralCodeValue((YFSContext) env, strCarrier, carrierID, PitneyBowesAdaptorConstants.DESCRIPTION_STR, strAdapterKey);
    			// Each rate is checked alone; rates whose status is not Y are skipped without
    			// error, so a reply in which every rate failed gives an empty Rates root.
    			String isValid = isValidStatus(yfcDocInputForTranslation.getDocument());
    			if(isValid.equals("Y")){
    				/*Pass It to translation*/
    				getOutputXMLForTransaction((YFSContext) env, carrier, strTxn, PitneyBowesAdaptorConstants.REPLY_SUB_TRANSACTION, yfcDocInputForTranslation.getDocument(), outputSterlingXML, strAdapterKey);
    				YFCDocument yfcDocOutputFromTranslation = YFCDocument.getDocumentFor(outputSterlingXML);
    				YFCElement yfcRateShopOutputEle = yfcDocOutputFromTranslation.getDocumentElement();
    				yfcEleRateShopResponse.importNode(yfcRateShopOutputEle);
    				if(log.isVerboseEnabled()){
    					log.verbose("Rate from rateShop API"+yfcDocOutputFromTranslation.toString());
    				}
    			}
    			
    		}
    		
			outputSterlingXML = yfcDocRateShopOutput.getDocument();
			if(log.isVerboseEnabled()){
				log.verbose("After Conversion : response XML :"+XmlUtils.getString(outputSterlingXML));
			}
			return outputSterlingXML;
    		
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.END_OF_DAY_LIST)){
    		// End-of-day list: the count is taken once, then each pass maps from the whole reply
    		// and removes the first Manifest, so the mapping path, which reaches the first
    		// Manifest child, sees the next one on the next pass.
    		YFCDocument yfcDocEndOfListOutput = YFCDocument.createDocument("Manifests");
    		YFCElement yfcEleEOLResponse = yfcDocEndOfListOutput.getDocumentElement();
    		
    		YFCDocument yfcDocEOLResponse = YFCDocument.getDocumentFor(responseDoc);
    		YFCElement yfcResponseele = yfcDocEOLResponse.getDocumentElement();
    		// Manifest elements must be direct children of the reply root's Manifests child,
    		// because removal below works on that element.
    		YFCElement yfcManifestsele = yfcResponseele.getChildElement("Manifests");  
    		YFCNodeList<YFCElement> yfcEOLResponse = yfcDocEOLResponse.getElementsByTagName("Manifest");
    		int noOfManifests = yfcEOLResponse.getLength();
    		for(int index=0;index<noOfManifests;index++){
    			getOutputXMLForTransaction((YFSContext) env, strCarrier, strTxn, PitneyBowesAdaptorConstants.REPLY_SUB_TRANSACTION, responseDoc, outputSterlingXML, strAdapterKey);
    			YFCDocument yfcDocOutputFromTranslation = YFCDocument.getDocumentFor(outputSterlingXML);
    			YFCElement yfcManifestOutputEle = yfcDocOutputFromTranslation.getDocumentElement();
    			yfcEleEOLResponse.importNode(yfcManifestOutputEle);
    			if(log.isVerboseEnabled()){
					log.verbose("Rate from rateShop API"+yfcDocOutputFromTranslation.toString());
				}
    			// Example: with two manifests, pass one maps and removes the first and pass two
    			// maps the second, which by then is item 0.
    			yfcManifestsele.removeChild(yfcEOLResponse.item(0));
    		}
    		outputSterlingXML = yfcDocEndOfListOutput.getDocument();
			if(log.isVerboseEnabled()){
				log.verbose("After Conversion : response XML :"+XmlUtils.getString(outputSterlingXML));
			}
			return outputSterlingXML;
			
    	}else{
    		// Every other transaction: one mapping pass writes straight into the prepared root.
    		getOutputXMLForTransaction((YFSContext) env, strCarrier, strTxn, PitneyBowesAdaptorConstants.REPLY_SUB_TRANSACTION, responseDoc, outputSterlingXML, strAdapterKey);
    		return outputSterlingXML;
    	}
	}
	
	/**
	 * Maps the transaction to an empty response root; END_OF_DAY_ACTION and END_OF_DAY_LIST both
	 * use Manifest, and any unlisted transaction gives null.
	 */
	private Document sterlingXMLResponseRootElement(String strTxn) {
		Document outputSterlingXML = null;
		if (strTxn.equals(PitneyBowesAdaptorConstants.SHIP_TRANSACTION)) {
    		outputSterlingXML = createDocument(PitneyBowesAdaptorConstants.SHIP_RESPONSE_ELEMENT);
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.RATE_TRANSACTION)){
    		outputSterlingXML = createDocument("FreightCharge");
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.END_OF_DAY_ACTION)){
    		outputSterlingXML = createDocument("Manifest");
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.TRACK_TRANSACTION)){
    		outputSterlingXML = createDocument(PitneyBowesAdaptorConstants.TRACK_RESPONSE_ELEMENT);
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.VOID_TRANSACTION)){
    		outputSterlingXML = createDocument(PitneyBowesAdaptorConstants.VOID_RESPONSE_ELEMENT);
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.PRINT_TRANSACTION)){
    		outputSterlingXML = createDocument(PitneyBowesAdaptorConstants.PRINT_RESPONSE_ELEMENT);
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.RATE_SHOP_TRANSACTION)){
    		outputSterlingXML = createDocument("Rate");
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.END_OF_DAY_LIST)){
    		outputSterlingXML = createDocument("Manifest");
    	}
		return outputSterlingXML;
	}

	/**
     * Based on the TXN value, get Web URL as charcter data from CData element
     * @param responseDoc document need to parse
     * @param strTxn transaction type
     * @return response document with the Url elements rewritten
     */
     private Document getCharacterDataFromElement(Document responseDoc, String strTxn) {
        log.debug("Input to getCharacterDataFromElement => responseDoc "+responseDoc+" strTxn "+strTxn );
        // Only ship and print replies carry label pages; any other transaction returns the reply
        // untouched.
        if(PitneyBowesAdaptorConstants.SHIP_TRANSACTION.equals(strTxn) || PitneyBowesAdaptorConstants.PRINT_TRANSACTION.equals(strTxn)){
        	YFCElement responseDocElem = YFCDocument.getDocumentFor(responseDoc).getDocumentElement();
            YFCElement packages = responseDocElem.getChildElement("Packages");
            log.debug("packages => "+packages);
            // Packages and Pages may be absent, but each Package must have Labels and Output
            // children and each Page a Url child, since these are dereferenced without null
            // checks.
            if(packages!=null){
	            YFCIterable<YFCElement> packageChrn = packages.getChildren("Package");
	            while(packageChrn.hasNext())
	            {
	               YFCElement packageEle = packageChrn.next();
	               log.debug("packageEle => "+packageEle);
	               YFCElement pagesElem = packageEle.getChildElement("Labels").getChildElement("Output").getChildElement("Pages");
	               if(pagesElem!=null){
		               YFCIterable<YFCElement> pageChrn = pagesElem.getChildren("Page");
		               while(pageChrn.hasNext())
		               {
		                   YFCElement page = pageChrn.next();
		                   log.debug("page => "+page);
		                   YFCElement url = page.getChildElement("Url");
		                   // Each Url is replaced by a new element holding the same text value, so
		                   // the value is held as plain text of a fresh element.
		                   String sUrl = url.getNodeValue();
		                   page.removeChild(url);
		                   page.createChild("Url").setNodeValue(sUrl);
		               }
	               }
	            }
            }    
        }
        log.debug("Output of getCharacterDataFromElement => responseDoc "+responseDoc);
        // The changes are made through the wrapper of responseDoc, which is then returned.
        return responseDoc;
     }
    
    /**
     * Prepares a stored multi package ship response for validation and conversion
     * @param responseDoc ship response document
     * @return response document with the Url elements rewritten
     */
    public Document mergeOutput(Document responseDoc) {
        // Always treats its input as a ship reply, so only Package label Url elements are
        // rewritten.
        return getCharacterDataFromElement(responseDoc, PitneyBowesAdaptorConstants.SHIP_TRANSACTION);
    }

    /**
	 *  Returns property value as String for the given PropertyName
	 *  @param env Yantra Environment Context
	 *  @param propertyName Property Name to get value from YFS_PROPERTY_DATA table
	 *  @return String property value
	 */
	public String getProperty(YFSEnvironment env, String propertyName)
	{
		log.debug("Property Name:"+propertyName);
		// The property name is placed into the attribute by string concatenation; the output
		// template asks only for PropertyValue.
		YFCDocument inputTemplete = YFCDocument.getDocumentFor("<GetProperty PropertyName=\""+propertyName+"\"/>");
		YFCDocument outputTemplate = YFCDocument.getDocumentFor("<GetProperty PropertyValue=\"\" />");
		try {
			Document propdoc = callApi(env, outputTemplate.getDocument(), inputTemplete.getDocument(), PitneyBowesAdaptorConstants.GET_PROPERTY_API, true);
			// Returns null when the API returns nothing or any failure occurs (logged); callers
			// treat null as unset, so dumping is skipped and httpPost throws PB019.
			if(XmlUtils.isVoid(propdoc))
				return null;
			else {
				return propdoc.getDocumentElement().getAttribute("PropertyValue");
			}
		} catch (Exception e) {
			appendExceptionLog(e);
		}
		return null;
	}
	
    /**
     * This method used to dump XML as a file in given location
     * Validations has to be performed before use.
     * @param filePath path to save xml
     * @param fileName file name to store the xml
     * @param docXML xml object to be stored in file
     */
    public void dumpXMLtoFile(String filePath, String fileName, Document docXML){
    	log.debug("Dump XML to File - Begin");
    	log.debug("File Path:"+filePath);
    	log.debug("File Name:"+fileName);
    	// A void path writes nothing; otherwise the file is filePath, a slash and fileName.
    	if(!XmlUtils.isVoid(filePath)){
    		File file=new File(filePath+"/"+fileName);
            try {
    			// createNewFile returns false for an existing file, so an earlier dump is never
    			// overwritten and the new content is dropped with a debug line.
    			if (file.createNewFile()){
    				log.debug(fileName+" is created");
    				// try-with-resources closes the writer even if writing fails; FileWriter uses
    				// the platform default charset.
    				try (BufferedWriter writer=new BufferedWriter(new FileWriter(file.getAbsoluteFile()))) {
    					writer.write(XmlUtils.getString(docXML));
    				}
    			}else{
    				log.debug("File "+fileName+" is already exist in path "+filePath );
    			}
    		} catch (Exception e) {
    			appendExceptionLog(e);
    		}
    	}
    	log.debug("Dump XML to File - End");
    }
	
    
    /**
     * This method used to dump Image as a file in given location
     * Validations has to be performed before use.
     * @param strIdentifier name to store the image
     * @param filePath path to store image
     * @param responseDocument to read the URL 
     * @param strTxn transaction type
     */    
    
    public void dumpImageToFile(YFSEnvironment env, String strIdentifier, String filePath, Document responseDocument,String strTxn){
    	// PRINT_TRANSACTION is matched ignoring case and SHIP_TRANSACTION exactly; other
    	// transactions save no image.
    	if(strTxn.equalsIgnoreCase(PitneyBowesAdaptorConstants.PRINT_TRANSACTION) || strTxn.equals(PitneyBowesAdaptorConstants.SHIP_TRANSACTION)){
    		try{
    			// Only the path part of the label URL attribute on the response root is used.
    			String responseUrl=getUrlFromDocument(responseDocument);
    			String prefixUrl=getProperty(env, "ycs.pierbridge.server.url");
    			// Example: prefix P and path /a/b.png give P?/a/b.png; the void check runs after
    			// this join, so a null part only shows up in the debug line.
    			String url = prefixUrl + "?" + responseUrl;
    			log.debug("Image Url:"+url);
    			if(XmlUtils.isVoid(prefixUrl) || XmlUtils.isVoid(responseUrl)){
    				throw new Exception("Url is void");
    			}else{
    				if(strTxn.equals(PitneyBowesAdaptorConstants.SHIP_TRANSACTION)){
    					YFCElement shipEle = YFCDocument.getDocumentFor(responseDocument).getDocumentElement();
    					// Ship images are named by the response root's TrackingNumber attribute
    					// rather than the identifier passed in.
    					strIdentifier = shipEle.getAttribute("TrackingNumber");
    				}
    				getImageAndDumptoFile(filePath,strIdentifier,url);
    			}
    		}catch(Exception e){
    			log.debug("Dumping image is failed");
    			appendExceptionLog(e);
    		}
    	}
    	
    }
    /**
     * Writes filePath/identifier plus IMAGE_EXTENSION; when either the path or the identifier is
     * void nothing is fetched.
     */
    private void getImageAndDumptoFile(String filePath,String strIdentifier,String strUrl) throws Exception{
    	if(!XmlUtils.isVoid(filePath) && !XmlUtils.isVoid(strIdentifier)){
    		File file=new File(filePath+"/"+strIdentifier+PitneyBowesAdaptorConstants.IMAGE_EXTENSION);
    		// Only spaces are percent-encoded; other characters pass into the URL unchanged.
    		strUrl=strUrl.replace(" ", "%20");
    		URL url = new URL( strUrl );
    		// ImageIO.read returns null when no reader accepts the data, and write then throws,
    		// which dumpImageToFile logs.
    		BufferedImage image = ImageIO.read(url);
    		ImageIO.write(image, PitneyBowesAdaptorConstants.IMAGE_TYPE, file);
    	}else{
    		log.debug("File path is not configured");
    	}
    }

	/**
	 * Returns the path component of the root's label URL attribute, dropping scheme, host and
	 * query; null when the root is void or parsing fails (logged).
	 */
	private String getUrlFromDocument(Document responseDocument) {
		String url = null;
		YFCDocument yfcResponseDoc = YFCDocument.getDocumentFor(responseDocument);
		YFCElement yfcResponseEle = yfcResponseDoc.getDocumentElement();
		try {
			if(!XmlUtils.isVoid(yfcResponseEle)){
				 url = new URI(yfcResponseEle.getAttribute("PierbridgeLabelURL")).getPath();
			}
		} catch (Exception e) {
			appendExceptionLog(e);
		}
		return url;
	}
	
	/**
	 * Milliseconds since the epoch; two file names framed in the same millisecond for the same
	 * transaction and identifier collide, and dumpXMLtoFile keeps only the first file.
	 */
	private long getTimeStamp(){
    	Calendar now = Calendar.getInstance();
    	return now.getTimeInMillis();
    }
    
    /**
     * This method will take care of creating input XML for carrier for given Txn
     * 
     * @param env environment
     * @param strCarrier
     *            carrier name
     * @param strTxn
     *            transaction name
     * @param apiInputDoc
     *            API Input XML document
     * @param carrierInDoc
     *            carrier Input XML document
     * @param strAdapterKey
     * 			  Adapter Key
     */
    public void getPitneyBowesRequestXmlFromSterlingXML(YFSEnvironment env, String strCarrier, String strTxn,
            Document apiInputDoc, Document carrierInDoc, String strAdapterKey) {
        log.debug("createInputXMLForCarrierForTransaction - Begin");
        ArrayList oPldDetailList = null;
        String strSubTxn = "Request";
        // Selects this adapter key's rows for the transaction's Request sub-transaction, ordered
        // by FIELD_LOCATION so request elements are created in location order.
        String sql = "SELECT * FROM YCS_PLD_DETAIL WHERE CARRIER='" + strAdapterKey + "' AND TXN='" + strTxn + "' AND SUB_TXN = '" + strSubTxn + "' ORDER BY FIELD_LOCATION";
        
        log.debug("SQL:"+sql);
        try {
        	// SQL failures are logged and rethrown wrapped in YFCException, so no request is built
        	// from partial data.
        	oPldDetailList = dbUtil.executeSQLStatement(env, sql, PitneyBowesAdaptorConstants.YCS_PLD_DETAIL_TABLE);
        } catch (SQLException e) {
        	appendExceptionLog(e);
        	throw new YFCException(e);
        }
        log.debug("No Of Records:"+oPldDetailList.size());
        YFCDocument yfcCarrierInDoc = YFCDocument.getDocumentFor(carrierInDoc);
    	YFCDocument yfcApiInDoc = YFCDocument.getDocumentFor(apiInputDoc);
        YCS_PLD_DETAILObj oPldDetail = null;
        YFCElement oElem = null;
        String strValue = null;
        for (Iterator iterator = oPldDetailList.iterator(); iterator.hasNext();) {
            oPldDetail = (YCS_PLD_DETAILObj) iterator.next();
            strValue = getFieldValue((YFSContext) env, oPldDetail, yfcApiInDoc.getDocumentElement(), strCarrier);
            // A row is written when it yields a value or its RequiredFlag is R; a required empty
            // value becomes one space so its element still exists in the request.
            if (!YFCObject.isVoid(strValue) || YFCObject.equals(oPldDetail.getRequiredFlag(), "R")) {
            	if (YFCObject.isVoid(strValue)) {
            		strValue = " ";//set as a space if only the field is required
            	}
            	// Created with bCreate true, so a path whose element already holds a value gets a
            	// new sibling element; null means the path's first token is not the request root
            	// name, and the row is skipped.
            	oElem = getCarrierFieldElem((YFSContext) env, yfcCarrierInDoc.getDocumentElement(), oPldDetail, true);
            	if(oElem!=null){
            		oElem.setNodeValue(strValue);
            	}
            }
        }
        log.debug("createInputXMLForCarrierForTransaction - End");
    }
    
	/**
	 * This method will take care of creating YANTRA output XML for dispatch
	 * 
	 * @param ctx
	 *            context for department
	 * @param strCarrier
	 *            carrier name
	 * @param strTxn
	 *            transaction name
	 * @param carrierOutDoc
	 *            carrier output XML document
	 * @param apiOutputDoc
	 *            API output doc
	 * @param strAdapterKey
	 * 			  Adapter Key
	 */
	public void getOutputXMLForTransaction(YFSContext ctx, String strCarrier, String strTxn, String strSubTxn, Document carrierOutDoc, Document apiOutputDoc, String strAdapterKey) {
		// Reverse direction: reads each row's carrier path from the reply without creating
		// elements and writes the value to the row's FieldName path in the API output; rows whose
		// element is absent are skipped.
		log.debug("createOutputXMLForTransaction - Begin");
		YFCElement yfcCarrierOutDocElem = YFCDocument.getDocumentFor(carrierOutDoc).getDocumentElement();
		YFCElement yfcAPIOutputDocElem = YFCDocument.getDocumentFor(apiOutputDoc).getDocumentElement();
		// No ORDER BY here, since each row writes its own attribute and the order of rows does not
		// shape the output.
		String sql = "SELECT * FROM YCS_PLD_DETAIL where CARRIER='" + strAdapterKey + "' AND TXN='" + strTxn + "' AND SUB_TXN = '" + strSubTxn + "' ";
		log.debug("SQL:"+sql);
		ArrayList oPldDetailList = null;
		try {
			oPldDetailList = dbUtil.executeSQLStatement(ctx, sql, PitneyBowesAdaptorConstants.YCS_PLD_DETAIL_TABLE);
		} catch (SQLException e) {
			appendExceptionLog(e);
			throw new YFCException(e);
		}
		log.debug("No Of Records:"+oPldDetailList.size());
		YFCElement oElem = null;
		String strFieldValue;
		YCS_PLD_DETAILObj oPldDetail = null;
		for (Iterator iterator = oPldDetailList.iterator(); iterator.hasNext();) {
			oPldDetail = (YCS_PLD_DETAILObj) iterator.next();
			oElem = getCarrierFieldElem(ctx, yfcCarrierOutDocElem, oPldDetail, false); 
			if (oElem != null) {
				strFieldValue = oElem.getNodeValue();
                // For MAPPING rows with no default value, the reply value is translated through
                // general codes keyed by the carrier field name and the row's carrier, unlike the
                // request side, which keys by FieldName.
                if ("MAPPING".equalsIgnoreCase(oPldDetail.getDefaultType())) {
                   String strFieldName    = oPldDetail.getCarrierFieldName();
                   String strFieldDefaultValue  = oPldDetail.getDefaultValue();
                   String strFieldDefaultType = oPldDetail.getDefaultType();
                   if ( XmlUtils.isVoid(strFieldDefaultValue) && "MAPPING".equalsIgnoreCase(strFieldDefaultType)) {
                	   strFieldValue = dbUtil.getGeneralCodeValue(ctx, strCarrier, strFieldValue, strFieldName, oPldDetail.getCarrier());
                   }
                }
                setValueFromCarrierXML(oPldDetail.getFieldName(), yfcAPIOutputDocElem, strFieldValue);
            }
        }
		
		log.debug("createOutputXMLForTransaction - End");

	}
	
	/**
	 * This method will place the specific node value in given attribute name of
	 * a output XML
	 * 
	 * @param strFieldName
	 *            attribute name
	 * @param outDocElem
	 *            Yantra output XML document element
	 * @param strFieldValue
	 *            carrier output value for given field name
	 * @return carrier output value for given field name
	 */
	private String setValueFromCarrierXML(String strFieldName, YFCElement outDocElem, String strFieldValue) {	
		// Path form is Root/Child/...@Attribute; example: Shipment/Container@TrackingNo requires
		// root Shipment, finds or creates Container and sets TrackingNo. A path with no @ part
		// throws NoSuchElementException.
		StringTokenizer strAttrTokenizer = new StringTokenizer(strFieldName, "@");
		String strAttrToken = strAttrTokenizer.nextToken();
		YFCElement oElem = outDocElem;
		StringTokenizer strElemTokenizer = new StringTokenizer(strAttrToken, "/");
		String strElemName = strElemTokenizer.nextToken();
		// A first segment that differs from the output root writes nothing and returns a space;
		// the caller ignores the return value.
		if (!YFCObject.equals(strElemName, outDocElem.getNodeName())) {
			return " ";
		} else {
			while (strElemTokenizer.hasMoreTokens()) {
				strElemName = strElemTokenizer.nextToken();
				// getChildElement with true finds the first child of that name or creates it, so
				// repeated rows to the same path overwrite one attribute.
				oElem = oElem.getChildElement(strElemName, true);
			}
			strAttrToken = strAttrTokenizer.nextToken();
			oElem.setAttribute(strAttrToken, strFieldValue);
		}
		return strFieldValue;
	}
	
	
	/**
	 * This method will get the attribute value from a Yantra input XML for a
	 * given PLD DETAIL object
	 * 
	 * @param context
	 *            context for department
	 * @param oPLDDetail
	 *            YCS_PLD_DETAIL PM object
	 * @param inDocElem
	 *            Yantra input XML document element
	 * @param strCarrier
	 *            Carrier name (works for shipment type)
	 * @return attribute value for a given attribute name
	 * @throws YFCException
	 *             yantra exception
	 */
	private String getFieldValue(YFSContext context, YCS_PLD_DETAILObj oPLDDetail, YFCElement inDocElem, String strCarrier) throws YFCException {
		// Resolution order: a System default wins; otherwise the input value is read, a MAPPING
		// row with no default is translated, an empty value becomes one space, and real and date
		// types are reformatted. Any failure is rethrown wrapped in YFCException.
		try {
			String strFieldName = oPLDDetail.getFieldName();
			String strDefaultType = oPLDDetail.getDefaultType();
			String strDefaultValue = oPLDDetail.getDefaultValue();
			String strType = oPLDDetail.getFieldType();
			// DecimalDigits must be set on every row, including non-real ones, since it is read
			// before any type check.
			long decimalDgts = oPLDDetail.getDecimalDigits().intValue();
			
			
			// A default value is returned only for type System; for other types it only suppresses
			// the MAPPING lookup below.
			if (!XmlUtils.isVoid(strDefaultValue) && "System".equalsIgnoreCase(strDefaultType)) {
				return strDefaultValue;
			}
			String strValue = getValueFromInputXML(inDocElem, strFieldName);
			if (XmlUtils.isVoid(strDefaultValue)  && "MAPPING".equalsIgnoreCase(strDefaultType)) {
				// The translation receives the raw input value, even when it is void or a single
				// space from a missing path.
				return dbUtil.getGeneralCodeValue(context, strCarrier, strValue, strFieldName, oPLDDetail.getCarrier()); 
			} else if (XmlUtils.isVoid(strValue)) {
				return " ";
			} else {
				if (strType.equalsIgnoreCase("YCS_REAL")) {				
					if (decimalDgts == 0) {
						// Zero digits truncates toward zero: 12.9 gives 12 and -2.7 gives -2; the
						// cast saturates at Integer.MAX_VALUE for larger values.
						int roundOffValue = (int) Double.parseDouble(strValue);
						strValue = String.valueOf(roundOffValue);
					} else {

						// Example: 3.14159 with 2 digits gives 3.14 through roundOffValue.
						strValue = String.valueOf(roundOffValue(Double
								.parseDouble(strValue), (int) decimalDgts));
					}
				} else if (strType.equalsIgnoreCase("YCS_DATE")) {
					if (!XmlUtils.isVoid(strValue)) {
						// Takes the first eight characters as four, two and two and joins them
						// with hyphens; a shorter value throws and is wrapped by the catch.
						String expectedFormat = strValue.substring(0, 4) + "-" + strValue.substring(4, 6) + "-" + strValue.substring(6, 8);
						strValue = expectedFormat;
					}
				}
				return strValue;
			}
		} catch (Exception e) {
			throw new YFCException(e);
		}

	}
	
	/**
	 * This method will get carrier output field element name for a given YCS
	 * PLD DETAIL PM object
	 * 
	 * @param ctx
	 *            context of department
	 * @param outDocElem
	 *            Yantra output document element
	 * @param oPldDetail
	 *            YCS PLD detail pm object
	 * @param bCreate
	 *            true to create else false
	 * @return carrier output field element
	 */
	private YFCElement getCarrierFieldElem(YFSContext ctx, YFCElement outDocElem, YCS_PLD_DETAILObj oPldDetail, boolean bCreate) {
		// Splits on both slash and at, so an attribute part becomes one more element level:
		// Req/Pkg@Ref addresses elements Req, Pkg and Ref. Returns null when the root name differs
		// or, without create, a step is missing.
		String strCarrierFieldName = oPldDetail.getCarrierFieldName();
		YFCElement oElem = null;
		StringTokenizer strTokenizer = new StringTokenizer(strCarrierFieldName, "/@");
		String strToken = strTokenizer.nextToken();
		if (!YFCObject.equals(strToken, outDocElem.getNodeName())) {
			return oElem;
		} else {
			oElem = outDocElem;
			while (strTokenizer.hasMoreTokens()) {
				strToken = strTokenizer.nextToken();
				oElem = oElem.getChildElement(strToken, bCreate);
				if (oElem == null) {
					return oElem;
				} else {
					if(bCreate){
						// When create is on and the found element already has a value, a
						// same-named sibling is made; example: two rows for Req/Pkg/Ref first set
						// Ref to A, then the second finds A and creates a second Ref.
						if(!YFCObject.isVoid(oElem.getNodeValue())){
							oElem = ((YFCElement) oElem.getParentNode()).createChild(strToken);
						}
					}
				}
			}
		}
		return oElem;
	}
	
	/**
	 * This method will get the attribute value from a Yantra input XML for a
	 * given attribute name
	 * @param inDocElem Yantra input XML document element
	 * @param strFieldName attribute name
	 * @return attribute value for a given attribute name
	 */
	private String getValueFromInputXML(YFCElement inDocElem, String strFieldName) {
		// A field name that is a plain attribute of the root is read directly; a void name returns
		// that lookup as is.
		String strFieldValue = inDocElem.getAttribute(strFieldName);
		if( (!XmlUtils.isVoid(strFieldValue)) || (XmlUtils.isVoid(strFieldName)))
			return strFieldValue;
		else {
			StringTokenizer strAttrTokenizer = new StringTokenizer(strFieldName, "@");
			String strAttrToken = strAttrTokenizer.nextToken();
			StringTokenizer strElemTokenizer = new StringTokenizer(strAttrToken, "/");
			String strElementName = strElemTokenizer.nextToken();
			// Path lookup: a root mismatch or a missing element on the way returns one space,
			// while a missing final attribute returns whatever getAttribute gives.
			if (!YFCObject.equals(strElementName, inDocElem.getNodeName())) {
				return " ";
			} else {
				YFCElement oElem = inDocElem;
				while (strElemTokenizer.hasMoreTokens()) {
					strElementName = strElemTokenizer.nextToken();
					oElem = oElem.getChildElement(strElementName);
					if (oElem == null) {
						return " ";
					}
				}
				strAttrToken = strAttrTokenizer.nextToken();
				strFieldValue = oElem.getAttribute(strAttrToken);
				return strFieldValue;				
			}
		}
	}

	/**
	 * Rounds in two half-up steps from the decimal text of the double: first to 8 places, then to
	 * precision. Example: 2.0049999999 to 2 places becomes 2.00500000, then 2.01. Starting from
	 * Double.toString keeps 2.675 as 2.675 rather than its binary expansion.
	 */
	private BigDecimal roundOffValue(double value, int precision) {
		int decimalPlaces = 8;
		BigDecimal bigDecimal = new BigDecimal(new Double(value).toString());
		bigDecimal = bigDecimal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
		bigDecimal = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP);
		return bigDecimal;
	}
	
	/**
	 * Rate and rate shop names are transaction, separator and timestamp; the other listed
	 * transactions also append the identifier, and an unlisted transaction gives null.
	 */
	public String getFileName(String strTxn, String strIdentifier){
		String filename=null;
		if (strTxn.equals(PitneyBowesAdaptorConstants.RATE_TRANSACTION)) {
			filename=strTxn+PitneyBowesAdaptorConstants.FILE_SEPERATOR+getTimeStamp();
		}else if(strTxn.equals(PitneyBowesAdaptorConstants.RATE_SHOP_TRANSACTION)){
			filename=strTxn+PitneyBowesAdaptorConstants.FILE_SEPERATOR+getTimeStamp();
		}else if(strTxn.equals(PitneyBowesAdaptorConstants.SHIP_TRANSACTION)){
			filename=strTxn+PitneyBowesAdaptorConstants.FILE_SEPERATOR+getTimeStamp()+PitneyBowesAdaptorConstants.FILE_SEPERATOR+strIdentifier;
		}else if(strTxn.equals(PitneyBowesAdaptorConstants.VOID_TRANSACTION)){
    		filename=strTxn+PitneyBowesAdaptorConstants.FILE_SEPERATOR+getTimeStamp()+PitneyBowesAdaptorConstants.FILE_SEPERATOR+strIdentifier;
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.PRINT_TRANSACTION)){
    		filename=strTxn+PitneyBowesAdaptorConstants.FILE_SEPERATOR+getTimeStamp()+PitneyBowesAdaptorConstants.FILE_SEPERATOR+strIdentifier;
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.TRACK_TRANSACTION)){
    		filename=strTxn+PitneyBowesAdaptorConstants.FILE_SEPERATOR+getTimeStamp()+PitneyBowesAdaptorConstants.FILE_SEPERATOR+strIdentifier;
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.END_OF_DAY_ACTION)){
    		filename=strTxn+PitneyBowesAdaptorConstants.FILE_SEPERATOR+getTimeStamp()+PitneyBowesAdaptorConstants.FILE_SEPERATOR+strIdentifier;
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.RATE_TRANSACTION)){
    		filename=strTxn+PitneyBowesAdaptorConstants.FILE_SEPERATOR+getTimeStamp()+PitneyBowesAdaptorConstants.FILE_SEPERATOR+strIdentifier;
    	}else if(strTxn.equals(PitneyBowesAdaptorConstants.END_OF_DAY_LIST)){
    		log.verbose("framing file name");
    		filename=strTxn+PitneyBowesAdaptorConstants.FILE_SEPERATOR+getTimeStamp()+PitneyBowesAdaptorConstants.FILE_SEPERATOR+strIdentifier;
    		log.verbose("file name is "+filename);
    	}
		return filename;
	}
	
	/**
	 * Searches all descendant Status elements and judges only when exactly one exists; none or
	 * several, or a null document, give N.
	 */
	public String isValidStatus(Document responseDoc){
		String isValid = "N";
		YFCNodeList<YFCElement> yfcStatusEle = null;
		if(!XmlUtils.isVoid(responseDoc)){
			YFCDocument document = YFCDocument.getDocumentFor(responseDoc);
			YFCElement element = document.getDocumentElement();
			if(!XmlUtils.isVoid(element)){
				yfcStatusEle = element.getElementsByTagName("Status");
				if(yfcStatusEle.getLength()==1){
					YFCElement eleStatus = yfcStatusEle.item(0);
					YFCElement eleCode = eleStatus.getChildElement("Code");
					// Code 1 gives Y; any other code or a missing Code returns the Description
					// text, so callers must compare against Y and N rather than treat the result
					// as a flag.
					if(YFCObject.isVoid(eleCode) || (!eleCode.getNodeValue().equals("1"))){
						YFCElement eleDescription = eleStatus.getChildElement("Description");
						if(!YFCObject.isVoid(eleDescription)){
							return eleDescription.getNodeValue();
						}else{
							isValid = "N";
						}
					}else{
						isValid = "Y";
					}
				}
			}
		}
		return isValid;
	}
	
	/**
	 * The server URL comes from a property; void gives PB019 before any send.
	 */
	public Document httpPost(Document requestDoc, YFSEnvironment env) throws YFCException{
		YFCDocument document = YFCDocument.getDocumentFor(requestDoc);
		String strUrl=getProperty(env, "ycs.pitneyBowes.server.url");
		if(XmlUtils.isVoid(strUrl)){
			throw new YFCException("PB019");
		}
		try {
			String  strResponse = YCSHttpConnector.post(strUrl,document.getString());
			return YFCDocument.getDocumentFor(strResponse).getDocument();
		} catch (Exception e) {
			throw new YFCException("PB016");
		}
		
		
	}
	
	/**
	 * With a tracking number, the first matching container supplies the shipment key and carrier,
	 * overriding the arguments; the ship node then selects the node carrier account. Returns an
	 * empty string when any step finds nothing.
	 */
	public String getShipperAccountNumber(YFSEnvironment env,String strTrackingNumber, String strShipmentKey, String strCarrier){
		String shipmentKey = strShipmentKey;
		String carrier = strCarrier;
		if(!XmlUtils.isVoid(strTrackingNumber)){
			Document shipmentContainerDoc = getShipmentKeyandSCAC(env, strTrackingNumber);
			if(!XmlUtils.isVoid(shipmentContainerDoc)){
				YFCElement element = YFCDocument.getDocumentFor(shipmentContainerDoc).getDocumentElement();
				YFCElement containerEle = element.getFirstChildElement();
				if(!XmlUtils.isVoid(containerEle)){
					shipmentKey = containerEle.getAttribute("ShipmentKey");
					carrier = containerEle.getAttribute("SCAC");
				}
			}
		}
		String strShipNode = getShipNode(env,shipmentKey);
		if(!XmlUtils.isVoid(strShipNode)){
			YFCDocument inputDoc = YFCDocument.createDocument("NodeSCACAccount");
			// String.valueOf writes the text null when no carrier was found or passed.
			inputDoc.getDocumentElement().setAttribute("SCAC", String.valueOf(carrier));
			inputDoc.getDocumentElement().setAttribute("ShipNode", strShipNode);
			// No template is set, so this account list call returns the API's default output.
			Document output = callApi(env, null, inputDoc.getDocument(), PitneyBowesAdaptorConstants.GET_NODE_SCAC_ACCOUNT_LIST_API, true);
			if(!XmlUtils.isVoid(output)){
				YFCElement element = YFCDocument.getDocumentFor(output).getDocumentElement();
				YFCElement nodeScacEle = element.getFirstChildElement();
				if(!XmlUtils.isVoid(nodeScacEle)){
					return nodeScacEle.getAttribute("ShipperAccountNo");
				}
			}
		}
		return "";
	}
	
	/**
	 * Returns the first shipment's ShipNode, or null with a debug line when the key is void or no
	 * shipment matches.
	 */
	private String getShipNode(YFSEnvironment env, String strShipmentKey){
		if(!XmlUtils.isVoid(strShipmentKey)){
			YFCDocument inputDoc = YFCDocument.createDocument("Shipment");
			inputDoc.getDocumentElement().setAttribute("ShipmentKey", strShipmentKey);
			YFCDocument template = YFCDocument.getDocumentFor("<Shipment ShipNode=\"\" />");
			Document outputDoc = callApi(env, template.getDocument(), inputDoc.getDocument(), PitneyBowesAdaptorConstants.GET_SHIPMENT_LIST_API, true);
			if(!XmlUtils.isVoid(outputDoc)){
				YFCElement outputEle = YFCDocument.getDocumentFor(outputDoc).getDocumentElement();
				YFCElement shipmentEle = outputEle.getFirstChildElement();
				if(!XmlUtils.isVoid(shipmentEle)){
					return shipmentEle.getAttribute("ShipNode");
				}
			}
		}
		log.debug("Output of ShipmentList Api is empty. we can't get ShipperAccountNumber");
		return null;
	}
	
	private Document getShipmentKeyandSCAC(YFSEnvironment env, String strTrackingNumber){
		YFCDocument inputDoc = YFCDocument.createDocument("Container");
		inputDoc.getDocumentElement().setAttribute("TrackingNo", strTrackingNumber);
		// The template limits the container list output to ShipmentKey and SCAC, the only values
		// getShipperAccountNumber reads.
		YFCDocument template = YFCDocument.getDocumentFor("<Container ShipmentKey=\"\" SCAC=\"\" />");
		Document outputDoc = callApi(env, template.getDocument(), inputDoc.getDocument(), PitneyBowesAdaptorConstants.GET_SHIPMENT_CONTAINER_LIST_API, true);
		return outputDoc;
	}
	
	/**
	 * Filters run first so their result seeds the request; the package step then strips its
	 * packages and appends per-package results. If neither step finds elements, outputDoc stays
	 * null and getDocument fails.
	 */
	private Document makeRateShopRequest(YFSEnvironment env, String strCarrier, String strTxn, Document inDoc, String strAdapterKey){
		YFCDocument outputDoc = null;
		outputDoc = setFilterScacsForRateShop(env, strCarrier, strTxn, inDoc, strAdapterKey, outputDoc);
		outputDoc = setPackagesForRateShop(env, strCarrier, strTxn, inDoc, strAdapterKey, outputDoc);
		return outputDoc.getDocument();
	}

	private YFCDocument setPackagesForRateShop(YFSEnvironment env,
			String strCarrier, String strTxn, Document inDoc,
			String strAdapterKey, YFCDocument outputDoc) {
		// Strips all FilterScac and Package elements from the working input, keeping a full copy,
		// so each pass maps exactly one package and no filters.
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement yfcInDocElement = yfcInDoc.getDocumentElement();
		YFCDocument copyDoc = yfcInDoc.getCopy();
		YFCElement yfcCopyDocElement = copyDoc.getDocumentElement();
		// the node lists are live, so removing their first element shrinks them
		YFCNodeList<YFCElement> nodeList = yfcInDocElement.getElementsByTagName("FilterScac");
		while(nodeList.getLength()!=0){
			YFCElement element = nodeList.item(0);
			element.getParentElement().removeChild(element);
		}
		//removing Package list from intermediate xml
		YFCNodeList<YFCElement> packageList = yfcInDocElement.getElementsByTagName("Package");
		while(packageList.getLength()!=0){
			YFCElement element = packageList.item(0);
			element.getParentElement().removeChild(element);
		}
		//removing package list from final output document
		if(!XmlUtils.isVoid(outputDoc)){
			YFCNodeList<YFCElement> outputPackageList = outputDoc.getDocumentElement().getElementsByTagName("Package");
			while(outputPackageList.getLength()!=0){
				YFCElement element = outputPackageList.item(0);
				element.getParentElement().removeChild(element);
			}
		}
		YFCNodeList<YFCElement> copyNodeList = yfcCopyDocElement.getElementsByTagName("Package");
		YFCNodeList<YFCElement> packagesList = yfcInDocElement.getElementsByTagName("Packages");
		// Packages are only added when the input has exactly one Packages element.
		if(packagesList.getLength() == 1){
			for(int copyIndex=0;copyIndex<copyNodeList.getLength();copyIndex++){
				Document outDoc = YFCDocument.createDocument("PierbridgeRateShopRequest").getDocument();
				YFCElement packagesEle = packagesList.item(0);
				// Each original Package is placed alone into Packages, mapped into a fresh request
				// root, then removed so the next pass sees only the next one.
				packagesEle.importNode(copyNodeList.item(copyIndex));
				getPitneyBowesRequestXmlFromSterlingXML(env, strCarrier, strTxn, yfcInDoc.getDocument(), outDoc, strAdapterKey);
				packagesEle.removeChild(packagesEle.getChildElement("Package"));
				// With no filter-built request, the first package's whole request becomes the
				// output; later passes append only the first child of their Packages.
				if(XmlUtils.isVoid(outputDoc)){
					YFCDocument yfcOutDoc = YFCDocument.getDocumentFor(outDoc);
					outputDoc = yfcOutDoc.getCopy();
				}else{
					YFCElement outPackagesElement = outputDoc.getDocumentElement().getChildElement("Packages");
					YFCDocument document = YFCDocument.getDocumentFor(outDoc);
					YFCElement element = document.getDocumentElement();
					YFCElement packages = element.getChildElement("Packages");
					outPackagesElement.importNode(packages.getFirstChild());
				}
			}
		}
		return outputDoc;
	}

	/**
	 * Each FilterScac is mapped alone through the mapping rows; the first pass's request becomes
	 * the whole output and later passes add the first child of their FilterSCACs element to it.
	 */
	private YFCDocument setFilterScacsForRateShop(YFSEnvironment env,
			String strCarrier, String strTxn, Document inDoc,
			String strAdapterKey, YFCDocument outputDoc) {
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement yfcInDocElement = yfcInDoc.getDocumentElement();
		YFCDocument copyDoc = yfcInDoc.getCopy();
		YFCElement yfcCopyDocElement = copyDoc.getDocumentElement();
		// the node list is live, so removing its first element shrinks it
		YFCNodeList<YFCElement> nodeList = yfcInDocElement.getElementsByTagName("FilterScac");
		while(nodeList.getLength()!=0){
			YFCElement element = nodeList.item(0);
			element.getParentElement().removeChild(element);
		}
		YFCNodeList<YFCElement> copyNodeList = yfcCopyDocElement.getElementsByTagName("FilterScac");
		for(int copyIndex=0;copyIndex<copyNodeList.getLength();copyIndex++){
			Document outDoc = YFCDocument.createDocument("PierbridgeRateShopRequest").getDocument();
			// The input's FilterScacs container must be a direct child of the root, since each
			// filter is imported into it there.
			YFCElement filterScacsEle = yfcInDocElement.getChildElement("FilterScacs");
			filterScacsEle.importNode(copyNodeList.item(copyIndex));
			getPitneyBowesRequestXmlFromSterlingXML(env, strCarrier, strTxn, yfcInDoc.getDocument(), outDoc, strAdapterKey);
			filterScacsEle.removeChild(filterScacsEle.getChildElement("FilterScac"));
			if(copyIndex == 0){
				outputDoc = YFCDocument.getDocumentFor(outDoc).getCopy();
			}else{
				// The mapped request uses FilterSCACs as its container, while the input uses
				// FilterScacs.
				YFCElement outFilterScacElement = outputDoc.getDocumentElement().getChildElement("FilterSCACs");
				YFCDocument document = YFCDocument.getDocumentFor(outDoc);
				YFCElement element = document.getDocumentElement();
				YFCElement filterScac = element.getChildElement("FilterSCACs");
				outFilterScacElement.importNode(filterScac.getFirstChild());
			}
		}
		return outputDoc;
	}
    /**
     * Appends exception log
     * 
     * @param e
     *            exception to log
     */
	public void appendExceptionLog(Exception e){
		// Logs code and description for platform exceptions and message plus cause for others,
		// with the full exception at verbose level; it never rethrows, so callers decide whether
		// to continue.
		if(e instanceof YFCException){
			YFCException ex = (YFCException)e;
			log.debug(ex.getAttribute("ErrorCode")+" "+ex.getAttribute("ErrorDescription"));
		}else if(e instanceof YFSException){
			YFSException ex = (YFSException)e;
			log.debug(ex.getErrorCode()+" "+ex.getErrorDescription());
		}else{
			log.debug(e.getMessage()+" "+e.getCause());
		}
		if(log.isVerboseEnabled()){
			log.verbose(e);
		}
	}
	
}
