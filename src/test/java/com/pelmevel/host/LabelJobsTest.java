/*
 * Sends the adaptor through label printing, reprint, void, tracking and manifest close against the
 * Pierbridge server that JobTest starts once for the class. Most tests chain jobs: a label is
 * printed first, and its tracking number then drives the reprint, void, track or close calls, so
 * they rely on the server keeping that package between calls. Good answers are parsed back into
 * elements. Refusals are compared as the runner's plain "ErrorCode: ...\nErrorDescription: ..."
 * text, and so is "no output" for a job that returns nothing.
 */
package com.pelmevel.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Labels, reprint, void, track and end of day through the Pierbridge stand-in. */
class LabelJobsTest extends JobTest {

	private static final String ADAPTOR = "com.pelmevel.ycs.business.adaptor.PitneyBowesAdaptor";

	/**
	 * The printed answer is parsed, so an error answer, which is plain text, would fail here
	 * instead of being returned; the cases that expect an error call run directly.
	 */
	private YFCElement adaptor(String method, String input) throws Exception {
		return parse(run(ADAPTOR, method, input));
	}

	/**
	 * Prints the example container's label and keeps only the tracking number that the reprint,
	 * void, track and close tests work from.
	 */
	private String printLabel() throws Exception {
		return adaptor("printCarrierLabel", example("printLabel.xml")).getAttribute("TrackingNumber");
	}

	@Test
	void printCarrierLabelShipsTheContainerAndDumpsItsLabel() throws Exception {
		YFCElement carton = adaptor("printCarrierLabel", example("printLabel.xml"));
		String tracking = carton.getAttribute("TrackingNumber");
		assertEquals("ShipCarton", carton.getNodeName());
		assertEquals("18.95", carton.getAttribute("NetCharge"));
		assertEquals("12.3", carton.getAttribute("BilledWeight"));
		assertNotEquals("", carton.getAttribute("PierbridgeShipmentID"));
		assertEquals("http://localhost:" + pierbridge.getPort() + "/labels/" + tracking + ".jpg", carton.getAttribute("PierbridgeLabelURL"));
		// Apart from the Ship_ dumps, the label is written as its own file named after the
		// tracking number; ImageIO.read gives null when no reader can decode a file, so a non-null
		// image shows a readable picture was saved.
		assertEquals(2, dumped("Ship_"));
		assertNotNull(ImageIO.read(dumpDir.resolve(tracking + ".jpg").toFile()));
	}

	/**
	 * Both containers of the shipment go into one request, and the answer describes only the
	 * container named by ShipID: C2 carries 20.0 and C3 carries 10.0.
	 */
	@Test
	void shipmentLevelLabelShipsEveryContainerInOneRequestAndAnswersTheRequestedOne() throws Exception {
		YFCElement first = adaptor("printCarrierLabel", example("printShipmentLabel.xml"));
		assertEquals("20.0", first.getAttribute("BilledWeight"));
		assertEquals(2, dumped("Ship_"));
		Path request;
		try (var files = Files.list(dumpDir)) {
			// Only one print has run, so the first file ending in _Request.txt is that print's
			// request.
			request = files.filter(f -> f.toString().endsWith("_Request.txt")).findFirst().get();
		}
		// The order of the ShipperReference elements (C2, then C3) follows the order in which the
		// request lists the packages.
		YFCNodeList<YFCElement> packages = parse(Files.readString(request)).getElementsByTagName("ShipperReference");
		assertEquals(2, packages.getLength());
		assertEquals("C2", packages.item(0).getNodeValue());
		assertEquals("C3", packages.item(1).getNodeValue());

		// A new runner reads the records file again and opens a new unnamed in-memory database, so
		// the second print for C3 does not see what the first print changed.
		runner = runnerFor(exampleRecords());
		YFCElement second = adaptor("printCarrierLabel", example("printShipmentLabel.xml").replace("ShipID=\"C2\"", "ShipID=\"C3\""));
		assertEquals("10.0", second.getAttribute("BilledWeight"));
		assertNotEquals(first.getAttribute("TrackingNumber"), second.getAttribute("TrackingNumber"));
	}

	@Test
	void reprintAndVoidAnswerForShippedPackagesOnly() throws Exception {
		String tracking = printLabel();
		YFCElement print = adaptor("reprintCarrierLabel", "<Package Carrier=\"UPSN\" TrackingNumber=\"" + tracking + "\"/>");
		assertEquals("Print", print.getNodeName());
		assertEquals(tracking, print.getAttribute("TrackingNumber"));
		assertEquals("http://localhost:" + pierbridge.getPort() + "/labels/" + tracking + ".jpg", print.getAttribute("PierbridgeLabelURL"));

		String voidInput = "<DeletePackage Carrier=\"UPSN\" TrackingNumber=\"" + tracking + "\" IsShipmentLevelIntg=\"N\"/>";
		YFCElement deleted = adaptor("removeContainerFromManifest", voidInput);
		assertEquals("DeletePackage", deleted.getNodeName());
		assertEquals(tracking, deleted.getAttribute("TrackingNumber"));
		// A second void of the same package is refused with PB100, and so is a reprint of an
		// unknown tracking number.
		assertEquals("ErrorCode: PB100\nErrorDescription: Package " + tracking + " is voided", run(ADAPTOR, "removeContainerFromManifest", voidInput));
		assertEquals("ErrorCode: PB100\nErrorDescription: Tracking number PB9999999999 is not known",
				run(ADAPTOR, "reprintCarrierLabel", "<Package Carrier=\"UPSN\" TrackingNumber=\"PB9999999999\"/>"));
	}

	@Test
	void shipmentLevelVoidVoidsTheShipmentsTrackingNumber() throws Exception {
		String tracking = adaptor("printCarrierLabel", example("printLabel.xml").replace("ShipID=\"C1\"", "ShipID=\"C3\"")).getAttribute("TrackingNumber");
		// Stamps the new tracking number on shipment SHP2 as TrackingNo, because the
		// shipment-level void in voidShipment.xml gets its tracking number from the shipment
		// record.
		runner.invoke(null, "changeShipment", YFCDocument.getDocumentFor("<Shipment ShipmentKey=\"SHP2\" TrackingNo=\"" + tracking + "\"/>").getDocument());
		YFCElement deleted = adaptor("removeContainerFromManifest", example("voidShipment.xml"));
		assertEquals(tracking, deleted.getAttribute("TrackingNumber"));
	}

	@Test
	void trackingAnswersATrackStatusPerHistoryEntry() throws Exception {
		String tracking = printLabel();
		String track = "<Track TrackingNumber=\"" + tracking + "\"/>";
		YFCNodeList<YFCElement> statuses = adaptor("trackPackages", track).getElementsByTagName("TrackStatus");
		assertEquals(1, statuses.getLength());
		assertEquals("SHIPPED", statuses.item(0).getAttribute("StatusCode"));
		assertEquals(tracking, statuses.item(0).getAttribute("TrackingNumber"));

		// Each void adds an entry to the package's history, so the same track request now answers
		// SHIPPED and then VOIDED.
		run(ADAPTOR, "removeContainerFromManifest", "<DeletePackage Carrier=\"UPSN\" TrackingNumber=\"" + tracking + "\" IsShipmentLevelIntg=\"N\"/>");
		// Calls TrackPackage directly, not through the adaptor, to show that both paths give the
		// same history.
		statuses = parse(run("com.pelmevel.pitney.api.TrackPackage", "trackPackages", track)).getElementsByTagName("TrackStatus");
		assertEquals(2, statuses.getLength());
		assertEquals("SHIPPED", statuses.item(0).getAttribute("StatusCode"));
		assertEquals("VOIDED", statuses.item(1).getAttribute("StatusCode"));
		assertEquals("Shipment voided", statuses.item(1).getAttribute("StatusDescription"));

		// A root tag other than Track and a blank tracking number are both refused with PB020 by
		// both entry points.
		for (String invalid : new String[] { "<Package TrackingNumber=\"" + tracking + "\"/>", "<Track TrackingNumber=\" \"/>" }) {
			assertEquals("ErrorCode: PB020\nErrorDescription: null", run(ADAPTOR, "trackPackages", invalid));
			assertEquals("ErrorCode: PB020\nErrorDescription: null", run("com.pelmevel.pitney.api.TrackPackage", "trackPackages", invalid));
		}
	}

	@Test
	void closeManifestClosesEveryOpenManifest() throws Exception {
		String tracking = printLabel();
		YFCElement closed = adaptor("closeManifest", example("closeManifest.xml"));
		assertEquals("Manifest", closed.getNodeName());
		assertNotEquals("", closed.getAttribute("CarrierManifestNumber"));
		// After the first close no manifest is open, so a second close returns null, which the
		// runner prints as "no output".
		assertEquals("no output", run(ADAPTOR, "closeManifest", example("closeManifest.xml")));
		YFCNodeList<YFCElement> statuses = adaptor("trackPackages", "<Track TrackingNumber=\"" + tracking + "\"/>").getElementsByTagName("TrackStatus");
		// Closing the manifest appends MANIFESTED as the second history entry, after SHIPPED.
		assertEquals("MANIFESTED", statuses.item(1).getAttribute("StatusCode"));
	}
}
