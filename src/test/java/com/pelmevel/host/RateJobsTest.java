/*
 * Runs freight charge and rate shop jobs against the Pierbridge server and checks their effect in
 * three ways: the printed answer, the shipment record read back through the runner's
 * getShipmentDetails, and the request files dumped into the temporary folder. Utility methods are
 * also called directly, without the runner: the status check, the choice of the cheapest rate, and
 * the general code lookup on a closed database connection. The cases that expect errors replace
 * the runner with one built from altered records, and check the PB codes printed for each failure.
 */
package com.pelmevel.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.pitney.api.CallRateShop;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycs.YCSException;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorDBUtil;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorUtil;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/** Freight charge and rate shop through the Pierbridge stand-in. */
class RateJobsTest extends JobTest {

	private static final String SHIPMENT_1 = "<Shipment ShipmentKey=\"SHP1\"/>";
	private static final String SHIPMENT_2 = "<Shipment ShipmentKey=\"SHP2\"/>";

	@Test
	void getFreightChargeStampsTheRateOfTheShipmentsWeight() throws Exception {
		run("com.pelmevel.pitney.api.CallGetFreightCharge", "getFreightCharge", example("shipment1.xml"));
		YFCElement shipment = record("getShipmentDetails", SHIPMENT_1);
		// UPS GROUND: 8.00 + 0.75 x 12.3 lb, and 10% surcharge
		assertEquals("17.23", shipment.getAttribute("ActualFreightCharge"));
		// 8.00 + 0.75 x 12.3 = 17.225, shown as 17.23, and 10% of 17.225 = 1.7225, shown as 1.72.
		// The charge goes on the shipment and the surcharge on its first ShipmentCharge.
		assertEquals("1.72", shipment.getChildElement("ShipmentCharges").getChildElement("ShipmentCharge").getAttribute("EstimatedCharge"));

		run("com.pelmevel.pitney.api.CallGetFreightCharge", "getFreightCharge", example("shipment2.xml"));
		// The Rate_ dump count covers both freight charge runs, yet shipment 2 ends with no
		// ActualFreightCharge.
		assertEquals(2, dumped("Rate_"));
		assertEquals("", record("getShipmentDetails", SHIPMENT_2).getAttribute("ActualFreightCharge"));
	}

	@Test
	void rateShopAnswersARatePerServiceOfTheFilteredCarriers() throws Exception {
		// Removing the FDXG filter leaves UPSN, which answers one Rate per service, GROUND and
		// then 2DAY.
		String onlyUps = example("rateShop.xml").replace("<FilterScac Scac=\"FDXG\"/>", "");
		YFCNodeList<YFCElement> rates = parse(run("com.pelmevel.pitney.api.RateShop", "rateShop", onlyUps)).getElementsByTagName("Rate");
		assertEquals(2, rates.getLength());
		// The weight 12.345 is sent as 12.3, as the 2.25 to 2.3 case below shows, so GROUND
		// matches the freight charge test: 17.23 with a surcharge of 1.72. For 2DAY, 10% of 32.22
		// gives 3.22.
		assertEquals("<Rate Carrier=\"UPSN\" FreightCharge=\"17.23\" Service=\"GROUND\" StatusCode=\"1\" TotalSurchargeAmount=\"1.72\"/>", rates.item(0).toString());
		assertEquals("<Rate Carrier=\"UPSN\" FreightCharge=\"32.22\" Service=\"2DAY\" StatusCode=\"1\" TotalSurchargeAmount=\"3.22\"/>", rates.item(1).toString());
	}

	@Test
	void fetchAndStampCheapestCarrierStampsTheLowestTotalChargeOnlyWithoutACarrier() throws Exception {
		run("com.pelmevel.pitney.api.CallRateShop", "fetchAndStampCheapestCarrier", example("shipment2.xml").replace("ACME", "OTHER"));
		assertEquals("", record("getShipmentDetails", SHIPMENT_2).getAttribute("ActualFreightCharge"));

		run("com.pelmevel.pitney.api.CallRateShop", "fetchAndStampCheapestCarrier", example("shipment2.xml"));
		YFCElement shipment = record("getShipmentDetails", SHIPMENT_2);
		// UPS GROUND 30.50 + 3.05 beats FedEx GROUND 31.50 + 2.52
		assertEquals("UPSN_GROUND", shipment.getChildElement("ScacAndService").getAttribute("ScacAndService"));
		// The totals are 30.50 + 3.05 = 33.55 against 31.50 + 2.52 = 34.02. The winner's freight
		// charge is stamped as ActualFreightCharge and its surcharge as EstimatedCharge.
		assertEquals("30.50", shipment.getAttribute("ActualFreightCharge"));
		assertEquals("3.05", shipment.getChildElement("ShipmentCharges").getChildElement("ShipmentCharge").getAttribute("EstimatedCharge"));

		run("com.pelmevel.pitney.api.CallRateShop", "fetchAndStampCheapestCarrier", example("shipment1.xml"));
		// After the same call for shipment 1, no ScacAndService child is found, so nothing was
		// stamped on it.
		assertNull(record("getShipmentDetails", SHIPMENT_1).getChildElement("ScacAndService"));
	}

	@Test
	void rateShopByShipmentNoRatesTheShipmentsWeightWithEveryCarrier() throws Exception {
		YFCElement rates = parse(run("com.pelmevel.pitney.api.CallRateShop", "fetchShipmentDetailsForRateshop", example("shipmentNo.xml")));
		// With no filter, every carrier answers each of its services, four rates in all. The third
		// rate is FedEx GROUND at 17.34.
		assertEquals(4, rates.getElementsByTagName("Rate").getLength());
		assertEquals("FDXG", rates.getElementsByTagName("Rate").item(2).getAttribute("Carrier"));
		assertEquals("17.34", rates.getElementsByTagName("Rate").item(2).getAttribute("FreightCharge"));
	}

	@Test
	void requestIsConvertedByThePldRowsAndDumpedWithItsReply() throws Exception {
		// Changes the weight to 2.25 and drops ShipDate and Length, to see how the PLD rows fill
		// in or leave out fields.
		String input = example("rateShop.xml").replace("Weight=\"12.345\"", "Weight=\"2.25\"").replace(" ShipDate=\"20261210\"", "").replace(" Length=\"12\"", "");
		run("com.pelmevel.pitney.api.RateShop", "rateShop", input);
		// The RateShop_ dumps come in pairs, a request and its reply, so halving the count gives
		// one exchange.
		assertEquals(1, dumped("RateShop_") / 2);
		Path requestFile;
		try (var files = Files.list(dumpDir)) {
			requestFile = files.filter(f -> f.toString().endsWith("_Request.txt")).findFirst().get();
		}
		YFCElement request = parse(Files.readString(requestFile));
		// 2.25 is sent with one decimal as 2.3, so the half step rounds up.
		assertEquals("2.3", request.getChildElement("Packages").getChildElement("Package").getChildElement("Weight").getNodeValue());
		// The SCACs are converted to the carrier's own names: UPSN becomes UPS and FDXG becomes
		// FedEx.
		assertEquals("UPS", request.getChildElement("FilterSCACs").getFirstChildElement().getNodeValue());
		assertEquals("FedEx", request.getChildElement("FilterSCACs").getElementsByTagName("Carrier").item(1).getNodeValue());
		// A missing ShipDate is sent as a single space, and DimensionUnit is sent as IN although
		// the input has none, while a missing Length is left out of the request altogether.
		assertEquals(" ", request.getChildElement("ShipDate").getNodeValue());
		assertEquals("IN", request.getChildElement("Packages").getChildElement("Package").getChildElement("DimensionUnit").getNodeValue());
		assertNull(request.getChildElement("Packages").getChildElement("Package").getChildElement("Length"));
	}

	@Test
	void postFailsWithoutAServerUrlWhenTheServerIsDownAndOnAnErrorStatus() throws Exception {
		String rate = "com.pelmevel.pitney.api.CallGetFreightCharge";
		// An error status from the server is reported as PB100 with the server's own message.
		assertEquals("ErrorCode: PB100\nErrorDescription: Service OVERNIGHT is not offered by carrier UPS",
				run(rate, "getFreightCharge", example("shipment1.xml").replace("\"GROUND\"", "\"OVERNIGHT\"")));

		// Records without the server URL property lead to PB019 before any request is made.
		runner = runnerFor(exampleRecords().replaceAll("<GetProperty PropertyName=\"ycs.pitneyBowes.server.url\"[^>]*>", ""));
		assertEquals("ErrorCode: PB019\nErrorDescription: null", run(rate, "getFreightCharge", example("shipment1.xml")));

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			// Port 0 takes a free port, and closing the socket at the end of the try block leaves
			// nothing listening there, so the request to it fails with PB016.
			closedPort = socket.getLocalPort();
		}
		runner = runnerFor(exampleRecords().replace("localhost:" + pierbridge.getPort() + "/pierbridge", "localhost:" + closedPort + "/pierbridge"));
		assertEquals("ErrorCode: PB016\nErrorDescription: null", run(rate, "getFreightCharge", example("shipment1.xml")));
	}

	@Test
	void statusIsValidOnlyForOneStatusWithCodeOne() throws Exception {
		PitneyBowesAdaptorUtil util = new PitneyBowesAdaptorUtil();
		String ok = "<Status><Code>1</Code></Status>";
		// The answer is Y only when the document holds exactly one Status with Code 1; two such
		// Status elements give N. Code 0 gives the Description when there is one, and N when there
		// is not.
		assertEquals("Y", util.isValidStatus(doc("<R>" + ok + "</R>")));
		assertEquals("N", util.isValidStatus(doc("<R><A>" + ok + "</A><B>" + ok + "</B></R>")));
		assertEquals("Weight missing", util.isValidStatus(doc("<R><Status><Code>0</Code><Description>Weight missing</Description></Status></R>")));
		assertEquals("N", util.isValidStatus(doc("<R><Status><Code>0</Code></Status></R>")));
	}

	@Test
	void cheapestRateIsTheValidOneWithTheLowestTotalCharge() throws Exception {
		String rates = "<Rates><Rate Carrier=\"UPSN\" Service=\"GROUND\" FreightCharge=\"10\" TotalSurchargeAmount=\"3.5\" StatusCode=\"1\"/>"
				+ "<Rate Carrier=\"FDXG\" Service=\"2DAY\" FreightCharge=\"20\" TotalSurchargeAmount=\"2.5\" StatusCode=\"1\"/>"
				+ "<Rate Carrier=\"FDXG\" Service=\"GROUND\" FreightCharge=\"5\" TotalSurchargeAmount=\"0.5\" StatusCode=\"0\"/></Rates>";
		// The totals are 13.5 for UPSN GROUND, 22.5 for FDXG 2DAY and 5.5 for FDXG GROUND. The
		// last is skipped because its StatusCode is 0, so UPSN GROUND is chosen.
		YFCElement cheapest = YFCDocument.getDocumentFor(new CallRateShop().findCheapestCarrier(null, doc(rates))).getDocumentElement();
		assertEquals("UPSN", cheapest.getAttribute("Carrier"));
		assertEquals("GROUND", cheapest.getAttribute("Service"));
		assertEquals("10", cheapest.getAttribute("FreightCharge"));
		// startsWith accepts 3.5 written with more digits, such as 3.50.
		assertTrue(cheapest.getAttribute("TotalSurchargeAmount").startsWith("3.5"));
	}

	@Test
	void generalCodeLookupFailsOnADatabaseError() throws Exception {
		// A connection to an unnamed H2 in-memory database is closed before use, so the lookup's
		// query fails, and that failure must come out as a YCSException.
		Connection closed = DriverManager.getConnection("jdbc:h2:mem:");
		closed.close();
		assertThrows(YCSException.class, () -> new PitneyBowesAdaptorDBUtil().getGeneralCodeValue(new YFSContext(closed), "UPSN", "UPS", "Rate/Carrier/ID", "PitneyBowesAdaptor"));
	}

	/**
	 * Gives the W3C Document that isValidStatus and findCheapestCarrier take.
	 */
	private static org.w3c.dom.Document doc(String xml) {
		return YFCDocument.getDocumentFor(xml).getDocument();
	}
}
