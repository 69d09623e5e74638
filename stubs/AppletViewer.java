// Stand-in for the browser with the Java plug-in that hosts the applet. It reads the first
// <applet> tag of an HTML page and its <param> tags, starts the applet in a Frame, and prints
// what the browser would show in its status bar and frames, one line each on standard output.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {

	// a tag's inside, where a quoted value may hold '>'
	static final String TAG_BODY = "((?:\"[^\"]*\"|'[^']*'|[^'\">])*)>";
	static final Pattern APPLET = Pattern.compile("<applet\\b" + TAG_BODY, Pattern.CASE_INSENSITIVE);
	static final Pattern PARAM = Pattern.compile("<param\\b" + TAG_BODY, Pattern.CASE_INSENSITIVE);
	static final Pattern END = Pattern.compile("</applet\\s*>", Pattern.CASE_INSENSITIVE);
	static final Pattern ATTRIBUTE = Pattern.compile(
		"([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

	URL page;
	Hashtable<String, String> params = new Hashtable<String, String>();

	//-------------------------------------------------------------------
	// start the applet of the page named on the command line
	//-------------------------------------------------------------------
	public static void main(String args[]) throws Exception {
		load(args[0]);
	}

	//-------------------------------------------------------------------
	// load the page (a file path or a URL), then init, start and show
	// its applet as the browser does; returns the started applet
	//-------------------------------------------------------------------
	public static Applet load(String where) throws Exception {
		AppletViewer viewer = new AppletViewer();
		try {
			viewer.page = new URL(where);
		}
		catch (MalformedURLException e) {
			viewer.page = new File(where).getAbsoluteFile().toURI().toURL();
		}
		InputStream in = viewer.page.openStream();
		String html = new String(in.readAllBytes(), "UTF-8");
		in.close();

		Matcher tag = APPLET.matcher(html);
		if (!tag.find()) {
			throw new IllegalArgumentException("no <applet> tag in " + where);
		}
		Hashtable<String, String> attributes = attributes(tag.group(1));
		Matcher end = END.matcher(html);
		Matcher param = PARAM.matcher(html.substring(tag.end(),
			end.find(tag.end()) ? end.start() : html.length()));
		while (param.find()) {
			Hashtable<String, String> p = attributes(param.group(1));
			if (p.get("name") != null && p.get("value") != null) {
				viewer.params.put(p.get("name").toLowerCase(), p.get("value"));
			}
		}

		String code = attributes.get("code");
		if (code.endsWith(".class")) {
			code = code.substring(0, code.length() - 6);
		}
		final Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(viewer);
		applet.init();
		applet.start();

		Frame frame = new Frame(code);
		applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
			Integer.parseInt(attributes.get("height"))));
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
		// the browser paints the page's applet area once it is shown
		applet.repaint();
		return applet;
	}

	//-------------------------------------------------------------------
	// a tag's attributes, by lower-case name
	//-------------------------------------------------------------------
	static Hashtable<String, String> attributes(String tag) {
		Hashtable<String, String> found = new Hashtable<String, String>();
		Matcher m = ATTRIBUTE.matcher(tag);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2)
				: m.group(3) != null ? m.group(3) : m.group(4);
			found.put(m.group(1).toLowerCase(), value);
		}
		return found;
	}

	//-------------------------------------------------------------------
	// AppletStub: what the applet asks of its page
	//-------------------------------------------------------------------
	public boolean isActive() {
		// Always true, unlike an Applet host, where the applet is active only between start and
		// stop.
		return true;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		try {
			return new URL(page, ".");
		}
		catch (MalformedURLException e) {
			return page;
		}
	}

	public String getParameter(String name) {
		return params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * Ignores the requested size, which a real host applies.
	 */
	public void appletResize(int width, int height) {
	}

	//-------------------------------------------------------------------
	// AppletContext: the browser's status bar, frames and images
	//-------------------------------------------------------------------
	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public AudioClip getAudioClip(URL url) {
		// Null for every URL, where a browser's context returns a clip.
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
