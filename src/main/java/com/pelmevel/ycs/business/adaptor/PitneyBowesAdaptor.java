/*
 * Turns the platform's XML request documents into carrier requests, sends them through the shared
 * helper, and returns the carrier's replies. Void, rate, rate shop, track, reprint and end-of-day
 * each build a request root and post it. addContainerToManifest answers from stored container
 * data, and openManifest and printReturnLabel echo their input. Label printing has two paths: one
 * post per container, or shipment-level integration, where all of a shipment's containers go out
 * in one multi-package request. In that mode the reply, shipment key and container number are kept
 * as transaction objects on the environment, so later calls for the same shipment reuse the stored
 * reply instead of posting again.
 */
package com.pelmevel.ycs.business.adaptor;

import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ydm.ParcelCarrierAdaptorInterface;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorConstants;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorUtil;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PitneyBowesAdaptor implements ParcelCarrierAdaptorInterface {

	/**
	 * Static and shared by all instances, but assigned in the constructor, so it is set once any
	 * instance exists and before any method here logs.
	 */
	private static YFCLogCategory log;
	/**
	 * Per-instance helper that every method uses to create documents, call platform APIs, convert
	 * requests and post to the carrier.
	 */
	private PitneyBowesAdaptorUtil pitneyBowesAdaptorUtil = new PitneyBowesAdaptorUtil();

	/**
	 * Constructor
	 * 
	 * @throws YIFClientCreationException
	 */
	public PitneyBowesAdaptor() throws YIFClientCreationException {
		log = YFCLogCategory.instance(PitneyBowesAdaptor.class);
	}

	/**
	 * This function doesn't make any call to Sterling Carrier interface. It just
	 * constructs the ShipResponse document into the expected format.
	 * 
	 * @param env
	 * @param shipDocument
	 * @return
	 */
	public Document addContainerToManifest(YFSEnvironment env, Document shipDocument) {
		// No carrier call is made. The response is assembled from package attributes the caller
		// already holds, plus a freight charge read back from the stored container record.
		YFCDocument inputDoc = YFCDocument.getDocumentFor(shipDocument);
		YFCElement eleUPSPLD = inputDoc.getDocumentElement();
		YFCElement elePACK = eleUPSPLD.getChildElement(PitneyBowesAdaptorConstants.PACKAGE_LEVEL_DETAIL_ELEMENT);

		Document shipResponseDoc = pitneyBowesAdaptorUtil
				.createDocument(PitneyBowesAdaptorConstants.SHIP_RESPONSE_ELEMENT);
		Element shipResponseEle = shipResponseDoc.getDocumentElement();
		shipResponseEle.setAttribute("BilledWeight", elePACK.getAttribute("PackageActualWeight"));
		shipResponseEle.setAttribute("PierbridgeShipmentID", elePACK.getAttribute("ExternalReference1"));
		shipResponseEle.setAttribute("TrackingNumber", elePACK.getAttribute("PackageTrackingNumber"));
		// NetCharge comes from a container list lookup keyed by tracking number and ShipID, not
		// from a carrier reply, so it reflects whatever charge was stored for that container.
		shipResponseEle.setAttribute("NetCharge", getFreightCharge(env, elePACK.getAttribute("PackageTrackingNumber"),
				elePACK.getAttribute("ShipID")));
		return shipResponseDoc;
	}

	/**
	 * This method gets the shipment freight charge
	 * 
	 * @param env
	 * @param strTrackingNumber
	 * @param strContainerNo
	 * @return
	 * @throws YFCException
	 */
	private String getFreightCharge(YFSEnvironment env, String strTrackingNumber, String strContainerNo)
			throws YFCException {
		// The input filters containers by both tracking number and container number, and the
		// template limits the output to ActualFreightCharge.
		YFCDocument yfcInputTemplate = YFCDocument.getDocumentFor("<Container TrackingNo=\"" + strTrackingNumber
				+ "\" ContainerNo=\"" + strContainerNo + "\" />");

		YFCDocument yfcTemplate = YFCDocument
				.getDocumentFor("<Containers><Container ActualFreightCharge=\"\" /></Containers>");
		Document output = pitneyBowesAdaptorUtil.callApi(env, yfcTemplate.getDocument(),
				yfcInputTemplate.getDocument(), PitneyBowesAdaptorConstants.GET_SHIPMENT_CONTAINER_LIST_API, true);
		YFCDocument yfcOutput = YFCDocument.getDocumentFor(output);
		YFCElement yfcElememt = yfcOutput.getDocumentElement();
		// Only the first matching Container is read; if several containers match, the others are
		// ignored.
		YFCElement yfcContainer = yfcElememt.getChildElement("Container");
		return yfcContainer.getAttribute("ActualFreightCharge");
	}

	/**
	 * Removes the Container from the Manaifest. This method makes a call to the
	 * http interface of PB
	 * 
	 * @param env
	 * @param deletePackageDocument
	 * @return
	 */
	public Document removeContainerFromManifest(YFSEnvironment env, Document deletePackageDocument) {

		log.debug("removeContainerFromManifest Adaptor method - Begin");
		if (log.isVerboseEnabled())
			log.debug("inputDoc:" + XmlUtils.getString(deletePackageDocument));

		boolean isShipmentLevelInteg = false;
		Document returnDoc = null;
		Document voidRequestDoc = pitneyBowesAdaptorUtil.createDocument(PitneyBowesAdaptorConstants.VOID_REQUEST_ELEMENT);

		Element eleDelPackage = deletePackageDocument.getDocumentElement();
		String sCarrier = eleDelPackage.getAttribute("Carrier");
		String strShipmentLevelIntg = eleDelPackage.getAttribute("IsShipmentLevelIntg");
		log.debug("IsShipmentLevelInteg:" + strShipmentLevelIntg);
		try {
			// Shipment-level integration is on only for "Y" in either case, e.g. "y"; an empty or
			// any other value leaves it off.
			if (!XmlUtils.isVoid(strShipmentLevelIntg))
				if (strShipmentLevelIntg.equalsIgnoreCase("Y"))
					isShipmentLevelInteg = true;
			// Must run before TrackingNumber is read below. It overwrites that attribute with the
			// shipment's tracking number, which is the number voided in this mode.
			if (isShipmentLevelInteg)
				setShipmentTrackingNo(env, deletePackageDocument);
			String strTrackingNo = eleDelPackage.getAttribute("TrackingNumber");
			// The tracking number, after any shipment-level replacement, is passed as the
			// identifier alongside the void request root built above.
			returnDoc = pitneyBowesAdaptorUtil.post(env, sCarrier, PitneyBowesAdaptorConstants.VOID_TRANSACTION,
					deletePackageDocument, voidRequestDoc, PitneyBowesAdaptorConstants.ADAPTER_KEY,strTrackingNo);

		} catch (Exception e) {
			log.debug(e.getMessage() + " " + e.getCause());
			if (log.isVerboseEnabled())
				log.verbose(e);
			// Every failure, checked or unchecked, is rethrown as YFCException, so callers handle
			// a single exception type.
			throw new YFCException(e);
		}
		log.debug("removeContainerFromManifest Adaptor method - End");
		if (log.isVerboseEnabled())
			log.debug("OutputDoc:" + XmlUtils.getString(returnDoc));
		return returnDoc;

	}

	/**
	 * Opens the Manifest. Returns the input document unchanged.
	 * 
	 * @param env
	 * @param inDoc
	 * @return
	 */
	public Document openManifest(YFSEnvironment env, Document inDoc) {
		return inDoc;
	}

	/**
	 * Closes the Manifest. This method makes a call to the http interface of PB
	 * 
	 * @param env
	 * @param inXML
	 * @return
	 */

	public Document closeManifest(YFSEnvironment env, Document inXML) {

		YFCDocument yfcDocCloseManifest = YFCDocument.getDocumentFor(inXML);
		YFCElement yfcEleCloseManifest = yfcDocCloseManifest.getDocumentElement();
		String strCarrier = yfcEleCloseManifest.getAttribute("Carrier");
		// ManifestNumber serves only as the identifier for the end-of-day list post; the whole
		// input is also passed as the request source.
		String strIdentifier = yfcEleCloseManifest.getAttribute("ManifestNumber");

		Document docPBEndOfDayListResponse = null;
		try {
			YFCDocument yfcDocPBEndOfDayListRequest = YFCDocument.createDocument("PierbridgeEndOfDayListRequest");
			docPBEndOfDayListResponse = pitneyBowesAdaptorUtil.post(env, strCarrier,
					PitneyBowesAdaptorConstants.END_OF_DAY_LIST, inXML, yfcDocPBEndOfDayListRequest.getDocument(),
					PitneyBowesAdaptorConstants.ADAPTER_KEY, strIdentifier);
		} catch (Exception ex) {
			if (log.isVerboseEnabled())
				log.verbose(ex);
			throw new YFCException(ex);
		}

		YFCDocument docPBEODLResponse = YFCDocument.getDocumentFor(docPBEndOfDayListResponse);
		if (log.isVerboseEnabled()) {
			log.debug("End of day list response:-" + docPBEODLResponse.toString());
		}
		YFCElement outputListEle = docPBEODLResponse.getDocumentElement();
		// Each Manifest in the list reply is closed by its own end-of-day action post, using that
		// manifest's own carrier manifest number, ship date and carrier.
		YFCNodeList<YFCElement> yfcManifestNL = outputListEle.getElementsByTagName("Manifest");
		int iManifestSize = yfcManifestNL.getLength();
		String strcarrierManifestNumber;
		String strDateClosed;
		String strManifestCarrier;
		Document endOfDayAction = null;
		for (int i = 0; i < iManifestSize; i++) {
			strcarrierManifestNumber = yfcManifestNL.item(i).getAttribute("CarrierManifestNumber");
			strDateClosed = yfcManifestNL.item(i).getAttribute("ShipDate");
			strManifestCarrier = yfcManifestNL.item(i).getAttribute("Carrier");
			endOfDayAction = endOfDayActionmethod(env, inXML, strcarrierManifestNumber, strDateClosed, strManifestCarrier);
		}

		// Only the last action's reply is returned and earlier ones are dropped. With no Manifest
		// elements in the list reply the loop never runs and null is returned.
		return endOfDayAction;
	}

	/**
	 * EndOfDay action. This method makes a call to the http interface of PB
	 * 
	 * @param env
	 * @param inXML
	 * @param carrierManifestNumber
	 * @param strDateClosed
	 * @param strCarrier
	 * @return
	 */
	private Document endOfDayActionmethod(YFSEnvironment env, Document inXML, String carrierManifestNumber,
			String strDateClosed, String strCarrier) {

		// Builds the action input from the three values. The carrier manifest number is also
		// reused as the post identifier and the carrier as the post carrier.
		YFCDocument yfcDocEndOfDayAction = YFCDocument.getDocumentFor("<Manifest" + " CarrierManifestNumber="
				+ "\"" + carrierManifestNumber + "\"" + " ShipDate=" + "\"" + strDateClosed + "\"" + " Carrier=" + "\""
				+ strCarrier + "\"" + "/>");

		if (log.isDebugEnabled()) {
			log.debug("Input to end of day actn:-" + yfcDocEndOfDayAction.toString());
		}
		Document docPBEndOfDayActionResponse = null;
		try {
			YFCDocument yfcDocPBEndOfDayActionRequest = YFCDocument.createDocument("PierbridgeEndOfDayActionRequest");
			docPBEndOfDayActionResponse = pitneyBowesAdaptorUtil.post(env, strCarrier,
					PitneyBowesAdaptorConstants.END_OF_DAY_ACTION, yfcDocEndOfDayAction.getDocument(),
					yfcDocPBEndOfDayActionRequest.getDocument(), PitneyBowesAdaptorConstants.ADAPTER_KEY, carrierManifestNumber);
		} catch (Exception e) {
			if (log.isVerboseEnabled())
				log.verbose(e);
			throw new YFCException(e);
		}
		return docPBEndOfDayActionResponse;

	}

	/**
	 * Rates the package. This method makes a call to the http interface of PB
	 * 
	 * @param env
	 * @param inDoc
	 * @return
	 */
	public Document getFreightCharge(YFSEnvironment env, Document inDoc) {
		if (log.isDebugEnabled()) {
			log.debug("Invoking the getFreightCharge method of the carrier adaptor class");
		}
		YFCDocument yfcDocGetFreightChargeIn = YFCDocument.getDocumentFor(inDoc);
		YFCElement yfcEleGetFreightChargeIn = yfcDocGetFreightChargeIn.getDocumentElement();
		String strCarrier = yfcEleGetFreightChargeIn.getAttribute("Carrier");
		YFCElement packageEle = yfcEleGetFreightChargeIn.getChildElement("Package");
		// Forces PackageType to the adaptor's fixed package type before rating, replacing any
		// value the caller set on the Package element.
		packageEle.setAttribute("PackageType", PitneyBowesAdaptorConstants.PACKAGE_TYPE);
		Document docPBRateResponse = null;
		// Rating is not tied to a single shipment or package, so no identifier is sent and null is
		// passed.
		String strIdentifier = null;
		try {
			YFCDocument yfcDocPBRateRequest = YFCDocument.createDocument("PierbridgeRateRequest");
			docPBRateResponse = pitneyBowesAdaptorUtil.post(env, strCarrier,
					PitneyBowesAdaptorConstants.RATE_TRANSACTION, yfcDocGetFreightChargeIn.getDocument(),
					yfcDocPBRateRequest.getDocument(), PitneyBowesAdaptorConstants.ADAPTER_KEY, strIdentifier);
		} catch (Exception e) {
			if (log.isVerboseEnabled())
				log.verbose(e);
			throw new YFCException(e);
		}
		return docPBRateResponse;
	}

	/**
	 * Rate shops the package. This method makes a call to the http interface of
	 * PB
	 * 
	 * @param env
	 * @param inDoc
	 * @return
	 */
	public Document rateShop(YFSEnvironment env, Document inDoc) {
		if (log.isDebugEnabled()) {
			log.debug("Invoking the rateShop method of the carrier adaptor class");
		}
		// Rate shop compares services rather than targeting one carrier, so an empty carrier
		// string and a null identifier are passed, and the input is posted as given.
		String strCarrier = "";
		String strIdentifier = null;
		Document docPBRateResponse = null;
		try {
			YFCDocument yfcDocPBRateShopRequest = YFCDocument.createDocument("PierbridgeRateShopRequest");
			docPBRateResponse = pitneyBowesAdaptorUtil.post(env, strCarrier,
					PitneyBowesAdaptorConstants.RATE_SHOP_TRANSACTION, inDoc,
					yfcDocPBRateShopRequest.getDocument(), PitneyBowesAdaptorConstants.ADAPTER_KEY, strIdentifier);
		} catch (Exception e) {
			if (log.isVerboseEnabled())
				log.verbose(e);
			throw new YFCException(e);
		}
		return docPBRateResponse;
	}

	/**
	 * Nothing to clean up.
	 */
	public void cleanup() {

	}

	/**
	 * Print Carrier Label. This function makes a call to the method
	 * addContainerToManifestForPrint() to get the output documnet XML containing
	 * the label data.
	 * 
	 * @param env
	 * @param printAndShipDocument
	 * @return
	 */
	public Document printCarrierLabel(YFSEnvironment env, Document printAndShipDocument) {
		log.debug("PrintCarrierLabel adaptor method - Begin");
		Document outAddContainerManifest = null;

		// A void document, or one without the package detail element, skips all work and null is
		// returned.
		if (!XmlUtils.isVoid(printAndShipDocument)) {
			YFCDocument yfcShipDoc = YFCDocument.getDocumentFor(printAndShipDocument);
			YFCElement yfcshipEle = yfcShipDoc.getDocumentElement();
			YFCElement yfcPackEle = yfcshipEle.getChildElement(PitneyBowesAdaptorConstants.PACKAGE_LEVEL_DETAIL_ELEMENT);
			String strCarrier = yfcshipEle.getAttribute("Carrier");
			String strContainerNo;
			String strShipmentLevelInteg;
			String strShipmentKey;
			if (!XmlUtils.isVoid(yfcPackEle)) {
				try {
					strContainerNo = yfcPackEle.getAttribute("ShipID");
					strShipmentLevelInteg = yfcPackEle.getAttribute("IsShipmentLevelIntg");
					strShipmentKey = yfcPackEle.getAttribute("ShipmentKey");
					// IsShipmentLevelIntg picks the path. "N" posts this container alone; "Y" uses
					// the shared multi-package reply; any other value, including lower case,
					// returns null. These checks are case-sensitive, unlike the one in
					// removeContainerFromManifest.
					if (strShipmentLevelInteg.equals("N")) {
						// Passing false means this reply is never stored as ShipCarton; it is
						// returned directly.
						outAddContainerManifest = addContainerToManifestForPrint(env, printAndShipDocument, strCarrier,
								false, strShipmentKey);
					} else if (strShipmentLevelInteg.equals("Y")) {
						// Values stored on env by setTxnObject during an earlier call are read
						// back here, so a reply posted for the first container of a shipment can
						// serve its later containers.
						Document storedResponseDoc = (Document) env.getTxnObject("MultiPackResponse");
						String storedShipmentKey = (String) env.getTxnObject("ShipmentKey");
						// A fresh multi-package post happens when no key is stored, the stored key
						// belongs to another shipment, or no reply is stored. For example, stored
						// key S1 with current key S2 posts again and replaces the cache.
						if ((XmlUtils.isVoid(storedShipmentKey)) || (!storedShipmentKey.equals(strShipmentKey))
								|| (XmlUtils.isVoid(storedResponseDoc))) {
							Document requestDoc = makeMultiPackShipRequestDoc(env, yfcShipDoc, strCarrier);
							// Request and reply file names share one prefix built from the ship
							// transaction and shipment key, so both dumps of a single post can be
							// paired.
							String strFileNamePrefix = pitneyBowesAdaptorUtil
									.getFileName(PitneyBowesAdaptorConstants.SHIP_TRANSACTION, strShipmentKey);
							String strRequestFileName = strFileNamePrefix
									+ PitneyBowesAdaptorConstants.SUFFIX_REQUEST;
							String strReplyFileName = strFileNamePrefix + PitneyBowesAdaptorConstants.SUFFIX_REPLY;

							String filePath = pitneyBowesAdaptorUtil.getProperty(env,"ycs.xmlDump.directory");
							log.debug("filePath:" + filePath);

							// Dumps happen only when the ycs.xmlDump.directory property is set.
							// The request is written before posting, so it exists even if the post
							// throws.
							if (!XmlUtils.isVoid(filePath)) {
								log.debug("Dumping Request XML into file");
								pitneyBowesAdaptorUtil.dumpXMLtoFile(filePath, strRequestFileName, requestDoc);
							}
							// Unlike the other operations, this sends the already converted
							// combined request with httpPost rather than post.
							Document responseDoc = pitneyBowesAdaptorUtil.httpPost(requestDoc, env);
							if (!XmlUtils.isVoid(filePath)) {
								log.debug("Dumping response XML into file");
								pitneyBowesAdaptorUtil.dumpXMLtoFile(filePath, strReplyFileName, responseDoc);
							}
							// All three objects are set before the follow-up API call. ContainerNo
							// is what the ShipCarton matching in this class compares against, so
							// it must reflect the container that triggered the post.
							env.setTxnObject("MultiPackResponse", responseDoc);
							env.setTxnObject("ShipmentKey", strShipmentKey);
							env.setTxnObject("ContainerNo", strContainerNo);
							// The result is read from the ShipCarton transaction object, not taken
							// from responseDoc directly.
							outAddContainerManifest = initiateRecursiveCallforGetTrackingNo(env, strShipmentKey);
						} else {
							// A reply is already cached for this shipment, so only this
							// container's packages are extracted from it and no post is made.
							outAddContainerManifest = returnShipCartonForRespectiveContainerForPrint(env, yfcShipDoc,
									storedResponseDoc, strCarrier);
						}
					}
				} catch (YFCException e) {
					log.debug(e.getMessage() + " " + e.getCause());
					if (log.isVerboseEnabled())
						log.verbose(e);
					throw new YFCException(e);
				}
			}
		}
		log.debug("PrintCarrierLabel adaptor method - End");
		return outAddContainerManifest;
	}

	/**
	 * This function builds the the multi pack container request doc for
	 * shipping label. The first container's request forms the document and the
	 * packages of the other containers are added to its Packages element.
	 * 
	 * @param env
	 * @param yfcShipDoc
	 * @param strCarrier
	 * @return
	 * @throws YFCException
	 */
	private Document makeMultiPackShipRequestDoc(YFSEnvironment env, YFCDocument yfcShipDoc, String strCarrier)
			throws YFCException {
		YFCDocument multiPackDoc = null;

		YFCElement yfcShipElement = yfcShipDoc.getDocumentElement();
		YFCElement yfcPackEle = yfcShipElement.getChildElement(PitneyBowesAdaptorConstants.PACKAGE_LEVEL_DETAIL_ELEMENT);
		String strShipmentKey = yfcPackEle.getAttribute("ShipmentKey");

		// Containers are processed in list order. The first one's full converted request becomes
		// the base document, and each later one contributes packages to it.
		Document shipmentContainerListDoc = getShipmentContainerListDoc(env, strShipmentKey);
		NodeList list = shipmentContainerListDoc.getElementsByTagName("Container");
		for (int i = 0; i < list.getLength(); i++) {
			Element containerEle = (Element) list.item(i);
			String strShipmentContainerKey = containerEle.getAttribute("ShipmentContainerKey");
			Document shipmentContainerDoc = getShipContainerDetailsDoc(env, strShipmentContainerKey);

			multiPackDoc = SetPackagesToMultiPack(env, multiPackDoc, shipmentContainerDoc, yfcShipDoc, strCarrier);
		}
		return multiPackDoc.getDocument();
	}

	/**
	 * This sets the values of packages to Multipack
	 * 
	 * @param env
	 * @param multiPackDoc
	 * @param shipmentContainerDoc
	 * @param yfcShipDoc
	 * @param sCarrier
	 * @return
	 * @throws YFCException
	 */
	private YFCDocument SetPackagesToMultiPack(YFSEnvironment env, YFCDocument multiPackDoc,
			Document shipmentContainerDoc, YFCDocument yfcShipDoc, String sCarrier) throws YFCException {
		// A void container detail document leaves multiPackDoc unchanged, so that container adds
		// nothing.
		if (!XmlUtils.isVoid(shipmentContainerDoc)) {
			// Each container gets its own copy of the ship document, filled with that container's
			// dimensions, weight, number and first item, and then converted into a carrier ship
			// request.
			YFCDocument docUPSPLD = setValueForUPSPLD(shipmentContainerDoc, yfcShipDoc);
			Document carrierInDoc = pitneyBowesAdaptorUtil
					.createDocument(PitneyBowesAdaptorConstants.SHIP_REQUEST_ELEMENT);
			pitneyBowesAdaptorUtil.getPitneyBowesRequestXmlFromSterlingXML(env, sCarrier, PitneyBowesAdaptorConstants.SHIP_TRANSACTION,
					docUPSPLD.getDocument(), carrierInDoc, PitneyBowesAdaptorConstants.ADAPTER_KEY);
			// The first container's whole converted request becomes the base. Each later container
			// adds only its first Package to the base's Packages element, so three containers
			// yield one request with three packages.
			if (XmlUtils.isVoid(multiPackDoc)) {
				multiPackDoc = YFCDocument.getDocumentFor(carrierInDoc);
			} else {
				YFCElement yfcMultiPackElement = multiPackDoc.getDocumentElement();
				YFCElement yfcPackagesEle = yfcMultiPackElement.getChildElement("Packages");
				YFCElement yfcCarrierInDoc = YFCDocument.getDocumentFor(carrierInDoc).getDocumentElement();
				YFCNodeList<YFCElement> yfcPackageList = yfcCarrierInDoc.getElementsByTagName("Package");
				if (yfcPackageList.getLength() != 0) {
					yfcPackagesEle.importNode(yfcPackageList.item(0));
				}
			}
		}

		return multiPackDoc;
	}

	/**
	 * This function copies the ShipContainerDetails values into a copy of the
	 * ship document. This provides the values for UPSPLD schema required by the
	 * sterling PB adaptor.
	 * 
	 * @param shipmentContainerDoc
	 * @param yfcShipDoc
	 * @return
	 * @throws YFCException
	 */
	private YFCDocument setValueForUPSPLD(Document shipmentContainerDoc, YFCDocument yfcShipDoc) throws YFCException {

		String strLength;
		String strWidth;
		String strHeight;
		String strWeight;
		String strQuantity = "";
		String strItemID = "";
		String strContainerNo;

		// Works on a copy so the caller's ship document is not changed between containers in the
		// multi-package loop.
		YFCDocument yfcDocument = yfcShipDoc.getCopy();
		YFCElement yfcShipEle = yfcDocument.getDocumentElement();

		YFCDocument yfcShipmentContainerDoc = YFCDocument.getDocumentFor(shipmentContainerDoc);
		YFCElement yfcShipmentContainerEle = yfcShipmentContainerDoc.getDocumentElement();

		YFCNodeList<YFCElement> list = yfcShipmentContainerEle.getElementsByTagName("ContainerDetail");
		strWeight = yfcShipmentContainerEle.getAttribute("ActualWeight");
		strHeight = yfcShipmentContainerEle.getAttribute("ContainerHeight");
		strLength = yfcShipmentContainerEle.getAttribute("ContainerLength");
		strWidth = yfcShipmentContainerEle.getAttribute("ContainerWidth");
		strContainerNo = yfcShipmentContainerEle.getAttribute("ContainerNo");

		// Only the first ContainerDetail supplies quantity and item ID. With no details, both are
		// written as empty strings.
		if (list.getLength() != 0) {
			YFCElement element = list.item(0);
			strQuantity = element.getAttribute("Quantity");
			strItemID = element.getAttribute("ItemID");
		}

		YFCElement eleAccessorialRecord = yfcShipEle.getChildElement("AccessorialRecord");
		// Dimensions go on AccessorialRecord, while weight and container number go on the package
		// detail element below and quantity and item on CommodityRecord.
		eleAccessorialRecord.setAttribute("PackageLength", strLength);
		eleAccessorialRecord.setAttribute("PackageWidth", strWidth);
		eleAccessorialRecord.setAttribute("PackageHeight", strHeight);

		YFCElement elePack = yfcShipEle.getChildElement(PitneyBowesAdaptorConstants.PACKAGE_LEVEL_DETAIL_ELEMENT);
		elePack.setAttribute("PackageActualWeight", strWeight);
		elePack.setAttribute("ShipID", strContainerNo);

		YFCElement eleCommodityRecord = yfcShipEle.getChildElement("CommodityRecord");
		eleCommodityRecord.setAttribute("LineQuantity", strQuantity);
		eleCommodityRecord.setAttribute("PartNumber", strItemID);
		return yfcShipEle.getOwnerDocument();

	}

	/**
	 * This function invokes the API getShipmentContainerDetails with the
	 * ShipmentContainerKey for the input shipmentContainerKey.
	 * 
	 * @param env
	 * @param strShipmentContainerKey
	 * @return
	 * @throws YFCException
	 */
	private Document getShipContainerDetailsDoc(YFSEnvironment env, String strShipmentContainerKey)
			throws YFCException {
		String strInput = "<Container ShipmentContainerKey=\"" + strShipmentContainerKey + "\" />";
		// The template limits the output to the container attributes and first-detail fields that
		// setValueForUPSPLD reads.
		String strTemplate = "<Container ActualWeight=\"\" ContainerHeight=\"\" ContainerLength=\"\" ContainerNo=\"\" ContainerWidth=\"\" ><ContainerDetails><ContainerDetail Quantity=\"\" ItemID=\"\" /></ContainerDetails></Container>";
		YFCDocument yfcInputDoc = YFCDocument.getDocumentFor(strInput);
		YFCDocument yfcTemplateDoc = YFCDocument.getDocumentFor(strTemplate);
		return pitneyBowesAdaptorUtil.callApi(env, yfcTemplateDoc.getDocument(), yfcInputDoc.getDocument(),
				PitneyBowesAdaptorConstants.GET_SHIPMENT_CONTAINER_DETAILS_API, true);
	}

	/**
	 * This function invokes the API getShipmentContainerList with the ShipmentKey
	 * for the input strShipmentKey.
	 * 
	 * @param env
	 * @param strShipmentKey
	 * @return
	 * @throws YFCException
	 */
	private Document getShipmentContainerListDoc(YFSEnvironment env, String strShipmentKey) throws YFCException {
		// The caller reads only ShipmentContainerKey from each Container; ContainerNo is requested
		// in addition.
		String strTemplate = "<Containers><Container ShipmentContainerKey=\"\" ContainerNo=\"\" /></Containers>";
		YFCDocument yfcInputDoc = YFCDocument
				.getDocumentFor("<Container ShipmentKey=\"" + strShipmentKey + "\" />");
		YFCDocument yfcTemplateDoc = YFCDocument.getDocumentFor(strTemplate);
		return pitneyBowesAdaptorUtil.callApi(env, yfcTemplateDoc.getDocument(), yfcInputDoc.getDocument(),
				PitneyBowesAdaptorConstants.GET_SHIPMENT_CONTAINER_LIST_API, true);
	}

	/**
	 * Reprint Label. This function makes a call to the http interface of PB
	 * 
	 * @param env
	 * @param rePrintDocument
	 * @return
	 * @throws YFCException
	 */
	public Document reprintCarrierLabel(YFSEnvironment env, Document rePrintDocument) throws YFCException {
		log.debug("reprintCarrierLabel Adaptor method - Begin");
		if (log.isVerboseEnabled())
			log.verbose("InputDoc:" + XmlUtils.getString(rePrintDocument));
		String strCarrier;
		String strTrackingNo;
		Element eleReprintPackage;
		Document outputDoc;

		Document returnDoc = null;
		// A void input returns null without posting.
		if (!XmlUtils.isVoid(rePrintDocument)) {
			eleReprintPackage = rePrintDocument.getDocumentElement();
			strCarrier = eleReprintPackage.getAttribute("Carrier");
			strTrackingNo = eleReprintPackage.getAttribute("TrackingNumber");
			log.debug("Carrier:" + strCarrier);
			outputDoc = pitneyBowesAdaptorUtil.createDocument(PitneyBowesAdaptorConstants.PRINT_REQUEST_ELEMENT);
			try {				
				// The tracking number identifies the label to reprint; the print request root is
				// the target document for conversion.
				returnDoc = pitneyBowesAdaptorUtil.post(env, strCarrier,
						PitneyBowesAdaptorConstants.PRINT_TRANSACTION, rePrintDocument, outputDoc,
						PitneyBowesAdaptorConstants.ADAPTER_KEY, strTrackingNo);
			} catch (Exception e) {
				log.debug(e.getMessage() + " " + e.getCause());
				if (log.isVerboseEnabled())
					log.verbose(e);
				throw new YFCException(e);

			}
		}
		log.debug("reprintCarrierLabel Adaptor method - End");
		if (log.isVerboseEnabled())
			log.verbose("Output document:" + XmlUtils.getString(returnDoc));
		return returnDoc;
	}

	/**
	 * This method is not supported for PIntey bowes adaptor class. This method
	 * basically returns the input xml.
	 * 
	 * @param env
	 * @param inDoc
	 * @return
	 */
	public Document printReturnLabel(YFSEnvironment env, Document inDoc) {
		// No label is produced; the caller gets back exactly the document it passed in.
		return inDoc;
	}

	/**
	 * Set the shipment tracking number as the TrackingNumber in the
	 * removePackageDocument.
	 * 
	 * @param env
	 * @param delPackage
	 * @throws YFSException
	 * @throws RemoteException
	 */
	private void setShipmentTrackingNo(YFSEnvironment env, Document delPackage) throws YFSException, RemoteException {
		log.debug("setShipmentTrackingNo method - Begin");
		if (log.isVerboseEnabled())
			log.verbose(XmlUtils.getString(delPackage));

		YFCDocument ipTemp;
		YFCDocument opTemp;
		String inputTemplateForGetShipmentContainer;
		String templateForGetShipmentContainer;
		Document outputDoc = null;

		Element eleDeletePackage = delPackage.getDocumentElement();
		String strTrackingNo = eleDeletePackage.getAttribute("TrackingNumber");

		// Without a tracking number the document is left unchanged.
		if (!XmlUtils.isVoid(strTrackingNo)) {
			inputTemplateForGetShipmentContainer = "<Container TrackingNo=\"" + strTrackingNo + "\" />";
			templateForGetShipmentContainer = "<Containers><Container ShipmentKey=\"\" /></Containers>";

			ipTemp = YFCDocument.getDocumentFor(inputTemplateForGetShipmentContainer);
			opTemp = YFCDocument.getDocumentFor(templateForGetShipmentContainer);
			// Looks up the container by its tracking number to learn the ShipmentKey of its
			// shipment.
			outputDoc = pitneyBowesAdaptorUtil.callApi(env, opTemp.getDocument(), ipTemp.getDocument(),
					PitneyBowesAdaptorConstants.GET_SHIPMENT_CONTAINER_LIST_API, true);

			// Replaces the container-level number with the shipment's. getShipmentTrackingNo
			// returns null when any lookup step finds nothing.
			eleDeletePackage.setAttribute("TrackingNumber", getShipmentTrackingNo(env, outputDoc));
			log.debug("Shipment level trackingNo is updated in removeContainerManifest inputdoc");
			if (log.isVerboseEnabled())
				log.verbose("Modified removeContainerManifest doc:" + XmlUtils.getString(delPackage));
		}
		log.debug("setShipmentTrackingNo method - End");
	}

	/**
	 * Obtain the shipment TrackingNo for the container.
	 * 
	 * @param env
	 * @param containerDoc
	 * @return
	 * @throws YFSException
	 * @throws RemoteException
	 */
	private String getShipmentTrackingNo(YFSEnvironment env, Document containerDoc)
			throws YFSException, RemoteException {
		log.debug("getShipmentTrackingNo method - Begin");

		if (log.isVerboseEnabled())
			log.verbose("Inputdoc:" + XmlUtils.getString(containerDoc));

		String inputTemplateForGetShipment;
		String templateForGetShipment;
		YFCDocument ipTemp;
		YFCDocument opTemp;
		NodeList list;
		NodeList shipmentList;
		Element eleContainer;
		Element eleShipment;
		Element eleShipmentList;
		Document outputDoc = null;
		String trackingNo = null;

		if (!XmlUtils.isVoid(containerDoc)) {
			list = containerDoc.getElementsByTagName("Container");
			// Only the first container's ShipmentKey is used for the shipment lookup.
			if (list.getLength() != 0) {
				eleContainer = (Element) list.item(0);
				inputTemplateForGetShipment = "<Shipment ShipmentKey=\"" + eleContainer.getAttribute("ShipmentKey")
						+ "\" />";
				templateForGetShipment = "<Shipments><Shipment TrackingNo=\"\" /></Shipments>";
				ipTemp = YFCDocument.getDocumentFor(inputTemplateForGetShipment);
				opTemp = YFCDocument.getDocumentFor(templateForGetShipment);
				log.debug("getShipmentList API called");
				outputDoc = pitneyBowesAdaptorUtil.callApi(env, opTemp.getDocument(), ipTemp.getDocument(),
						PitneyBowesAdaptorConstants.GET_SHIPMENT_LIST_API, true);
				if (!XmlUtils.isVoid(outputDoc)) {
					eleShipmentList = outputDoc.getDocumentElement();
					shipmentList = eleShipmentList.getElementsByTagName("Shipment");
					// Takes the first Shipment's TrackingNo. trackingNo stays null if the
					// container list is void or empty, or if no shipment comes back.
					if (shipmentList.getLength() != 0) {
						eleShipment = (Element) shipmentList.item(0);
						trackingNo = eleShipment.getAttribute("TrackingNo");
					}
				}
			}
		}
		log.debug("TrackingNo:" + trackingNo);
		log.debug("getShipmentTrackingNo method - End");
		return trackingNo;
	}

	/**
	 * Track the packages. This function makes a call to the http interface of PB
	 * 
	 * @param env
	 * @param trackingNoDoc
	 * @return
	 * @throws YFCException
	 */
	public Document trackPackages(YFSEnvironment env, Document trackingNoDoc) throws YFCException {
		log.debug("Track packages method - Begin");
		if (log.isVerboseEnabled())
			log.verbose("Track package input Doc:" + XmlUtils.getString(trackingNoDoc));

		Element eleTrackingNo;
		Document outputDoc;
		Document trackResponseDoc = null;

		// Validate the inputDocument
		if (isValidTrackDocument(trackingNoDoc)) {
			outputDoc = pitneyBowesAdaptorUtil.createDocument(PitneyBowesAdaptorConstants.TRACK_REQUEST_ELEMENT);
			eleTrackingNo = trackingNoDoc.getDocumentElement();

			if (!XmlUtils.isVoid(eleTrackingNo)) {
				if (!XmlUtils.isVoid(eleTrackingNo.getAttribute(PitneyBowesAdaptorConstants.ATTR_TRACKING_NUMBER))) {
					try {
						// No carrier is sent for tracking, so null is passed, and the tracking
						// number serves as the identifier.
						trackResponseDoc = pitneyBowesAdaptorUtil.post(env, null,
								PitneyBowesAdaptorConstants.TRACK_TRANSACTION, trackingNoDoc, outputDoc,
								PitneyBowesAdaptorConstants.ADAPTER_KEY,
								eleTrackingNo.getAttribute(PitneyBowesAdaptorConstants.ATTR_TRACKING_NUMBER));
					} catch (Exception e) {
						log.debug(e.getMessage() + " " + e.getCause());
						if (log.isVerboseEnabled())
							log.verbose(e);
						throw new YFCException(e);

					}
				}
			}
			// This logs the request root outputDoc, not the carrier response held in
			// trackResponseDoc.
			if (log.isVerboseEnabled())
				log.verbose("Output Doc:" + XmlUtils.getString(outputDoc));
			log.debug("Track packages method - End");
		} else
			throw new YFCException("PB020");
		return trackResponseDoc;
	}

	/**
	 * validates the input trackDocument
	 * 
	 * @param trackDoc
	 * @return
	 * @throws YFCException
	 */
	private boolean isValidTrackDocument(Document trackDoc) throws YFCException {
		Element eleTrack;
		boolean valid = false;
		if (!XmlUtils.isVoid(trackDoc)) {
			eleTrack = trackDoc.getDocumentElement();
			// Valid only when the root element name equals the track element constant and the
			// tracking number attribute is non-void; a void document is invalid.
			if (eleTrack.getNodeName().equals(PitneyBowesAdaptorConstants.TRACK_ELEMENT)) {
				if (!XmlUtils.isVoid(eleTrack.getAttribute(PitneyBowesAdaptorConstants.ATTR_TRACKING_NUMBER)))
					valid = true;
			}
		}
		return valid;
	}

	/**
	 * 
	 * This function calls the GET_TRACKING_AND_PRINT_API for the shipment. The
	 * response prepared for the current container is expected in the env as
	 * ShipCarton txn object, which is returned as the output doc. Errors from the
	 * API call are only logged.
	 * 
	 * @param env
	 * @param strShipmentKey
	 * @return
	 * @throws YFCException
	 */
	private Document initiateRecursiveCallforGetTrackingNo(YFSEnvironment env, String strShipmentKey)
			throws YFCException {
		log.debug("initiateRecursiveCallforGetTrackingNo - Begin");
		if (log.isVerboseEnabled())
			log.verbose("ShipmentKey" + strShipmentKey);

		Document inputDocumentForPBAPI = YFCDocument
				.getDocumentFor("<Container ShipmentKey=\"" + strShipmentKey + "\" />").getDocument();
		try {
			log.debug("getTrackingNoAndPrintLabel - Recursive call - Begin");
			// A null template is passed and the API output is ignored. This method reads its
			// result only from the ShipCarton transaction object.
			pitneyBowesAdaptorUtil.callApi(env, null, inputDocumentForPBAPI,
					PitneyBowesAdaptorConstants.GET_TRACKING_AND_PRINT_API, true);
			log.debug("getTrackingNoAndPrintLabel - Recursive call - End");
		} catch (YFCException e) {
			log.debug("Exception thrown in initiateRecursiveCallforGetTrackingNo method:" + e.getMessage() + " "
					+ e.getCause());
			if (log.isVerboseEnabled())
				log.verbose(e);
		}
		Document outDoc = (Document) env.getTxnObject("ShipCarton");
		log.debug("Returned last container info as response");
		if (log.isVerboseEnabled())
			log.verbose("OutDoc:" + XmlUtils.getString(outDoc));
		log.debug("initiateRecursiveCallforGetTrackingNo - End");
		return outDoc;
	}

	/**
	 * This function posts the ship request for the container and returns the
	 * carrier response. For shipment level integration the response is stored in
	 * the env as ShipCarton txn object when the ShipID matches the stored
	 * container number.
	 * 
	 * @param env
	 * @param inputDoc
	 * @param strCarrier
	 * @param isShipmentLevelInteg
	 * @param strShipmentKey
	 * @return
	 * @throws YFCException
	 */
	private Document addContainerToManifestForPrint(YFSEnvironment env, Document inputDoc, String strCarrier,
			boolean isShipmentLevelInteg, String strShipmentKey) throws YFCException {
		log.debug("addContainerToManifestForPrint method - Begin");

		if (log.isVerboseEnabled()) {
			log.verbose("inputDoc:" + inputDoc);
			log.verbose("Carrier:" + strCarrier);
			log.verbose("isShipmentLevelInteg:" + isShipmentLevelInteg);
		}

		Document shipRequestDoc = pitneyBowesAdaptorUtil
				.createDocument(PitneyBowesAdaptorConstants.SHIP_REQUEST_ELEMENT);

		// The shipment key, not a tracking number, is the identifier for the ship post.
		Document outDoc = pitneyBowesAdaptorUtil.post(env, strCarrier, PitneyBowesAdaptorConstants.SHIP_TRANSACTION,
				inputDoc, shipRequestDoc, PitneyBowesAdaptorConstants.ADAPTER_KEY, strShipmentKey);

		// In shipment-level mode the reply is stored as ShipCarton only for the container whose
		// ShipID equals the stored ContainerNo. printCarrierLabel's only call passes false.
		if (isShipmentLevelInteg) {
			Element cartonEle = inputDoc.getDocumentElement();
			String containerNo = ((Element) cartonEle
					.getElementsByTagName(PitneyBowesAdaptorConstants.PACKAGE_LEVEL_DETAIL_ELEMENT).item(0))
							.getAttribute("ShipID");
			if (containerNo.equals(env.getTxnObject("ContainerNo"))) {
				env.setTxnObject("ShipCarton", outDoc);
			}
		}

		log.debug("Returned from addContainerToManifestForPrint");
		if (log.isVerboseEnabled()) {
			log.verbose("Output of addContainerToManifestForPrint method:" + XmlUtils.getString(outDoc));
		}
		log.debug("addContainerToManifestForPrint method - End");
		return outDoc;

	}

	/**
	 * Based on the request and response doc, this function prepares the sterling
	 * processable response doc for ship container service.
	 * 
	 * @param env
	 * @param yfcInputDoc
	 * @param response
	 * @param carrier
	 * @return
	 * @throws YFCException
	 */
	private Document returnShipCartonForRespectiveContainerForPrint(YFSEnvironment env, YFCDocument yfcInputDoc,
			Document response, String carrier) throws YFCException {

		Document outputDoc;
		Document sterligDoc = pitneyBowesAdaptorUtil
				.createDocument(PitneyBowesAdaptorConstants.SHIP_RESPONSE_ELEMENT);

		YFCElement yfcPackEle = yfcInputDoc.getDocumentElement()
				.getChildElement(PitneyBowesAdaptorConstants.PACKAGE_LEVEL_DETAIL_ELEMENT);

		String strContainerNo = yfcPackEle.getAttribute("ShipID");
		YFCDocument responseDoc = YFCDocument.getDocumentFor(response);
		// The copy is emptied of packages and then refilled with only this container's packages,
		// while the original keeps every package as the source for matching.
		YFCDocument convertableResponse = responseDoc.getCopy();
		YFCElement convertableResponseEle = convertableResponse.getDocumentElement();
		convertableResponseEle = deletePackageEle(convertableResponseEle);
		YFCElement responseElement = responseDoc.getDocumentElement();
		
		convertableResponseEle = setRespectiveResponse(convertableResponseEle, strContainerNo, responseElement);
		outputDoc = pitneyBowesAdaptorUtil.mergeOutput(convertableResponse.getOwnerDocument().getDocument());
		// There are three outcomes. "Y" in either case converts the reply and returns it; exactly
		// "N" throws PB018; any other string, such as a message or "n", is thrown as
		// ErrorDescription with the default error code.
		String strValidResponse = pitneyBowesAdaptorUtil.isValidStatus(outputDoc);
		if (strValidResponse.equalsIgnoreCase("Y")) {
			pitneyBowesAdaptorUtil.getOutputXMLForTransaction((YFSContext) env, carrier,
					PitneyBowesAdaptorConstants.SHIP_TRANSACTION, PitneyBowesAdaptorConstants.REPLY_SUB_TRANSACTION,
					outputDoc, sterligDoc, PitneyBowesAdaptorConstants.ADAPTER_KEY);

			// ShipCarton is set only for the container whose number matches the one stored when
			// the multi-package reply was posted; other containers still receive their converted
			// document as the return value.
			String storedContainerNo = (String) env.getTxnObject("ContainerNo");

			if (strContainerNo.equals(storedContainerNo)) {
				env.setTxnObject("ShipCarton", sterligDoc);
			}
		} else if (!(strValidResponse.equals("N"))) {

			YFCException ex = new YFCException();
			ex.setAttribute("ErrorCode", PitneyBowesAdaptorConstants.DEFAULT_ERROR_CODE);
			ex.setAttribute("ErrorDescription", strValidResponse);
			throw ex;
		} else {
			throw new YFCException("PB018");
		}

		return sterligDoc;	}

	/**
	 * This function deletes the Package node's under the
	 * convertableResponseElement.
	 * 
	 * @param convertableResponseEle
	 * @return
	 * @throws YFCException
	 */
	private YFCElement deletePackageEle(YFCElement convertableResponseEle) throws YFCException {
		YFCNodeList<YFCElement> list = convertableResponseEle.getElementsByTagName("Package");
		// Removal calls removeChild on Packages, so every Package found must be a direct child of
		// that element.
		YFCElement elePackages = convertableResponseEle.getChildElement("Packages");

		// always removes the first entry until the list is empty
		while (list.getLength() != 0) {
			elePackages.removeChild(list.item(0));
		}
		return convertableResponseEle;
	}

	/**
	 * Adds to the Packages element the response packages whose
	 * ShipperReference matches the container number.
	 * 
	 * @param convertableResponseEle
	 * @param strContainerNo
	 * @param responseElement
	 * @return
	 */
	private YFCElement setRespectiveResponse(YFCElement convertableResponseEle, String strContainerNo,
			YFCElement responseElement) {

		YFCNodeList<YFCElement> list = responseElement.getElementsByTagName("Package");
		YFCElement yfcPackagesEle = convertableResponseEle.getChildElement("Packages");

		for (int i = 0; i < list.getLength(); i++) {
			YFCElement element = list.item(i);
			// Matching compares the ShipperReference child's node value with ShipID. For example,
			// ShipID C2 keeps only packages whose ShipperReference reads C2, and if none match,
			// Packages stays empty.
			YFCElement shipperRef = element.getChildElement("ShipperReference");
			if (strContainerNo.equals(shipperRef.getNodeValue()))
				yfcPackagesEle.importNode(element);
		}
		return convertableResponseEle;
	}
}
