/*
 * Exercises the RPSearch applet inside an AppletPage frame whose script plays the web page: the
 * PAGE script records calls to setSrc, setPos and alert in a log array, and it answers the
 * applet's menu queries by writing G_Num_Entries or G_Entry back onto document.rpsearch. Each test
 * opens a page with a script and name=value parameters. It then acts by dispatching AWT events
 * straight to the applet's components and checks the result list, labels, buttons or the script's
 * log. After each test, close stops the applet and disposes of the frame.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.StringReader;

import netscape.javascript.JSObject;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class RPSearchTest {
    /**
     * Each menu row is name, location and target. Row 3 has an empty location, and the tests
     * expect it never to be listed, though it holds both "report" and "annual". Row 4's location
     * starts with "js:". The rpmenu functions return nothing; each one sets a field on the applet,
     * which the applet then reads.
     */
    static final String PAGE =
        "var log = [];\n"
        + "function setSrc(s) { log.push('setSrc ' + s); }\n"
        + "function setPos(p) { log.push('setPos ' + p); }\n"
        + "function alert(m) { log.push('alert ' + m); }\n"
        + "var menu = [['Annual Report 2020', 'a.rm', 'main'],\n"
        + "  ['Quarterly report, annual summary', 'q.rm', ''],\n"
        + "  ['Sales: the annual figures', 's.rm', 'main'],\n"
        + "  ['Report draft, annual', '', 'main'],\n"
        + "  ['Annual report script', \"js:log.push('script')\", 'main'], ['Singing in the rain', 'r.rm', '']];\n"
        + "document.rpmenu = {\n"
        + "  Get_Num_Entries: function() { document.rpsearch.G_Num_Entries = menu.length; },\n"
        + "  Get_Entry_Name: function(i) { document.rpsearch.G_Entry = menu[i][0]; },\n"
        + "  Get_Entry_Location: function(i) { document.rpsearch.G_Entry = menu[i][1]; },\n"
        + "  Get_Entry_Target: function(i) { document.rpsearch.G_Entry = menu[i][2]; } };\n";

    /**
     * JUnit 4 builds a new test instance for every test method, so each test gets a new applet.
     */
    RPSearch applet = new RPSearch();
    AppletPage page;

    /**
     * The AppletPage constructor runs the script before init and start, so the page's functions
     * exist once the applet is running.
     */
    void open(String script, String... params) throws Exception {
        page = new AppletPage(applet, new StringReader(script), "test page", params);
    }

    @After
    public void close() {
        applet.stop();
        page.frame.dispose();
    }

    /**
     * The label is cleared first so that the status of an earlier search can't end the wait. The
     * wait gives up after 200 × 20 ms, about 4 s, without failing; the assertions that follow
     * catch a search that has not ended.
     */
    void search(String words, int criterion) throws Exception {
        applet.searchText.setText(words);
        applet.searchCriteria.select(criterion);
        applet.stateLabel.setText("");
        click(applet.searchButton);
        for (int i = 0; i < 200 && !(applet.searchText.isEnabled() && applet.stateLabel.getText().endsWith("found.")); i++)
            Thread.sleep(20);
        synchronized (applet) { } // stopSearch() ends
    }

    void click(Button button) {
        // dispatchEvent runs the button's listeners on the calling thread, not later on the event
        // queue.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    void view(int index) {
        // Selecting from code fires no item event, so the view button has to be clicked as well.
        applet.resultList.select(index);
        click(applet.viewButton);
    }

    String log() {
        // An empty log joins to "", which the last test relies on.
        return String.valueOf(page.eval("log.join('|')"));
    }

    @Test
    public void startTakesParameters() throws Exception {
        // The font parameter is name, size and style, and style 1 is Font.BOLD. Colours are
        // rrggbb, so ffffcc gives (255, 255, 204).
        open("", "bg=ffffcc", "fg=000080", "caption=Find a recording", "font=Dialog,14,1");
        Label caption = (Label) applet.getComponent(0);
        assertEquals("Find a recording", caption.getText());
        assertEquals(new Color(0xff, 0xff, 0xcc), applet.getBackground());
        assertEquals(new Color(0, 0, 0x80), caption.getForeground());
        assertEquals(new Font("Dialog", Font.BOLD, 14), caption.getFont());
    }

    @Test
    public void colourNotSixHexDigitsFallsBack() throws Exception {
        // "ffc" has three digits and "1234567" has seven, so both colours fall back.
        open("", "bg=ffc", "fg=1234567");
        assertEquals(Color.white, applet.getBackground());
        assertEquals(Color.black, applet.getForeground());
    }

    @Test
    public void pageSetsAccount() throws Exception {
        open("function account(n) { document.rpsearch.setAccount(n); }");
        // getWindow returns the AppletPage that registered itself for this applet, and eval runs
        // in the page's scope.
        JSObject.getWindow(applet).eval("account('AC-17')");
        assertEquals("Account info: AC-17", applet.stateLabel.getText());
    }

    @Test
    public void searchCriteria() throws Exception {
        open(PAGE);
        // Criterion 0 expects every word as a case-insensitive substring, so "annu" matches within
        // "Annual".
        search("REPORT annu", 0);
        assertArrayEquals(new String[] {"Annual Report 2020", "Quarterly report, annual summary", "Annual report script"},
                applet.resultList.getItems());
        assertEquals("Status: 3 items found.", applet.stateLabel.getText());
        // Criterion 1 expects any one word to match. "Sales" matches only through "figures".
        search("figures report", 1);
        assertArrayEquals(new String[] {"Annual Report 2020", "Quarterly report, annual summary",
                "Sales: the annual figures", "Annual report script"}, applet.resultList.getItems());
        // Criterion 2 expects the words side by side and in order. "Quarterly report, annual
        // summary" has them in the other order.
        search("annual report", 2);
        assertArrayEquals(new String[] {"Annual Report 2020", "Annual report script"}, applet.resultList.getItems());
        search("a report", 0); // a one-letter word counts
        assertArrayEquals(new String[] {"Annual Report 2020", "Quarterly report, annual summary", "Annual report script"},
                applet.resultList.getItems());
        search(" zebra 2020 ", 1); // spaces before and after the words
        assertArrayEquals(new String[] {"Annual Report 2020"}, applet.resultList.getItems());
        search("annual 2020", 2); // not side by side
        assertEquals(0, applet.resultList.getItemCount());
        // crit takes 0 and then 2, so only the all-words and phrase criteria are checked here.
        for (int crit = 0; crit < 3; crit += 2) { // "singing" holds "in", and "rain" holds "in"
            search("in the rain", crit);
            assertArrayEquals(new String[] {"Singing in the rain"}, applet.resultList.getItems());
        }
        search("zebra", 1);
        assertEquals(0, applet.resultList.getItemCount());
        assertEquals("Status: Not found.", applet.stateLabel.getText());
    }

    @Test
    public void keyReleasedEnablesSearchOnlyWithText() throws Exception {
        open(PAGE);
        applet.searchText.setText("a");
        // setText fires no key events, so the release is dispatched by hand to make the applet
        // re-check the text.
        applet.searchText.dispatchEvent(new KeyEvent(applet.searchText, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        assertTrue(applet.searchButton.isEnabled());
        applet.searchText.setText("");
        applet.searchText.dispatchEvent(new KeyEvent(applet.searchText, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
        assertFalse(applet.searchButton.isEnabled());
    }

    @Test
    public void viewPlaysSelectedEntry() throws Exception {
        open(PAGE);
        // The results are rows 0, 1, 2 and 4 of the menu, so index 1 is q.rm and index 3 is the
        // "js:" entry.
        search("annual", 1);
        view(1);
        assertEquals("setSrc 0|setPos q.rm", log());
        view(3);
        // The "js:" location is expected to run its script and nothing else, with no setSrc or
        // setPos.
        assertEquals("setSrc 0|setPos q.rm|script", log());
        applet.Can_Play = 0;
        // With Can_Play at 0, the applet is expected to alert instead of playing.
        view(0);
        assertEquals("setSrc 0|setPos q.rm|script|alert Sorry, you need to pay!", log());
    }

    @Test
    public void pageStopEndsSearchAndANewOneRunsAlone() throws Exception {
        // the first search is held in the page's call until the next search releases it and waits for its end
        open(PAGE + "var name = document.rpmenu.Get_Entry_Name, old = null, released = false;\n"
                + "document.rpmenu.Get_Entry_Name = function(i) {\n"
                + "  var t = java.lang.Thread.currentThread();\n"
                + "  if (old == null) old = t;\n"
                + "  if (t == old && i == 1) { document.rpsearch.stop(); while (!released) java.lang.Thread.sleep(10); }\n"
                + "  if (t == old && i > 1) log.push('asked ' + i);\n"
                + "  if (t != old && !released) { released = true; old.join(); }\n"
                + "  name(i); };\n");
        applet.searchText.setText("annual");
        click(applet.searchButton);
        // This waits only for the field to be enabled, not for a "found." status, because the
        // first search is stopped partway through.
        for (int i = 0; i < 200 && !applet.searchText.isEnabled(); i++)
            Thread.sleep(20);
        synchronized (applet) { }
        // Only row 0 was listed before the stop came during the call for row 1.
        assertArrayEquals(new String[] {"Annual Report 2020"}, applet.resultList.getItems());
        assertTrue(applet.searchButton.isEnabled() && !applet.stopButton.isEnabled());
        search("annual", 1);
        assertArrayEquals(new String[] {"Annual Report 2020", "Quarterly report, annual summary",
                "Sales: the annual figures", "Annual report script"}, applet.resultList.getItems());
        // An empty log shows that the first search asked for no name after row 1 once it was
        // stopped.
        assertEquals("", log());
    }
}
