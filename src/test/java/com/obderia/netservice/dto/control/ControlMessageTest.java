/*
 * Checks the frames control messages build and the control replies they parse. A frame is a block
 * of Cmd, Content-Type and Content-Length header lines, a blank line, then the XML body. Tests
 * split off the body and parse it with the JDK DOM parser, as the desk phone would. This shows
 * that text holding XML special characters survives the round trip, and that an LED update keeps
 * parsing past an empty module.
 */
package com.obderia.netservice.dto.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obderia.aom.dto.AOMDataSet;
import com.obderia.netservice.dto.xml.Button;
import com.obderia.netservice.dto.xml.Module;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class ControlMessageTest {

	@Test
	public void messageCarriesHeadersAndCountsBodyBytes() {
		CtrlDirectoryPageRequest request = new CtrlDirectoryPageRequest();
		request.setPath("/연락처");
		request.setPage(2);
		String frame = request.getXMLMessage();

		// A limit of 2 splits only at the first blank line, leaving the header block and the whole
		// body.
		String[] parts = frame.split("\r\n\r\n", 2);
		// Content-Length counts UTF-8 bytes, not chars: each of the three Hangul chars in "/연락처"
		// takes 3 bytes.
		assertEquals("Cmd: DirectoryPageRequest\r\n"
				+ "Content-Type: text/xml; charset=utf-8\r\n"
				+ "Content-Length: " + parts[1].getBytes(StandardCharsets.UTF_8).length, parts[0]);
		assertTrue(parts[1].startsWith(ControlMessage.TAG_XML_START + "<Request>"));
		assertTrue(parts[1].contains("<path>/연락처</path><page>2</page>"));
	}

	/** The body of a frame, read as the desk phone reads it. */
	private static Document body(ControlMessage message) throws Exception {
		// The DOM parser throws on an unescaped '<' or '&', so a clean parse that gives back the
		// typed text shows the body was escaped.
		String body = message.getXMLMessage().split("\r\n\r\n", 2)[1];
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(body)));
	}

	private static String text(Document document, String tag) {
		// Reads the first element with that tag; a missing tag would throw a NullPointerException.
		return document.getElementsByTagName(tag).item(0).getTextContent();
	}

	@Test
	public void textTheUserTypesGoesOutAsItWasTyped() throws Exception {
		CtrlAuth auth = new CtrlAuth();
		auth.setId("kim&lee");
		auth.setPassword("p<w>&\"1'");
		Document register = body(auth);
		assertEquals("kim&lee", text(register, "ID"));
		assertEquals("p<w>&\"1'", text(register, "PW"));

		CtrlAomButtonSet set = new CtrlAomButtonSet();
		set.setName("R&D <2>");
		set.setValue("a&b");
		Document button = body(set);
		assertEquals("R&D <2>", text(button, "Name"));
		assertEquals("a&b", text(button, "Value"));

		AOMDataSet key = new AOMDataSet(1, 0);
		key.setType("1");
		key.setName("Q&A <3>");
		key.setLineNumber("1");
		key.setValue("200");
		ArrayList<AOMDataSet> keys = new ArrayList<AOMDataSet>(Arrays.asList(key));
		CtrlAomButtonEditMulti edit = new CtrlAomButtonEditMulti();
		edit.update(keys);
		// The key's fields are joined by "/": the edit sends SET and the delete sends RESET for
		// the same key.
		assertEquals("1:1/SET/Q&A <3>/1/200", text(body(edit), "KeyList"));
		CtrlAomButtonDeleteMulti delete = new CtrlAomButtonDeleteMulti();
		delete.update(keys);
		assertEquals("1:1/RESET/Q&A <3>/1/200", text(body(delete), "KeyList"));
	}

	@Test
	public void anLedUpdateGoesOnPastAModuleWithNoKeyLit() {
		CtrlAomLedUpdateModule update = CtrlAomLedUpdateModule
				.parse("<Request><Module index=\"1\"></Module><Module index=\"2\">3:1/GREEN</Module></Request>");
		assertEquals(2, update.getModuleList().size());
		Module second = (Module) update.getModuleList().get(1);
		assertEquals(1, second.getButtonList().size());
		assertEquals("GREEN", ((Button) second.getButtonList().get(0)).getColor());
	}
}
