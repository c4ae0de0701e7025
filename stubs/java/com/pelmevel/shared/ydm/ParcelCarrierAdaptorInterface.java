package com.pelmevel.shared.ydm;

import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Stand-in for the platform's parcel carrier adaptor interface, through which it calls a carrier adaptor.
 */
public interface ParcelCarrierAdaptorInterface {

	Document addContainerToManifest(YFSEnvironment env, Document shipDocument);

	Document removeContainerFromManifest(YFSEnvironment env, Document deletePackageDocument);

	Document openManifest(YFSEnvironment env, Document inDoc);

	Document closeManifest(YFSEnvironment env, Document inDoc);

	Document getFreightCharge(YFSEnvironment env, Document inDoc);

	Document rateShop(YFSEnvironment env, Document inDoc);

	void cleanup();

	Document printCarrierLabel(YFSEnvironment env, Document printAndShipDocument);

	Document reprintCarrierLabel(YFSEnvironment env, Document rePrintDocument);

	Document printReturnLabel(YFSEnvironment env, Document inDoc);

	Document trackPackages(YFSEnvironment env, Document trackingNoDoc);
}
