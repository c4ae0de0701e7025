package com.pelmevel.pierbridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the Pierbridge (Pitney Bowes shipping) server: a small HTTP server on loopback that
 * answers the XML requests by their root element, keeping its packages and manifests in memory.
 * Charges come from the package weight through a small tariff per carrier id and service. A GET of
 * a label path (/labels/TRACKING.jpg, as path or query) returns a blank placeholder image.
 *
 * Usage: PierbridgeServer [PORT (default 8089)]
 */
public class PierbridgeServer {

	/** Base charge and charge per weight unit, per carrier id and service. */
	private static final Map<String, Map<String, double[]>> TARIFF = new LinkedHashMap<String, Map<String, double[]>>();
	/** Fuel surcharge rate per carrier id. */
	private static final Map<String, Double> SURCHARGE = Map.of("UPS", 0.10, "FedEx", 0.08);

	static {
		TARIFF.put("UPS", new LinkedHashMap<String, double[]>());
		TARIFF.get("UPS").put("GROUND", new double[] { 8.00, 0.75 });
		TARIFF.get("UPS").put("2DAY", new double[] { 15.00, 1.40 });
		TARIFF.put("FedEx", new LinkedHashMap<String, double[]>());
		TARIFF.get("FedEx").put("GROUND", new double[] { 7.50, 0.80 });
		TARIFF.get("FedEx").put("2DAY", new double[] { 14.00, 1.50 });
	}

	private static class ShippedPackage {
		String trackingNumber, reference, shipmentId, manifest;
		BigDecimal weight, freight, surcharges;
		boolean voided;
		final List<String[]> history = new ArrayList<String[]>();
	}

	private final HttpServer server;
	private final Map<String, ShippedPackage> packages = new LinkedHashMap<String, ShippedPackage>();
	/** Manifest number to its carrier and ship date, for the open manifests. */
	private final Map<String, String[]> openManifests = new LinkedHashMap<String, String[]>();
	private int nextTrackingNumber = 1;
	private int nextShipmentId = 1;
	private int nextManifest = 1;

	public PierbridgeServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		PierbridgeServer pierbridge = new PierbridgeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		pierbridge.start();
		System.out.println("Pierbridge stand-in listening on http://localhost:" + pierbridge.getPort() + "/");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				String query = exchange.getRequestURI().getQuery();
				String path = query != null ? query : exchange.getRequestURI().getPath();
				String tracking = path.replaceFirst(".*/labels/", "").replaceFirst("\\.jpg$", "");
				if (!path.contains("/labels/") || !packages.containsKey(tracking)) {
					send(exchange, 404, "text/plain", "No such label".getBytes(StandardCharsets.UTF_8));
					return;
				}
				BufferedImage image = new BufferedImage(400, 600, BufferedImage.TYPE_INT_RGB);
				image.getGraphics().fillRect(0, 0, 400, 600);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", out);
				send(exchange, 200, "image/jpeg", out.toByteArray());
				return;
			}
			Element request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
			send(exchange, 200, "text/xml", serialize(answer(request, host)).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Document answer(Element request, String host) throws Exception {
		String name = request.getNodeName();
		Document reply = newDocument(name.replace("Request", "Response"));
		Element root = reply.getDocumentElement();
		switch (name) {
		case "PierbridgeRateRequest":
			rate(root, text(request, "Carrier"), text(request, "ServiceType"), weights(request));
			break;
		case "PierbridgeRateShopRequest": {
			List<String> weights = weights(request);
			List<String> carriers = texts(child(request, "FilterSCACs"));
			for (String carrier : carriers.isEmpty() ? new ArrayList<String>(TARIFF.keySet()) : carriers)
				for (String service : TARIFF.containsKey(carrier) ? TARIFF.get(carrier).keySet() : List.of(""))
					rate(root, carrier, service, weights);
			break;
		}
		case "PierbridgeShipRequest":
			ship(request, root, host);
			break;
		case "PierbridgePrintRequest":
		case "PierbridgeVoidRequest":
		case "PierbridgeTrackRequest": {
			ShippedPackage shipped = packages.get(text(request, "TrackingNumber"));
			if (shipped == null)
				status(root, "0", "Tracking number " + text(request, "TrackingNumber") + " is not known");
			else if (shipped.voided && !name.equals("PierbridgeTrackRequest"))
				status(root, "0", "Package " + shipped.trackingNumber + " is voided");
			else if (name.equals("PierbridgePrintRequest"))
				packageReply(add(root, "Packages", null), shipped, host, "Label reprinted");
			else if (name.equals("PierbridgeVoidRequest")) {
				shipped.voided = true;
				shipped.history.add(new String[] { LocalDate.now().toString(), "VOIDED", "Shipment voided" });
				Element pack = add(add(root, "Packages", null), "Package", null);
				add(pack, "TrackingNumber", shipped.trackingNumber);
				status(pack, "1", "Voided");
			} else {
				status(root, "1", "Success");
				add(root, "TrackingNumber", shipped.trackingNumber);
				Element history = add(root, "History", null);
				for (String[] event : shipped.history) {
					Element trackStatus = add(history, "TrackStatus", null);
					add(trackStatus, "Date", event[0]);
					add(trackStatus, "Code", event[1]);
					add(trackStatus, "Description", event[2]);
				}
			}
			break;
		}
		case "PierbridgeEndOfDayListRequest": {
			status(root, "1", "Success");
			Element manifests = add(root, "Manifests", null);
			String carrier = text(request, "Carrier");
			for (Map.Entry<String, String[]> manifest : openManifests.entrySet()) {
				if (carrier != null && !carrier.equals(manifest.getValue()[0]))
					continue;
				Element entry = add(manifests, "Manifest", null);
				add(entry, "CarrierManifestNumber", manifest.getKey());
				add(entry, "ShipDate", manifest.getValue()[1]);
				add(entry, "Carrier", manifest.getValue()[0]);
			}
			break;
		}
		case "PierbridgeEndOfDayActionRequest": {
			String number = text(request, "ManifestNumber");
			String[] manifest = openManifests.remove(number);
			if (manifest == null) {
				status(root, "0", "Manifest " + number + " is not open");
				break;
			}
			int count = 0;
			for (ShippedPackage shipped : packages.values())
				if (number.equals(shipped.manifest) && !shipped.voided) {
					shipped.history.add(new String[] { LocalDate.now().toString(), "MANIFESTED", "Manifest " + number + " closed" });
					count++;
				}
			status(root, "1", "Manifest closed");
			Element closed = add(root, "Manifest", null);
			add(closed, "ManifestNumber", number);
			add(closed, "ShipDate", manifest[1]);
			add(closed, "Carrier", manifest[0]);
			add(closed, "PackageCount", String.valueOf(count));
			break;
		}
		default:
			status(root, "0", "Unknown request " + name);
		}
		return reply;
	}

	/** Ships every package of the request, or none when one of them can't be rated. */
	private void ship(Element request, Element root, String host) {
		String carrier = text(request, "Carrier");
		String service = text(request, "ServiceType");
		String shipDate = text(request, "ShipDate") != null ? text(request, "ShipDate") : LocalDate.now().toString();
		String error = rateError(carrier, service, weights(request));
		if (error != null) {
			status(root, "0", error);
			return;
		}
		List<Element> requested = children(child(request, "Packages"), "Package");
		String manifest = null;
		for (Map.Entry<String, String[]> open : openManifests.entrySet())
			if (open.getValue()[0].equals(carrier) && open.getValue()[1].equals(shipDate))
				manifest = open.getKey();
		if (manifest == null) {
			manifest = String.format("M%06d", nextManifest++);
			openManifests.put(manifest, new String[] { carrier, shipDate });
		}
		String shipmentId = String.format("S%06d", nextShipmentId++);
		Element replyPackages = add(root, "Packages", null);
		for (Element pack : requested) {
			ShippedPackage shipped = new ShippedPackage();
			shipped.trackingNumber = String.format("PB%010d", nextTrackingNumber++);
			shipped.reference = text(pack, "ShipperReference");
			shipped.shipmentId = shipmentId;
			shipped.manifest = manifest;
			shipped.weight = new BigDecimal(text(pack, "Weight"));
			shipped.freight = freight(carrier, service, shipped.weight);
			shipped.surcharges = surcharges(carrier, shipped.freight);
			shipped.history.add(new String[] { shipDate, "SHIPPED", "Shipped with " + carrier + " " + service });
			packages.put(shipped.trackingNumber, shipped);
			packageReply(replyPackages, shipped, host, "Shipped");
		}
	}

	private void packageReply(Element packagesElement, ShippedPackage shipped, String host, String description) {
		Element pack = add(packagesElement, "Package", null);
		status(pack, "1", description);
		add(pack, "ShipperReference", shipped.reference);
		add(pack, "TrackingNumber", shipped.trackingNumber);
		add(pack, "ShipmentID", shipped.shipmentId);
		add(pack, "BilledWeight", shipped.weight.toPlainString());
		charges(pack, shipped.freight, shipped.surcharges);
		Element page = add(add(add(add(pack, "Labels", null), "Output", null), "Pages", null), "Page", null);
		page.appendChild(page.getOwnerDocument().createElement("Url"))
				.appendChild(page.getOwnerDocument().createCDATASection(host + "/labels/" + shipped.trackingNumber + ".jpg"));
	}

	/** Why the carrier, service and package weights can't be rated, or null when they can. */
	private static String rateError(String carrier, String service, List<String> weights) {
		if (!TARIFF.containsKey(carrier))
			return "Unknown carrier " + carrier;
		if (!TARIFF.get(carrier).containsKey(service))
			return "Service " + service + " is not offered by carrier " + carrier;
		if (weights.isEmpty() || weights.stream().anyMatch(w -> w == null || !w.matches("\\d+(\\.\\d+)?")))
			return "Package weight is missing";
		return null;
	}

	/** Appends a Rate for the carrier, service and package weights, with its charges or its error. */
	private static void rate(Element parent, String carrier, String service, List<String> weights) {
		Element rate = add(parent, "Rate", null);
		add(add(rate, "Carrier", null), "ID", carrier);
		add(rate, "ServiceType", service);
		String error = rateError(carrier, service, weights);
		if (error != null) {
			status(rate, "0", error);
			return;
		}
		BigDecimal freight = BigDecimal.ZERO;
		for (String weight : weights)
			freight = freight.add(freight(carrier, service, new BigDecimal(weight)));
		charges(rate, freight, surcharges(carrier, freight));
		status(rate, "1", "Success");
	}

	private static BigDecimal freight(String carrier, String service, BigDecimal weight) {
		double[] tariff = TARIFF.get(carrier).get(service);
		return BigDecimal.valueOf(tariff[0]).add(BigDecimal.valueOf(tariff[1]).multiply(weight)).setScale(2, RoundingMode.HALF_UP);
	}

	private static BigDecimal surcharges(String carrier, BigDecimal freight) {
		return freight.multiply(BigDecimal.valueOf(SURCHARGE.get(carrier))).setScale(2, RoundingMode.HALF_UP);
	}

	private static void charges(Element parent, BigDecimal freight, BigDecimal surcharges) {
		Element charges = add(parent, "Charges", null);
		add(charges, "Freight", freight.toPlainString());
		add(charges, "Surcharges", surcharges.toPlainString());
		add(charges, "Total", freight.add(surcharges).toPlainString());
	}

	private static List<String> weights(Element request) {
		List<String> weights = new ArrayList<String>();
		for (Element pack : children(child(request, "Packages"), "Package"))
			weights.add(text(pack, "Weight"));
		return weights;
	}

	private static void status(Element parent, String code, String description) {
		Element status = add(parent, "Status", null);
		add(status, "Code", code);
		add(status, "Description", description);
	}

	private static Element add(Element parent, String name, String text) {
		Element element = parent.getOwnerDocument().createElement(name);
		if (text != null)
			element.setTextContent(text);
		return (Element) parent.appendChild(element);
	}

	private static Element child(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		if (parent != null)
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
				if (node instanceof Element && (name == null || node.getNodeName().equals(name)))
					children.add((Element) node);
		return children;
	}

	/** The trimmed text of the first child of that name; null when missing or blank. */
	private static String text(Element parent, String name) {
		Element child = child(parent, name);
		return child == null || child.getTextContent().trim().isEmpty() ? null : child.getTextContent().trim();
	}

	private static List<String> texts(Element parent) {
		List<String> texts = new ArrayList<String>();
		for (Element child : children(parent, null))
			if (!child.getTextContent().trim().isEmpty())
				texts.add(child.getTextContent().trim());
		return texts;
	}

	private static Document newDocument(String rootName) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement(rootName));
			return document;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	private static String serialize(Document document) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}
}
