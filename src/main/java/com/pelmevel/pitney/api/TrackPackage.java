/*
 * Validates a track request and posts it through PitneyBowesAdaptorUtil as a track transaction,
 * returning the carrier's response document. trackPackages first runs isValidTrackDocument and
 * throws PB020 when the root is not the track element or lacks a tracking number. It then passes
 * that tracking number to post together with the adapter key. Any exception from post is logged
 * and rethrown wrapped in a YFCException.
 */
package com.pelmevel.pitney.api;

import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.ycs.business.adaptor.PitneyBowesAdaptor;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorConstants;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorUtil;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TrackPackage {
	
	private static YFCLogCategory log ;
	private PitneyBowesAdaptorUtil pitneyBowesAdaptorUtil = new PitneyBowesAdaptorUtil();
	public TrackPackage() throws YIFClientCreationException {
		// The static logger is assigned here rather than when the class loads, so it is set only
		// once an instance has been constructed.
		log = YFCLogCategory.instance(PitneyBowesAdaptor.class);
	}
	
	/**
	 * Posts a track request for the tracking number in the input document.
	 * 
	 * @param env
	 * @param trackingNoDoc
	 * @return the track response, or null if no request was posted
	 * @throws YFCException
	 */
	public Document trackPackages(YFSEnvironment env,Document trackingNoDoc) throws YFCException{
		log.debug("Track packages method - Begin");
		if (log.isVerboseEnabled()){
			log.verbose("Track package input Doc:"+ XmlUtils.getString(trackingNoDoc));
		}
		Document outputDoc ;	
		Document trackResponseDoc =null  ;
		if(isValidTrackDocument(trackingNoDoc)){
			// outputDoc is the empty track request element handed to post. Afterwards it is only
			// logged, and the method returns post's result instead.
			outputDoc = pitneyBowesAdaptorUtil.createDocument(PitneyBowesAdaptorConstants.TRACK_REQUEST_ELEMENT);
			Element eleTrackingNo = trackingNoDoc.getDocumentElement();
			// Validation has already required a non-empty tracking number, so this guard normally
			// holds; if it did not, the method would return null without posting.
			if(!XmlUtils.isVoid(eleTrackingNo)
					&& !XmlUtils.isVoid(eleTrackingNo.getAttribute(PitneyBowesAdaptorConstants.ATTR_TRACKING_NUMBER))){
				try {
					trackResponseDoc = pitneyBowesAdaptorUtil.post(env, null, PitneyBowesAdaptorConstants.TRACK_TRANSACTION, trackingNoDoc,
							outputDoc,PitneyBowesAdaptorConstants.ADAPTER_KEY ,(eleTrackingNo.getAttribute(PitneyBowesAdaptorConstants.ATTR_TRACKING_NUMBER)));
				} catch (Exception e) {
					// Any failure from post, checked or unchecked, is logged with its message and
					// cause, and at verbose level with the full exception.
					log.debug(e.getMessage()+" "+e.getCause());
					if (log.isVerboseEnabled()){
						log.verbose(e);
					}
					throw  new YFCException(e);
				} 
			}
			if(log.isVerboseEnabled()){
				log.verbose("Output Doc:"+XmlUtils.getString(outputDoc));
			}
			log.debug("Track packages method - End");			
			return trackResponseDoc;
		}else{
			throw new YFCException("PB020") ;
		}
	}

	/***
	 * Checks that the document is a track element with a tracking number.
	 * 
	 * @param trackDoc
	 * @return true if the document can be tracked
	 * @throws YFCException
	 */
	private boolean isValidTrackDocument(Document trackDoc)
			throws YFCException {
		// A void document stays false, as does a root with another element name or an empty
		// tracking number attribute.
		boolean valid = false ;
		Element eleTrack ;
		if(!XmlUtils.isVoid(trackDoc)){
			eleTrack = trackDoc.getDocumentElement() ;
			if(eleTrack.getNodeName().equals(PitneyBowesAdaptorConstants.TRACK_ELEMENT) &&
					!XmlUtils.isVoid(eleTrack.getAttribute(PitneyBowesAdaptorConstants.ATTR_TRACKING_NUMBER))){
				valid = true;
			}			
		}
		return valid ;
	}


}
