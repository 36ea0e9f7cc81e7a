// Stand-in for the web page in a browser with the Java plug-in, and the start:
// a Frame that holds the applet with its <param>s, and the page's script run in Rhino.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Hashtable;

import netscape.javascript.JSObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class AppletPage extends JSObject implements AppletStub {
    Hashtable params=new Hashtable();
    Scriptable scope;
    Frame frame;

    // params: name=value, as the page's <param> tags give them
    public AppletPage(final Applet applet, Reader script, String name, String params[]) throws IOException {
	super(applet);
	for (int i=0; i<params.length; i++) {
	    int eq=params[i].indexOf('=');
	    this.params.put(params[i].substring(0,eq), params[i].substring(eq+1));
	}
	applet.setStub(this);
	Context cx=Context.enter();
	try {
	    scope=cx.initStandardObjects();
	    Scriptable document=cx.newObject(scope);
	    ScriptableObject.putProperty(document, "rpsearch", Context.javaToJS(applet, scope));
	    ScriptableObject.putProperty(scope, "document", document);
	    ScriptableObject.putProperty(scope, "self", scope);
	    cx.evaluateReader(scope, script, name, 1, null);
	} finally {
	    Context.exit();
	}
	frame=new Frame(name);
	frame.add(applet);
	frame.setSize(400, 300);
	applet.init();
	applet.start();
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    applet.stop();
		    System.exit(0);
		}});
	frame.setVisible(true);
    }

    public Object eval(String s) {
	Context cx=Context.enter();
	try {
	    return cx.evaluateString(scope, s, "eval", 1, null);
	} finally {
	    Context.exit();
	}
    }

    public Object call(String methodName, Object args[]) {
	Context cx=Context.enter();
	try {
	    Function f=(Function)ScriptableObject.getProperty(scope, methodName);
	    return f.call(cx, scope, scope, args);
	} finally {
	    Context.exit();
	}
    }

    public String getParameter(String name) {
	return (String)params.get(name);
    }

    /**
     * This stub returns true even after stop, whereas a browser marks the applet inactive just
     * before stop is called.
     */
    public boolean isActive() {
	return true;
    }

    /**
     * This stub gives null here, whereas a browser gives the URL of the page that holds the
     * applet.
     */
    public URL getDocumentBase() {
	return null;
    }

    public URL getCodeBase() {
	return null;
    }

    public AppletContext getAppletContext() {
	return null;
    }

    public void appletResize(int width, int height) {
    }

    public static void main(String args[]) throws IOException {
	String params[]=new String[args.length-1];
	System.arraycopy(args, 1, params, 0, params.length);
	new AppletPage(new RPSearch(), new FileReader(args[0]), args[0], params);
    }
}
