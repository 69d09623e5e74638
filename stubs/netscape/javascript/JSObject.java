// Stand-in for the browser's LiveConnect: the page's JavaScript window, which the Java plug-in
// handed to applets. No browser runs here, so eval prints the script the page would run.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	//-------------------------------------------------------------------
	// get the JavaScript window of the page that holds the applet
	//-------------------------------------------------------------------
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	//-------------------------------------------------------------------
	// run a script in the window: printed as one line, no result
	//-------------------------------------------------------------------
	public Object eval(String s) {
		System.out.println("eval: " + s);
		return null;
	}
}
