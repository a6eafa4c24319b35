/*
 * Checks how RouteFileParser turns a routes document into RouteData: the root it accepts, what a
 * malformed document or an empty route gives, and how a welcome media name is split.
 */
package com.brimeren.blgand.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brimeren.blgand.data.route.RouteData;
import com.brimeren.blgand.data.route.RouteFileParser;
import com.brimeren.data.xml.XMLDocumentParser;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteFileParserTest {

	private static List<RouteData> parse(String xml) {
		return new RouteFileParser().parseFile(new ByteArrayInputStream(xml.getBytes()));
	}

	@Test
	public void aRootOtherThanRoutesGivesNoList() {
		assertNull(parse("<paths><route><routeName>A</routeName></route></paths>"));
	}

	@Test
	public void aMalformedDocumentFailsItsParseAndGivesNoList() {
		// The XML parser throws IllegalArgumentException on an unclosed document, and parseFile
		// turns that same input into null.
		try {
			new XMLDocumentParser().parse(new StringReader("<routes><route>"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertNull(parse("<routes><route>"));
	}

	@Test
	public void aRouteWithNoChildrenIsSkipped() {
		// The childless route is dropped. A route without a welcomeMediaName has welcome media
		// disabled.
		List<RouteData> routes = parse("<routes><route/><route><routeName>B</routeName></route></routes>");
		assertEquals(1, routes.size());
		assertEquals("B", routes.get(0).getRouteName());
		assertFalse(routes.get(0).getWelcomeMediaEnabled());
	}

	@Test
	public void aWelcomeMediaNameSplitsAtItsLastDot() {
		// Only the last dot splits: intro.clip.mp4 gives name intro.clip and extension mp4, and
		// having a name turns welcome media on.
		RouteData route = parse("<routes><route><welcomeMediaName>intro.clip.mp4</welcomeMediaName></route></routes>").get(0);
		assertTrue(route.getWelcomeMediaEnabled());
		assertEquals("intro.clip", route.getWelcomeMediaFileName());
		assertEquals("mp4", route.getWelcomeMediaFileExtension());
	}
}
