package com.pelmevel.host;

import com.pelmevel.pierbridge.PierbridgeServer;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs jobs through the host runner on the example records, against a Pierbridge stand-in on a free
 * loopback port, with the XML dump directory set to a fresh folder.
 */
abstract class JobTest {

	static PierbridgeServer pierbridge;

	@TempDir
	Path dumpDir;
	Runner runner;

	@BeforeAll
	static void startPierbridge() throws Exception {
		// Port 0 lets the system pick any free port, so runs never clash on a fixed one;
		// exampleRecords then points the records at the port actually bound.
		pierbridge = new PierbridgeServer(0);
		pierbridge.start();
	}

	@AfterAll
	static void stopPierbridge() {
		pierbridge.stop();
	}

	@BeforeEach
	void startRunner() throws Exception {
		runner = runnerFor(exampleRecords());
	}

	String exampleRecords() throws Exception {
		// String.replace does nothing when the text is absent, so the records file must keep these
		// exact strings; otherwise jobs call port 8089 and dump outside dumpDir.
		return Files.readString(Path.of("example/records.xml")).replace("localhost:8089", "localhost:" + pierbridge.getPort())
				.replace("\"ycs.xmlDump.directory\" PropertyValue=\" \"", "\"ycs.xmlDump.directory\" PropertyValue=\"" + dumpDir + "\"");
	}

	Runner runnerFor(String records) throws Exception {
		// The records copy lives in dumpDir under the "records" prefix, so dumped counts for any
		// other prefix never include it.
		Path file = Files.createTempFile(dumpDir, "records", ".xml");
		Files.writeString(file, records);
		return new Runner(file.toString());
	}

	String run(String className, String method, String input) throws Exception {
		return runner.run(className, method, input);
	}

	String example(String name) throws Exception {
		return Files.readString(Path.of("example", name));
	}

	YFCElement parse(String xml) {
		return YFCDocument.getDocumentFor(xml).getDocumentElement();
	}

	/** The record that the runner's get API gives for the input. */
	YFCElement record(String apiName, String input) {
		return YFCDocument.getDocumentFor(runner.invoke(null, apiName, YFCDocument.getDocumentFor(input).getDocument())).getDocumentElement();
	}

	/**
	 * Each test gets a fresh dumpDir, so the count covers only files written during that test.
	 */
	long dumped(String prefix) throws Exception {
		try (var files = Files.list(dumpDir)) {
			return files.filter(f -> f.getFileName().toString().startsWith(prefix)).count();
		}
	}
}
