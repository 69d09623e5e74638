/*
 * Tests PopupMenuApplet by writing one HTML page per call to load in a temporary folder and
 * hosting it with AppletViewer.load. Before each test, standard output is redirected into the
 * shown buffer. AppletViewer's status and showDocument lines and JSObject's eval lines therefore
 * land there for the assertions. The page field always holds the most recently loaded page. After
 * each test, output is restored and every open window is disposed of.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each test writes a page, starts its applet through AppletViewer as the browser would, and reads
// what the host shows from standard output.
public class PopupMenuAppletTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept so close can put the real standard output back after each test.
	 */
	PrintStream stdout = System.out;
	ByteArrayOutputStream shown = new ByteArrayOutputStream();
	/**
	 * Set by every call to load, so URL assertions compare against the page loaded last.
	 */
	URL page;

	@Before
	public void capture() {
		// Autoflush is on, so each println reaches the buffer at once, which lets shows poll it
		// from the test thread.
		System.setOut(new PrintStream(shown, true));
	}

	@After
	public void close() {
		System.setOut(stdout);
		// Each load opens a new Frame, so disposing of them all keeps one test's frames and popups
		// from outliving it.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	//-------------------------------------------------------------------
	// start the applet of a page with the given param names and values
	//-------------------------------------------------------------------
	PopupMenuApplet load(String... params) throws Exception {
		// A new empty file in the rule's folder, which JUnit deletes after the test, so each page
		// is separate.
		File file = folder.newFile();
		FileWriter html = new FileWriter(file);
		html.write("<applet code=\"PopupMenuApplet.class\" width=\"120\" height=\"30\">\n");
		// Params come in name/value pairs, so an odd count makes params[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			html.write("<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n");
		}
		html.write("</applet>\n");
		html.close();
		page = file.toURI().toURL();
		// AppletViewer.load returns only after init, start and showing the frame, so fields can be
		// read right away.
		return (PopupMenuApplet) AppletViewer.load(file.getPath());
	}

	//-------------------------------------------------------------------
	// whether the host shows the line within a few seconds: paint, which
	// reports errors, runs once the window is shown
	//-------------------------------------------------------------------
	boolean shows(String line) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds. Matching with the newline means a
		// line that only begins with the text does not count.
		for (int i = 0; i < 100 && !shown.toString().contains(line + "\n"); i++) {
			Thread.sleep(50);
		}
		// Checked once more after the loop, so a timeout returns false instead of throwing.
		return shown.toString().contains(line + "\n");
	}

	//-------------------------------------------------------------------
	// choose a menu item as AWT does
	//-------------------------------------------------------------------
	void choose(MenuItem item) {
		// Calls the first listener directly, bypassing the event queue, so anything printed is in
		// the buffer when choose returns. An item with no listener would throw.
		item.getActionListeners()[0].actionPerformed(new ActionEvent(item,
			ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
	}

	//-------------------------------------------------------------------
	// a font's name, style and size
	//-------------------------------------------------------------------
	void assertFont(String name, int style, int size, Font font) {
		assertEquals(name, font.getName());
		assertEquals(style, font.getStyle());
		assertEquals(size, font.getSize());
	}

	@Test
	public void titleButtonShowsTitleInItsColoursAndFont() throws Exception {
		// "#800000" is expected to give red 128, and "bold+italic" to give Font.BOLD +
		// Font.ITALIC, which is 3.
		PopupMenuApplet applet = load("title", "Go to", "bgcolor", "Yellow", "text", "#800000",
			"font", "Serif", "size", "14", "style", "bold+italic");
		assertEquals("Go to", applet.label.getText());
		assertEquals(Color.yellow, applet.label.getBackground());
		assertEquals(new Color(128, 0, 0), applet.label.getForeground());
		assertFont("Serif", Font.BOLD + Font.ITALIC, 14, applet.label.getFont());

		// With no params the test expects the defaults below.
		applet = load();
		assertEquals("Menu", applet.label.getText());
		assertEquals(Color.white, applet.label.getBackground());
		assertEquals(Color.blue, applet.label.getForeground());
		assertFont("SansSerif", Font.PLAIN, 11, applet.label.getFont());
	}

	@Test
	public void backgroundImageResolvesAgainstThePage() throws Exception {
		PopupMenuApplet applet = load("img", "pics/bg.gif");
		assertNull(applet.label);
		assertEquals(new URL(page, "pics/bg.gif"), applet.imgUrl);

		// The JDK has no "nosuch" protocol, so new URL throws MalformedURLException here.
		load("img", "nosuch:x.gif");
		assertTrue(shows("status: PopupMenuApplet: invalid URL for img parameter nosuch:x.gif"));
	}

	@Test
	public void dataBuildsTheMenuThatHoverOpens() throws Exception {
		Robot robot = new Robot();
		// Moving the pointer away first ensures the later move to the centre is what triggers the
		// hover.
		robot.mouseMove(400, 400);
		PopupMenuApplet applet = load("font", "Serif",
			"menufont", "Monospaced", "menusize", "13", "menustyle", "italic",
			"data", "{Home*index.html} {Docs{Guide*guide.html}{-}{More{Deep*deep.html}}}{HR}");
		Menu menu = applet.mainMenu;
		assertEquals(3, menu.getItemCount());
		assertEquals("Home", menu.getItem(0).getLabel());
		assertEquals("-", menu.getItem(2).getLabel());
		Menu docs = (Menu) menu.getItem(1);
		assertEquals("Docs", docs.getLabel());
		assertEquals(3, docs.getItemCount());
		assertEquals("Guide", docs.getItem(0).getLabel());
		assertEquals("-", docs.getItem(1).getLabel());
		Menu more = (Menu) docs.getItem(2);
		assertEquals("Deep", more.getItem(0).getLabel());
		assertFont("Monospaced", Font.ITALIC, 13, docs.getFont());
		assertFont("Monospaced", Font.ITALIC, 13, menu.getItem(0).getFont());

		// a hover opens the menu at the applet's centre, over the screen below the applet
		Point centre = applet.getLocationOnScreen();
		// 60 and 15 are half the width of 120 and height of 30 written by load.
		centre.translate(60, 15);
		// The sampled pixel sits 10 pixels below the applet's bottom edge (centre y + 15), where
		// an open popup should cover it.
		Color below = robot.getPixelColor(centre.x + 10, centre.y + 25);
		robot.mouseMove(centre.x, centre.y);
		robot.waitForIdle();
		robot.delay(300);
		assertNotEquals(below, robot.getPixelColor(centre.x + 10, centre.y + 25));

		// With no menufont params, menu items are expected to take the label's font, style and
		// size.
		applet = load("font", "Serif", "size", "15", "style", "bold", "data", "{A*a.html}");
		assertFont("Serif", Font.BOLD, 15, applet.mainMenu.getItem(0).getFont());
	}

	@Test
	public void badDataBuildsNoMenuAndOpensNothing() throws Exception {
		// The first string opens three braces but closes two. The null entry loads with no data
		// param, which is expected to give the same error.
		String data[] = { "{Home*index.html}{Docs{Guide*guide.html}", null };
		for (int i = 0; i < data.length; i++) {
			// Cleared so shows can only find this iteration's status line.
			shown.reset();
			PopupMenuApplet applet = data[i] == null ? load() : load("data", data[i]);
			assertNull(applet.mainMenu);
			assertTrue(shows("status: PopupMenuApplet Error: unbalanced braces in data parameter tag."));
			// With no menu, entering and clicking must not throw: the test passes just by getting
			// through them.
			applet.label.dispatchEvent(new MouseEvent(applet.label, MouseEvent.MOUSE_ENTERED,
				0, 0, 60, 15, 0, false));
			applet.label.dispatchEvent(new MouseEvent(applet.label, MouseEvent.MOUSE_CLICKED,
				0, 0, 60, 15, 1, false));
		}
	}

	@Test
	public void linkItemsShowTheirUrlInTheirTarget() throws Exception {
		PopupMenuApplet applet = load("data",
			"{Guide*docs/guide.html}{Search*http://www.example.com/s*results}{Bad*nosuch:x}");
		choose(applet.mainMenu.getItem(0));
		choose(applet.mainMenu.getItem(1));
		choose(applet.mainMenu.getItem(2));
		// An item with no third field defaults to _self, a third field names the target, and a bad
		// URL prints a status line instead.
		assertEquals("showDocument " + new URL(page, "docs/guide.html") + " _self\n"
			+ "showDocument http://www.example.com/s results\n"
			+ "status: PopupMenuApplet: invalid URL nosuch:x\n", shown.toString());
	}

	@Test
	public void scriptItemsRunInTheirTargetWindow() throws Exception {
		// The test expects _top to become "top" and any other target to be used as the window name
		// before the script.
		PopupMenuApplet applet = load("data", "{Top*script=go()*_top}{Named*script=go()*menuFrame}");
		choose(applet.mainMenu.getItem(0));
		choose(applet.mainMenu.getItem(1));
		assertEquals("eval: top.go()\neval: menuFrame.go()\n", shown.toString());
	}

	@Test
	public void colourStyleAndSizeRules() throws Exception {
		// The test expects the unparsable "zz" to count as 0 while "80" and "00" still apply, the
		// unknown style word to be dropped, and "big" to fall back to size 11.
		PopupMenuApplet applet = load("bgcolor", "FF8000", "text", "#zz8000",
			"style", "italic, bogus", "size", "big");
		assertEquals(new Color(255, 128, 0), applet.label.getBackground());
		assertEquals(new Color(0, 128, 0), applet.label.getForeground());
		assertFont("SansSerif", Font.ITALIC, 11, applet.label.getFont());

		// The unknown name "brown" is expected to give white. A bad menusize falls back to 11, not
		// to the label's 14.
		applet = load("text", "brown", "size", "14", "menusize", "x");
		assertEquals(Color.white, applet.label.getForeground());
		assertEquals(11, applet.menuFont.getSize());
	}
}
