// Stand-in for the browser Java plug-in's LiveConnect class: only what RPSearch calls.
// The page that holds an applet (stubs/AppletPage.java) registers itself as that applet's window.
package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;

public abstract class JSObject {
    private static Hashtable windows=new Hashtable();

    protected JSObject(Applet applet) {
	windows.put(applet, this);
    }

    public abstract Object eval(String s);

    public abstract Object call(String methodName, Object args[]);

    public static JSObject getWindow(Applet applet) {
	return (JSObject)windows.get(applet);
    }
}
