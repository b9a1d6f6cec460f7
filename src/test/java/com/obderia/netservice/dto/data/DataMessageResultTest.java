/*
 * Feeds the data channel's result parsers reply entities shaped as the desk phone sends them:
 * UTF-8 XML masked with XORCrypto.XOR. One test gives the reply with no declared length, standing
 * for a chunked reply, so the parser must read the stream to its end. The other checks that
 * contact sync results take their free ids by the FreeId type attribute.
 */
package com.obderia.netservice.dto.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obderia.common.XORCrypto;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.BasicHttpEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data channel's replies as the results read them. */
@RunWith(RobolectricTestRunner.class)
public class DataMessageResultTest {

	/** A reply body as the desk phone masks it, with the length it declares (-1: sent chunked). */
	private static BasicHttpEntity reply(String xml, boolean declared) {
		byte[] masked = XORCrypto.XOR(xml.getBytes(StandardCharsets.UTF_8));
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(new ByteArrayInputStream(masked));
		// BasicHttpEntity takes -1 as an unknown length, so a parser that trusted the declared
		// length would have nothing to read by.
		entity.setContentLength(declared ? masked.length : -1);
		return entity;
	}

	@Test
	public void aReplySentChunkedIsReadToItsEnd() {
		DataBellResult bells = new DataBellResult();
		assertTrue(bells.parse(reply("<Result><bell>Classic</bell><bell>Chime</bell></Result>", false), "UTF-8"));
		assertEquals(2, bells.getBellList().size());
	}

	@Test
	public void aContactSyncReplyTellsItsFreeIdsApartByType() {
		DataContactResult result = new DataContactResult();
		result.parse(reply("<Sync><Result>S0000</Result><Session>7</Session><FreeId type=\"group\">3</FreeId>"
				+ "<FreeId type=\"contact\">480</FreeId><Final/></Sync>", true), "UTF-8");
		// The FreeId elements are told apart by their type attribute, not their order: the group
		// one comes first yet yields 3, and the contact one yields 480.
		assertEquals(480, result.getContactFreeId());
		assertEquals(3, result.getGroupFreeId());
	}
}
