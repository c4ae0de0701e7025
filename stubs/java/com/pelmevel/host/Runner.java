package com.pelmevel.host;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.japi.YCPDynamicCondition;
import com.pelmevel.ycs.business.adaptor.PitneyBowesAdaptor;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the host platform, doing its part and no more: it opens the in-memory YCS database,
 * answers the platform APIs from a plain record store read from a records file, joins the API and
 * flow names that the platform routes to this project's classes, and runs one job.
 *
 * Usage: Runner CLASS METHOD INPUT_FILE [RECORDS_FILE (default example/records.xml)]
 */
public class Runner implements YIFApi {

	private final YFSContext env;
	private final Element records;
	private Document jobInput;

	public Runner(String recordsFile) throws Exception {
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:;NON_KEYWORDS=VALUE");
		try (Statement statement = connection.createStatement()) {
			statement.execute("RUNSCRIPT FROM 'classpath:/ycs_tables.sql'");
			statement.execute("RUNSCRIPT FROM 'classpath:/ycs_data.sql'");
		}
		env = new YFSContext(connection);
		records = YFCDocument.getDocumentFor(Files.readString(Path.of(recordsFile))).getDocument().getDocumentElement();
		YIFClientFactory.getInstance().setApi(this);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: Runner CLASS METHOD INPUT_FILE [RECORDS_FILE]");
			System.exit(2);
		}
		Runner runner = new Runner(args.length > 3 ? args[3] : "example/records.xml");
		System.out.println(runner.run(args[0], args[1], Files.readString(Path.of(args[2]))));
	}

	/**
	 * Runs the method of a new instance of the class on the input: a condition gets the input as a
	 * string; a method taking a Document gets it parsed; String parameters take the input root's
	 * attributes of the same name. Returns what is to be printed.
	 */
	public String run(String className, String methodName, String input) throws Exception {
		Object job = Class.forName(className).getDeclaredConstructor().newInstance();
		Object result;
		try {
			if (job instanceof YCPDynamicCondition) {
				result = ((YCPDynamicCondition) job).evaluateCondition(env, methodName, new HashMap<String, String>(), input);
			} else {
				jobInput = YFCDocument.getDocumentFor(input).getDocument();
				Document document = YFCDocument.getDocumentFor(input).getDocument();
				Method method = findMethod(job.getClass(), methodName);
				Parameter[] parameters = method.getParameters();
				Object[] args = new Object[parameters.length];
				for (int i = 0; i < parameters.length; i++) {
					Class<?> type = parameters[i].getType();
					args[i] = type == YFSEnvironment.class ? env : type == Document.class ? document
							: document.getDocumentElement().getAttribute(parameters[i].getName());
				}
				result = method.invoke(job, args);
			}
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof YFCException) {
				YFCException ex = (YFCException) e.getCause();
				return "ErrorCode: " + ex.getAttribute("ErrorCode") + "\nErrorDescription: " + ex.getAttribute("ErrorDescription");
			}
			throw e;
		}
		if (result == null)
			return "no output";
		return result instanceof Document ? YFCDocument.getDocumentFor((Document) result).getString() : String.valueOf(result);
	}

	private static Method findMethod(Class<?> cls, String methodName) throws NoSuchMethodException {
		for (Method method : cls.getMethods())
			if (method.getName().equals(methodName))
				return method;
		throw new NoSuchMethodException(cls.getName() + "." + methodName);
	}

	/**
	 * Answers a platform API: the joined ones go to the carrier adaptor; changeShipment updates the
	 * shipment; a name ending in List gives every matching record, another get... API the first one.
	 */
	public Document invoke(YFSEnvironment env, String apiName, Document input) {
		if ("getFreightCharge".equals(apiName))
			return newAdaptor().getFreightCharge(env, input);
		if ("getTrackingNoAndPrintLabel".equals(apiName)) {
			for (Element container : find(input.getDocumentElement())) {
				YFCDocument printDoc = YFCDocument.getDocumentFor(jobInput).getCopy();
				printDoc.getDocumentElement().getChildElement("PackageLevelDetail").setAttribute("ShipID", container.getAttribute("ContainerNo"));
				newAdaptor().printCarrierLabel(env, printDoc.getDocument());
			}
			return null;
		}
		if ("changeShipment".equals(apiName))
			return changeShipment(input.getDocumentElement());
		if (apiName.startsWith("get")) {
			List<Element> found = find(input.getDocumentElement());
			if (apiName.endsWith("List")) {
				YFCDocument output = YFCDocument.createDocument(apiName.substring(3));
				for (Element record : found)
					output.getDocument().getDocumentElement().appendChild(output.getDocument().importNode(record, true));
				return output.getDocument();
			}
			if (found.isEmpty())
				throw new YFSException("YFS_NO_RECORD", apiName + ": no " + input.getDocumentElement().getNodeName() + " record matches the input");
			return copyOf(found.get(0));
		}
		throw new YFSException("YFS_UNKNOWN_API", "Unknown API " + apiName);
	}

	public Document executeFlow(YFSEnvironment env, String flowName, Document input) {
		if ("rateShop".equals(flowName))
			return newAdaptor().rateShop(env, input);
		throw new YFSException("YFS_UNKNOWN_FLOW", "Unknown flow " + flowName);
	}

	private static PitneyBowesAdaptor newAdaptor() {
		try {
			return new PitneyBowesAdaptor();
		} catch (Exception e) {
			throw new YFSException("YFS_NO_ADAPTOR", e.toString());
		}
	}

	/** The records with the input's root tag whose attributes equal every non-blank input attribute they also have. */
	private List<Element> find(Element input) {
		List<Element> found = new ArrayList<Element>();
		NamedNodeMap attributes = input.getAttributes();
		for (Node node = records.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element) || !node.getNodeName().equals(input.getNodeName()))
				continue;
			Element record = (Element) node;
			boolean matches = true;
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attribute = (Attr) attributes.item(i);
				if (!attribute.getValue().trim().isEmpty() && record.hasAttribute(attribute.getName())
						&& !record.getAttribute(attribute.getName()).equals(attribute.getValue()))
					matches = false;
			}
			if (matches)
				found.add(record);
		}
		return found;
	}

	private Document changeShipment(Element input) {
		Element probe = input.getOwnerDocument().createElement("Shipment");
		probe.setAttribute("ShipmentKey", input.getAttribute("ShipmentKey"));
		List<Element> found = find(probe);
		if (input.getAttribute("ShipmentKey").trim().isEmpty() || found.isEmpty())
			throw new YFSException("YFS_NO_RECORD", "changeShipment: no Shipment with ShipmentKey " + input.getAttribute("ShipmentKey"));
		Element shipment = found.get(0);
		NamedNodeMap attributes = input.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
			shipment.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		for (Node child = input.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element))
				continue;
			for (Node old = shipment.getFirstChild(); old != null;) {
				Node next = old.getNextSibling();
				if (old.getNodeName().equals(child.getNodeName()))
					shipment.removeChild(old);
				old = next;
			}
			shipment.appendChild(shipment.getOwnerDocument().importNode(child, true));
		}
		Document output = copyOf(shipment);
		System.out.println("changeShipment: " + YFCDocument.getDocumentFor(output).getString());
		return output;
	}

	private static Document copyOf(Element record) {
		YFCDocument output = YFCDocument.createDocument(record.getNodeName());
		Document document = output.getDocument();
		document.replaceChild(document.importNode(record, true), document.getDocumentElement());
		return document;
	}
}
