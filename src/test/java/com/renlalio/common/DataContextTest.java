package com.renlalio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawings, furniture tables and server replies are read and written through IDataContext. */
@RunWith(RobolectricTestRunner.class)
public class DataContextTest {

	private static IDataContext parse(String xml) throws Exception {
		return DataContextBuilder.newXmlDomDC(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void drawingIsWrittenOnItsTemplateAndReadBack() throws Exception {
		IDataContext root = parse("<MData version=\"2\"><GeneralSet workmode=\"0\"/></MData>");
		root.addChild("GeneralSet", false).setValue("workmode", "3");
		for (int i = 0; i < 2; i++) {
			IDataContext wall = root.addChild("EWall", true);
			wall.setValue("sure", i == 0 ? "true" : "false");
			wall.addChild("spt", false).setValue("x", "1" + i);
		}
		root.addChild("Model", true).addChild("name", false).setValue(null, "床");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataContextBuilder.saveXmlDomDC(root, out);

		IDataContext read = parse(out.toString("UTF-8"));
		assertEquals("MData", read.getName());
		assertEquals("2", read.getValue("version"));
		assertEquals(4, read.getChildCount());
		assertEquals("3", read.getChild("GeneralSet").getValue("workmode"));
		assertEquals("11", read.getChild(2).getChild("spt").getValue("x"));
		assertEquals("", read.getChild(2).getValue("height"));
		assertEquals("床", read.getChild(3).getChild("name").getValue(null));
		assertNull(read.getChild("EPillar"));
		IDataContext sure = read.search("EWall[@sure=\"true\"]");
		assertEquals(1, sure.getChildCount());
		assertEquals("10", sure.getChild(0).getChild("spt").getValue("x"));
		assertNull(read.search("EWall[@sure=\"no\"]"));
	}

	@Test
	public void serverErrorNodeIsRaised() throws Exception {
		YfUtil.checkServerResult(parse("<root><data/></root>"));
		try {
			YfUtil.checkServerResult(parse("<root><error msg=\"no user\"/></root>"));
			fail();
		} catch (Exception e) {
			assertEquals("Error=no user", e.getMessage());
		}
	}
}
