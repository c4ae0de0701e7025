/*
 * Checks the jobs that the class comment says answer from the platform's records: two conditions,
 * adding a container to the manifest, rate-shop input checks, an unknown shipment number and the
 * shipper account lookup. Each case starts from an example input, changes one attribute by string
 * replacement, and compares the runner's printed answer. Condition results print as "true" or
 * "false", and refusals print as "ErrorCode: ...\nErrorDescription: null".
 */
package com.pelmevel.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The jobs that answer from the platform's records alone. */
class PlatformJobsTest extends JobTest {

	@Test
	void scacIntegrationIsRequiredOnlyForY() throws Exception {
		String condition = "com.pelmevel.pitney.condition.IsScacIntegrationRequired";
		assertEquals("true", run(condition, "evaluateCondition", example("condition.xml")));
		assertEquals("false", run(condition, "evaluateCondition", example("condition.xml").replace("ScacIntegrationRequired=\"Y\"", "ScacIntegrationRequired=\"N\"")));
	}

	@Test
	void labelIsForPrintOnlyWhenTheSellerPrefersPrintForTheScac() throws Exception {
		String condition = "com.pelmevel.pitney.condition.IsForPrint";
		assertEquals("true", run(condition, "evaluateCondition", example("condition.xml")));
		// The same input with the SCAC changed from UPSN to FDXG or USPS is not for print.
		assertEquals("false", run(condition, "evaluateCondition", example("condition.xml").replace("UPSN", "FDXG")));
		assertEquals("false", run(condition, "evaluateCondition", example("condition.xml").replace("UPSN", "USPS")));
	}

	@Test
	void addContainerToManifestAnswersTheShipCartonWithTheContainersCharge() throws Exception {
		YFCElement carton = parse(run("com.pelmevel.ycs.business.adaptor.PitneyBowesAdaptor", "addContainerToManifest", example("addContainerToManifest.xml")));
		assertEquals("ShipCarton", carton.getNodeName());
		// The tracking number, shipment ID and charge are fixed values taken from the records, not
		// produced by a new shipment; here NetCharge is 17.85, while printing a label in
		// LabelJobsTest gives 18.95.
		assertEquals("PB0000000001", carton.getAttribute("TrackingNumber"));
		assertEquals("12.3", carton.getAttribute("BilledWeight"));
		assertEquals("S000001", carton.getAttribute("PierbridgeShipmentID"));
		assertEquals("17.85", carton.getAttribute("NetCharge"));
	}

	@Test
	void rateShopRefusesEachInvalidInputWithItsCode() throws Exception {
		String valid = example("rateShop.xml");
		// Each case breaks one field of the valid input. LinkedHashMap keeps the listed order, so
		// the codes are checked from PB001 onward.
		Map<String, String> cases = new LinkedHashMap<String, String>();
		cases.put("PB001", valid.replace("RateGroup=\"1\"", "RateGroup=\"\""));
		cases.put("PB002", valid.replace("RateGroup=\"1\"", "RateGroup=\"A\""));
		cases.put("PB015", valid.replace("RateGroup=\"1\"", "RateGroup=\"9\""));
		cases.put("PB003", valid.replace("ToCity=\"Chicago\"", ""));
		cases.put("PB004", valid.replace("ToState=\"IL\"", "ToState=\"\""));
		cases.put("PB005", valid.replace("ToCountry=\"US\"", ""));
		cases.put("PB006", valid.replace("ToZip=\"60601\"", "ToZip=\"\""));
		cases.put("PB007", valid.replace("Weight=\"12.345\"", ""));
		cases.put("PB008", valid.replace("Weight=\"12.345\"", "Weight=\"heavy\""));
		cases.put("PB009", valid.replace("FilterMode=\"3\"", "FilterMode=\"7\""));
		// A missing FilterScacs element gives PB011, an empty one gives PB012, and a FilterScac
		// without a Scac attribute gives PB010.
		cases.put("PB011", valid.replaceAll("(?s)<FilterScacs>.*</FilterScacs>", ""));
		cases.put("PB012", valid.replaceAll("(?s)<FilterScacs>.*</FilterScacs>", "<FilterScacs/>"));
		cases.put("PB010", valid.replace("<FilterScac Scac=\"UPSN\"/>", "<FilterScac/>"));
		// The error code is passed as the assertion message, so a failure names the case that
		// broke.
		for (Map.Entry<String, String> refused : cases.entrySet())
			assertEquals("ErrorCode: " + refused.getKey() + "\nErrorDescription: null",
					run("com.pelmevel.pitney.api.RateShop", "rateShop", refused.getValue()), refused.getKey());
	}

	@Test
	void rateShopForAnUnknownShipmentNoGivesNoOutput() throws Exception {
		// No shipment matches, the job returns null, and the runner prints "no output" in place of
		// an answer or an error.
		assertEquals("no output", run("com.pelmevel.pitney.api.CallRateShop", "fetchShipmentDetailsForRateshop", "<Shipment ShipmentNo=\"999999\"/>"));
	}

	@Test
	void shipperAccountComesFromTheShipNodeOfTheContainersShipment() throws Exception {
		String util = "com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorUtil";
		// For SHP2 with carrier FDXG and a blank tracking number, the lookup gives the FedEx
		// account of the same DC1 node where the UPS account was found.
		assertEquals("UPS-DC1-4471", run(util, "getShipperAccountNumber", example("shipperAccount.xml")));
		assertEquals("FDX-DC1-9022", run(util, "getShipperAccountNumber", "<ShipperAccount strTrackingNumber=\" \" strShipmentKey=\"SHP2\" strCarrier=\"FDXG\"/>"));
	}
}
