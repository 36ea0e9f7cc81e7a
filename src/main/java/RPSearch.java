/*
 * Provides an AWT applet that searches the entry names a page script exposes as
 * self.document.rpmenu, using the words typed by the user under one of three criteria. The Search
 * button starts a background thread that runs DoSearch. DoSearch asks the page through
 * JSObject.eval for the entry count and then for each entry's name, location and target, and reads
 * each answer back from the public fields G_Num_Entries and G_Entry. Matching names fill
 * resultList, and the entries vector stays parallel to it, index for index. Stop, or the applet's
 * stop(), clears searchThread to end the loop. View, or activating a list item, passes the chosen
 * entry to showDocument, which either evaluates script or calls the page functions setSrc and
 * setPos.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

public class RPSearch extends Applet implements Runnable {
    Color TEXT_NORMAL; //normal text color
    Color BACK_GROUND;  //this is for window background
    /**
     * Can_Play greater than zero makes showDocument call setSrc and setPos; zero or less shows an
     * alert instead.
     */
    final boolean _Demo = true;
  final String S_AUTH_NAME = "E-Mail To Author";
    final String S_AUTH_LOC = "js:self.location = \"mailto:Sample Author<sample.author@mail.example>\";" ;
    final String S_AUTH_STAT = "Sample Author sample.author@mail.example";
  int Can_Play=1; // using function call on page

    int AppletX,AppletY;
    String string;
    /**
     * Holds a searchentry for each item in resultList at the same index, so loadPage can map the
     * list selection straight to its location and target.
     */
    Vector entries=new Vector();
    URL url;
    /**
     * Serves as a cancel token: a running DoSearch keeps adding results only while this still
     * refers to its own thread.
     */
    Thread searchThread;
    String paramStr="";

    TextField searchText;
    Choice searchCriteria;
    Button searchButton,stopButton,viewButton;
    List resultList;
    Label stateLabel;
    String accString="";
    Font text_font; // this is for the text of the window
    String CAPT_TEXT; // this is the caption using font set in HTML
    /**
     * G_Num_Entries and G_Entry are read right after each eval, so the page script must store its
     * answer here during that call.
     */
    public int  G_Num_Entries;
    public String G_Entry; // this stores the value(s) to be returned
    
    public void DoSearch() {
	// assumption: everyone has a JavaScript enabled browser
	JSObject win = JSObject.getWindow(this);
	int wordsCount=0;
	
	searchText.selectAll();
	// Splits the lowercased query on spaces and tabs, e.g. "  red  fox " gives countWords 2 and
	// wordsArray {"red","fox"}; an all-blank query gives 0 words, so no search runs and no status
	// is set.
	WordsString stringToSearchFor=new WordsString(searchText.getText().toLowerCase());
	wordsCount=stringToSearchFor.countWords();
	String wordsArray[] = new String[wordsCount];
	int j=0;
	stringToSearchFor.nextWord(true);
	while(j<wordsCount) {
	    wordsArray[j++]=stringToSearchFor.nextWord();
	}
	//not empty?
	if (wordsCount>0) {
	    int NumEntries=0;
	  try {
      // If this eval throws, NumEntries stays 0, and since startSearch emptied the list, the
      // status becomes "Not found.".
      win.eval("self.document.rpmenu.Get_Num_Entries();");
      NumEntries=G_Num_Entries;
	  } catch (Exception e) {
	      System.out.println(e);
	  }

	  for (int x=0; x<NumEntries && searchThread==Thread.currentThread(); x++) {
	      String name="";
        try {
        win.eval("self.document.rpmenu.Get_Entry_Name("+x+");");
        name=G_Entry;
        } catch (Exception e) {
	      System.out.println(e);
        }
	      // The Choice index selects the criterion: 0 all words, 1 any word, 2 phrase, in the
	      // order the items were added in init.
	      boolean fr = search(name, wordsArray, searchCriteria.getSelectedIndex());
	      if (fr) {
		  String location="";
            try {
      win.eval("self.document.rpmenu.Get_Entry_Location("+x+");");
      location=G_Entry;
      } catch (Exception e) {
          System.out.println(x);
          System.out.println(e);
      }
          String target="";
          try {
win.eval("self.document.rpmenu.Get_Entry_Target("+x+");");
target=G_Entry;
// An empty target is sent on as "0", while a failed lookup leaves it as "".
if (target.length()==0) target="0";
} catch (Exception e) {
	System.out.println(e);
	target="";
}
		  // Entries without a location are never listed, and the thread is checked again so a
		  // stopped search adds nothing more.
		  if (location.length()>0 && searchThread==Thread.currentThread()) {
		      resultList.add(name);
		      
		      entries.addElement(new searchentry(location, target));
		  }
	      }
	  }

	  if (resultList.getItemCount()==0)  {
	      SetStatus("Not found.");
	  } else {
	      SetStatus(resultList.getItemCount() + " items found.");
	  }
	}
    }

    private void SetStatus(String status) {
	stateLabel.setText("Status: "+status);
    }

    public void checkSize() {
	if ((AppletX!=getSize().width) || (AppletY!=getSize().height)) {
	    AppletX=getSize().width;
	    AppletY=getSize().height;
	}
    }

    /**
     * Returns the index of the first query word that equals word ignoring case, or that is shorter
     * and occurs inside it. For example, "Foxes" against {"red","fox"} gives 1. A query word
     * longer than word never matches.
     */
    private int findIndex(String word, String wordsArray[], int defIndex) {
	for (int j=0; j<wordsArray.length; j++) {
	    if(wordsArray[j].length()==word.length()) {

		if(wordsArray[j].equalsIgnoreCase(word))  {
		    return j;
		}
	    } else 	if (wordsArray[j].length()<word.length()) {
		if (word.toUpperCase().indexOf(wordsArray[j].toUpperCase())>=0)  {
		    return j;
		}
	    }
	}
	return defIndex;
    }

    public void init() {
      AppletX=getSize().width;
	AppletY=getSize().height;


	BACK_GROUND = setParmColor(getParameter("bg"),Color.white);
	TEXT_NORMAL = setParmColor(getParameter("fg"),Color.black);

	// The font parameter must hold "name,size,style" with integer size and style, or the tokenizer
	// or parseInt throws.
	String fonts= getParameter("font");
	if (fonts!=null) {
	    StringTokenizer st = new StringTokenizer(fonts,",");
	    String fontName= st.nextToken();
	    int fontSize = Integer.parseInt(st.nextToken());
	    int fontStyle= Integer.parseInt(st.nextToken());
	    text_font= new Font(fontName,
				fontStyle,fontSize);
	}
	else {
	    text_font = new Font("Arial", Font.PLAIN, 10);
	}

  // try to have setting window title in HTML page
  String tmpStr=getParameter("caption");
	if (tmpStr==null) {
		CAPT_TEXT="Keyword search";
	} else {
		CAPT_TEXT=tmpStr;
	}

	setLayout(new BorderLayout());
	setBackground(BACK_GROUND);
	setForeground(TEXT_NORMAL);


	Panel topPanel=new Panel();
	topPanel.setLayout(new GridLayout(3, 1,2,2));
	topPanel.setBackground(BACK_GROUND);

	searchCriteria=new Choice();
	searchCriteria.addItem("All words");
	searchCriteria.addItem("Any word");
	searchCriteria.addItem("Phrase");
	searchCriteria.setFont(text_font);
	searchCriteria.select(0);
	topPanel.add(searchCriteria);

	searchText=new TextField(30);
	searchText.setFont(text_font);
	topPanel.add(searchText);

	Panel buttonPanel=new Panel();
	buttonPanel.setLayout(new GridLayout(1, 3));
	buttonPanel.setBackground(BACK_GROUND);

	searchButton=new Button("Search");
	searchButton.setFont(text_font);
	// Search stays disabled until keyReleased sees a non-empty text field.
	searchButton.setEnabled(false);
	buttonPanel.add(searchButton);

	stopButton=new Button("Stop");
	stopButton.setFont(text_font);
	stopButton.setEnabled(false);
	buttonPanel.add(stopButton);

        viewButton=new Button("View");
        viewButton.setFont(text_font);
	viewButton.setEnabled(false);
        buttonPanel.add(viewButton);

	topPanel.add(buttonPanel);

	Panel listPanel= new Panel();
	listPanel.setLayout(new BorderLayout());
	listPanel.setBackground(BACK_GROUND);

	resultList=new List();
	resultList.setFont(text_font);

        Panel statusPanel=new Panel();
        statusPanel.setLayout(new BorderLayout());
        statusPanel.setBackground(BACK_GROUND);
	stateLabel=new Label("Status: ");
	stateLabel.setFont(text_font);
	statusPanel.add(stateLabel, BorderLayout.NORTH);
        listPanel.add(statusPanel,BorderLayout.SOUTH);

	listPanel.add(resultList, BorderLayout.CENTER);

	Panel p=new Panel();
	p.setLayout(new BorderLayout());
	p.setBackground(BACK_GROUND);

	p.add(topPanel, BorderLayout.NORTH);
	p.add(listPanel, BorderLayout.CENTER);

	Label captionLabel = new Label(CAPT_TEXT);
	captionLabel.setFont(text_font);

	add(captionLabel, BorderLayout.NORTH);
	add(p, BorderLayout.CENTER);
	searchCriteria.requestFocus();


	searchText.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
		}
		public void keyReleased(KeyEvent e) {
		    searchButton.setEnabled(searchText.getText().length()>0);
		}
		public void keyTyped(KeyEvent e) {
		}
	    } );
        searchButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
		    startSearch();
                }});
        stopButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
		    stopSearch();
                }});
        viewButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    loadPage();
                }});
	resultList.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
		    loadPage();
                }});
    }

    /**
     * Does nothing without a selection, and relies on entries matching resultList by index.
     */
    private void loadPage() {
	int  i=resultList.getSelectedIndex();

	if (i<0)  return;
	try {
	    searchentry sse=(searchentry)entries.elementAt(i);
	    showDocument(sse.Location,sse.Target);
	}
	catch(Exception e) {
            System.out.println(e);
        }
    }

    public void run() {
	SetStatus("Searching...");
        DoSearch();
	// Only the current search thread resets the buttons, so a thread superseded by a newer search
	// leaves that search's UI alone.
	if (searchThread==Thread.currentThread()) stopSearch();
    }

    /**
     * Splits s at spaces and punctuation (nextEnd) and feeds each piece to findIndex. Pieces that
     * match none of the query words reset the phrase position.
     */
    private boolean search(String s, String[] wordsArray, int crit) {//returns true if match
	boolean ret=false;
	int oldIndex=0;
	boolean wasUsed[]=new boolean[wordsArray.length];
	// An empty name never matches.
	if(s.length()==0) return ret;
//reset "wasUsed" array
	for(int j=0;j<wasUsed.length;j++) wasUsed[j]=false;
	boolean mustStop=false;
	WordsString wls=new WordsString(s);
	String word;
	wls.nextWord(true);
	while (!mustStop&(word=wls.nextWordInSentence())!=null) {
	    int recognizedIndex=0;
	    if((recognizedIndex=findIndex(word, wordsArray, -1))!=-1) {
		switch(crit) {
		case 0: //all words
		    if(wasUsed.length==0) break;
		    // One piece may contain several query words, so every word from recognizedIndex on is
		    // checked. For example, with {"red","fox"}, "Red-Fox" marks both words and returns
		    // true.
		    for(int u=recognizedIndex;u<wasUsed.length;u++) //a word may hold several of the words searched for
			if(findIndex(word, new String[]{wordsArray[u]}, -1)==0) wasUsed[u]=true;
		    int k=0;
		    while(k<wasUsed.length&&wasUsed[k]) k++;
		    if(k>=wasUsed.length) {
			ret=true;
			mustStop=true;
		    }
		    break;
		case 1: //any word
		    ret=true;
		    mustStop=true;
		    break;
		case 2: //phrase
		    // oldIndex is the next query word the phrase expects. With {"red","fox"}, "the red
		    // fox" reaches oldIndex 2 and matches, but "red big fox" resets at "big" and fails.
		    if(findIndex(word, new String[]{wordsArray[oldIndex]}, -1)==0) {
			oldIndex++;
			if(oldIndex>=wordsArray.length) {
			    ret=true;
			    mustStop=true;
			}
		    }
		    else oldIndex=(recognizedIndex==0)?1:0; //this word may start the phrase again
		    break;
		}
	    }
	    else oldIndex=0;
	}
	return ret;
    }

    public void setAccount(String account_no) {
      stateLabel.setText("Account info: "+account_no);
    }

    /**
     * Reads six hex digits, case-insensitive, as RGB pairs, e.g. "FF8000" gives 255,128,0. Null or
     * any length other than six returns def, and a non-hex character counts as 0.
     */
    public Color setParmColor(String parm_s, Color def) {
      int[] intvals =new int[6];
	String valsarr="0123456789abcdef";

        if ( (parm_s==null) || (parm_s.length()!=6) )
            return def;
	for (int x=0; x<6; ++x) {
	    for (int y=0; y<16; ++y) {
		if (Character.toLowerCase(parm_s.charAt(x))==valsarr.charAt(y)) {
		    intvals[x]=y;
		}
	    }
	}
	return new Color(intvals[0]*16+intvals[1],intvals[2]*16+intvals[3] ,intvals[4]*16+intvals[5]);
    }


    public void showDocument(String loc, String targ) {
	// A "js:" location, such as S_AUTH_LOC, has the prefix stripped and the rest evaluated as
	// script in the page.
	if (loc.startsWith("js:"))  {
	    // assumption: everyone has a JavaScript enabled browser
	    JSObject win = JSObject.getWindow(this);
	    win.eval(loc.substring(3));
	} else  {
	    JSObject win = JSObject.getWindow(this);
	    Object check1 = null;
	    
	    if ( Can_Play > 0 ) {
	      String args[]=new String[1];
              args[0] = new String(targ);
              try {
              // The target goes to setSrc before the location goes to setPos, and a failure in
              // either is printed and does not stop the other.
              check1 = win.call("setSrc",args);
          } catch (Exception e) {
              System.out.println(e);
          }
              args[0] = new String(loc);
              try {
              check1 = win.call("setPos",args);
          } catch (Exception e) {
              System.out.println(e);
          }
	    } else {
		check1=win.eval("alert(\"Sorry, you need to pay!\");");
	    }

	}
    }

    private void startSearch() {
	// Shares the applet lock with stopSearch, and assigns searchThread before start so the
	// identity checks in run and DoSearch see the new thread.
	synchronized(this) {
	    if (resultList.getItemCount()!=0) {
		resultList.removeAll();
		entries.removeAllElements();
	    }
	    searchThread=null;
	    searchCriteria.setEnabled(false);
	    searchText.setEnabled(false);
	    searchButton.setEnabled(false);
            viewButton.setEnabled(false);
	    stopButton.setEnabled(true);
	    stopButton.requestFocus();
	    searchThread=new Thread(this);
	    searchThread.start();
	}
    }

    /**
     * Applet lifecycle hook, so leaving the page also ends a running search.
     */
    public void stop() {
	stopSearch();
    }

    private void stopSearch() {
	synchronized(this) {
	    // Acts only while a search runs, and clearing searchThread makes the DoSearch loop exit at
	    // its next check.
	    if (searchThread!=null) {
		searchThread=null;
		searchCriteria.setEnabled(true);
		searchText.setEnabled(true);
		stopButton.setEnabled(false);
		searchButton.setEnabled(true);
		if(resultList.getItemCount()>0) {
		    resultList.select(0);
		    resultList.requestFocus();
		    viewButton.setEnabled(true);
		}
		else {
		    viewButton.setEnabled(false);
		    searchButton.requestFocus();
		}
	    }
	}
    }

    class searchentry {
	String Location;
        String Target;
	public searchentry(String l, String t) {
	    Location=l;
            Target=t;
	}
    }

    /**
     * Keeps a cursor n at the last delimiter consumed, -1 before the first word, that is shared by
     * nextWord (spaces and tabs) and nextWordInSentence (spaces and punctuation).
     */
    class WordsString{
	private String string;
	private int n;

	public WordsString(String s) {
	    string=s;
	    nextWord(true);
	}

	/**
	 * Counts words without moving the cursor. The initial 1 stands for a final word, which is
	 * taken back when the string ends in a blank.
	 */
	public int countWords() {
           int ret_c=0;
           int i=-1;
           if(string.length()==0) {
               return ret_c;
           } else {
               ret_c++;
           }
           int next;
           while((next=nextSpace(i))>=0){
               if(next>i+1) ret_c++;
               i=next;
           }
           if(i==string.length()-1) ret_c--; // ends in a space: no last word
           return ret_c;
        }

	private int nextEnd(int from) {
	    for (int k=from+1;k<string.length();k++)  {
		switch (string.charAt(k))
		    {
		    case ' ':   case '\t':
		    case ':':   case ';':  case ',':
		    case '.':   case '?':  case '!':
		    case '"':   case '\'':  case '<':  case '>':
		    case '/':
		    case '-':
		    case '[':   case ']':
		    case '(':   case ')':  case '{':  case '}':
		    case '`': case '~': case '@': case '=':case '|':case '\\':
			return k;
		    default:
		    }
	    }
	    return -1;
	}
	private int nextSpace(int from) {
	    for (int k=from+1;k<string.length();k++) {
		switch (string.charAt(k)){
		case ' ':case '\t':return k;}
	    }
	    return -1;
	}

	/**
	 * A delimiter right after the previous one (m equal to n+1) is skipped, so runs of blanks
	 * yield no empty words. When no delimiter remains, the tail is returned and n moves to the
	 * end, after which calls return null.
	 */
	public String nextWord() {
	    String w=null;
	    int m=0;
	    boolean found=false;
	    if (n<string.length())
		while (!found&&(m=nextSpace(n))>=0) {
		    if (m>n+1) {
			found=true;
			w=string.substring(n>=0?n+1:0,m);
		    }
		    n=m;
		}
	    if(m<0) {
		w=string.substring(n>=0?n+1:0);
		n=string.length();
	    }
	    return w;
	}

	public void nextWord(boolean first)  {
	    if (first) n=-1;
	    else nextWord();
	}

	/**
	 * Works like nextWord but splits at the punctuation in nextEnd too, so a trailing delimiter
	 * yields one final empty string before null.
	 */
	public String nextWordInSentence() {
	    String w=null;
	    int m=0;
	    boolean found=false;
	    if (n<string.length())
		while (!found&&(m=nextEnd(n))>=0) {
		    if (m>n+1) {
			found=true;
			w=string.substring(n>=0?n+1:0,m);
		    }
		    n=m;
		}
	    if(m<0) {
		w=string.substring(n>=0?n+1:0);
		n=string.length();
	    }
	    return w;
	}

	/**
	 * Skips blanks from the cursor and returns the remainder from the first other character, or
	 * null if only blanks remain.
	 */
	public String restOfLine() {
		String s=null;
		boolean notfound=true;
		while(notfound&&n<string.length()){
			switch(string.charAt(n)){
				case ' ':case '\t':break;
				default:
					s=string.substring(n>=0?n:0);
					notfound=false;
			}
			n++;
		}
		return s;
	}

	public String toString() {
	    return string;
	}
    }
}
