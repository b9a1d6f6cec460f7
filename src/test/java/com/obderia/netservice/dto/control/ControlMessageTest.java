package com.obderia.netservice.dto.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlMessageTest {

	@Test
	public void messageCarriesHeadersAndCountsBodyBytes() {
		CtrlDirectoryPageRequest request = new CtrlDirectoryPageRequest();
		request.setPath("/연락처");
		request.setPage(2);
		String frame = request.getXMLMessage();

		String[] parts = frame.split("\r\n\r\n", 2);
		assertEquals("Cmd: DirectoryPageRequest\r\n"
				+ "Content-Type: text/xml; charset=utf-8\r\n"
				+ "Content-Length: " + parts[1].getBytes(StandardCharsets.UTF_8).length, parts[0]);
		assertTrue(parts[1].startsWith(ControlMessage.TAG_XML_START + "<Request>"));
		assertTrue(parts[1].contains("<path>/연락처</path><page>2</page>"));
	}
}
