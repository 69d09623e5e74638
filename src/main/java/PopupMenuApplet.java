/*
 * Builds a popup menu from applet parameters. init reads the colour, font and style settings,
 * filling in defaults, and parseData turns the brace-structured data parameter into a tree of AWT
 * menus and items. The applet then either loads a background image or shows a centred title label.
 * Entering or clicking the applet opens the popup at its centre. Each item's action command is its
 * index into the parallel actions and targets arrays, and actionPerformed uses that index to open
 * a URL in a target frame or to evaluate a script through the browser's JavaScript bridge. If data
 * is missing or unbalanced, no menu is built and paint reports the problem in the status bar.
 */
import java.applet.Applet;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class PopupMenuApplet extends Applet
	implements MouseListener, ActionListener {

	/**
	 * Raw parameter strings as read in init, after defaults are applied and, for the two colours,
	 * after lowercasing.
	 */
	String title;
	String img;
	String bgcolor;
	String text;
	String font;
	String size;
	String style;
	String menufont;
	String menustyle;
	String menusize;	
	String data;
	
	/**
	 * Indexed by item number: menuItems[i] carries the action command String.valueOf(i), and
	 * actionPerformed reads actions[i] and targets[i].
	 */
	String actions[];
	String targets[];

	/**
	 * menus[0] is mainMenu, and later slots hold submenus in the order their opening braces appear
	 * in data.
	 */
	Menu menus[];
	MenuItem menuItems[];
	int fontsize;
	int menufontsize;

	CardLayout cardlayout;
	PopupMenu mainMenu;

	Image bgImage;
	/**
	 * Set only by parseData, on its early returns before mainMenu exists; it makes popup do
	 * nothing and makes paint show an error.
	 */
	boolean parseError = false;
	/**
	 * Set when img is neither an absolute URL nor a valid URL relative to the document base.
	 */
	boolean imgError = false;
	URL imgUrl;
	
	Label label;
	Font labelFont;
	Font menuFont;

	//-------------------------------------------------------------------
	// Initialize applet
	//-------------------------------------------------------------------
	public void init() {
		cardlayout = new CardLayout();

		// retrieve parameters
		title = getParameter("title");
		if (title == null) {
			title = "Menu";
		}

		bgcolor = getParameter("bgcolor");
		if (bgcolor == null) {
			bgcolor = "white";
		}
		else {
			bgcolor = bgcolor.toLowerCase();
		}

		text = getParameter("text");
        if (text == null) {
			text = "blue";
		}
		else {
			text = text.toLowerCase();
		}
			
		font = getParameter("font");
        if (font == null) {
			font = "SansSerif";
		}

		size = getParameter("size");
		if (size == null) {
			fontsize = 11;
		}
		else {
			try {
				fontsize = Integer.parseInt(size);
			}
			catch (NumberFormatException e) {
				fontsize = 11;
			}
		}

		style = getParameter("style");
		if (style == null) {
			style = "plain";
		}
        
		// translateStyle sums the named styles, so a style of "bold,italic" gives Font.BOLD +
		// Font.ITALIC = 3.
		labelFont = new Font(font, translateStyle(style),  fontsize);


		menufont = getParameter("menufont");
        if (menufont == null) {
			menufont = font;
		}

		menusize = getParameter("menusize");
		if (menusize == null) {
			menufontsize = fontsize;
		}
		else {
			try {
				menufontsize = Integer.parseInt(menusize);
			}
			catch (NumberFormatException e) {
				// A malformed menusize falls back to 11, not to the label size that is used when
				// menusize is absent.
				menufontsize = 11;
			}
		}

		menustyle = getParameter("menustyle");
		if (menustyle == null) {
			menustyle = style;
		}
        
		menuFont = new Font(menufont, translateStyle(menustyle),  menufontsize);

		data = getParameter("data");
		
		// Builds mainMenu and the item arrays, or sets parseError and leaves them null.
		parseData(data);

		addMouseListener(this);
		setBackground(translateColor(bgcolor));
		setForeground(translateColor(text));
		setFont(labelFont);
		// CardLayout shows a single component sized to fill the applet, so the title label covers
		// the whole area.
		setLayout(cardlayout);

		img = getParameter("img");
		if (img != null) {
		  // An absolute URL is tried first, and on MalformedURLException the value is resolved
		  // against the page's document base.
		  try {
			imgUrl = new URL(img);
			bgImage = getImage(imgUrl);
		  }
		  catch (MalformedURLException e) {
			try {
				imgUrl = new URL(getDocumentBase(), img);
                		bgImage = getImage(imgUrl);
		  	} 
		  	catch (MalformedURLException e2) {
				imgError = true;
	  	  	}
		  }
		  bgImage = getImage(getDocumentBase(), img);
		}
		else { 
  		    label = new Label(title);
			label.setAlignment(Label.CENTER);
		    // The label covers the applet and receives the mouse events over it, so it needs the
		    // same listener for hovering or clicking to open the menu.
		    label.addMouseListener(this);
			// The title also serves as the card name under which the label is registered.
			this.add(title, label);
		}
	}


	//-------------------------------------------------------------------
	// start applet
	//-------------------------------------------------------------------
	public void start() {
	}

	//-------------------------------------------------------------------
	// stop applet
	//-------------------------------------------------------------------
	public void stop() {
	}

	//-------------------------------------------------------------------
	// destroy applet
	//-------------------------------------------------------------------
	public void destroy() {
	}

	//-------------------------------------------------------------------
	// get applet information
	//-------------------------------------------------------------------
	public String getAppletInfo() {
		return("Title:\t\tPopupMenuApplet" +
                 "\nVersion:\t1.1.1" +
                 "\nDate:\t\t09/23/1999" +
                 "\nAuthor:\t\tJane Doe (http://www.author.example/~jdoe)" +
                 "\nDescription:\tA configurable menu applet based on the\n" +
                 "\t\tJava (TM) 1.1 PopupMenu class.");
	}

	//-------------------------------------------------------------------
	// get parameter information
	//-------------------------------------------------------------------
	public String[][]getParameterInfo() {
		String[][] info = {
			{"title", "String", "Menu title"},
			{"img", "URL", "Background image"},
			{"bgcolor", "Color or Hex RGB value", "Menu background color"}, 
			{"text", "Color or Hex RGB value", "Menu foreground color"},
			{"font", "Font name", "Menu font name"},
			{"size", "Integer", "Menu font size"}, 
			{"style", "Sum of BOLD,PLAIN,ITALIC", "Menu font style"},  
			{"menufont", "Font name", "Menu font name"},
			{"menusize", "Integer", "Menu font size"}, 
			{"menustyle", "Sum of BOLD,PLAIN,ITALIC", "Menu font style"},
			{"data", "Menu item names, actions and targets", "Menu data"}	  	
    	};
        return(info);
	}
	
	//-------------------------------------------------------------------
	// paint applet
	//-------------------------------------------------------------------
	public void paint(Graphics g) {
		if (bgImage != null) {
			g.drawImage(bgImage, 0, 0, this); 
		}

		// Both messages are shown again on every repaint, so they reappear after other status text
		// replaces them.
		if (imgError == true) {
			showStatus("PopupMenuApplet: invalid URL for img parameter " + img);
    	}
		
		if (parseError == true) {
			showStatus("PopupMenuApplet Error: "
				+ "unbalanced braces in data parameter tag."); 
		}
	}
		
	//-------------------------------------------------------------------
	// handle mouse pressed
	//-------------------------------------------------------------------
	public void mousePressed(MouseEvent e) {
		// Do nothing
	}
	
	//-------------------------------------------------------------------
	// handle mouse released
	//-------------------------------------------------------------------
	public void mouseReleased(MouseEvent e) {
		// Do Nothing
	}

	//-------------------------------------------------------------------
	// handle mouse click
	//-------------------------------------------------------------------
	public void mouseClicked(MouseEvent e) {
		popup();
	}
	
	//-------------------------------------------------------------------
	// handle mouse enter
	//-------------------------------------------------------------------
	public void mouseEntered(MouseEvent e) {
		popup();
	}

	//-------------------------------------------------------------------
	// handle mouse exit
	//-------------------------------------------------------------------
	public void mouseExited(MouseEvent e) {

	}

	//-------------------------------------------------------------------
	// handle action
	//-------------------------------------------------------------------
	public void actionPerformed(ActionEvent e) {
		// The action command is the item's index, set when parseData created the item.
		int index = Integer.parseInt(e.getActionCommand());
		String action = actions[index];
		String target = targets[index];

		// A script action needs at least one character after the seven-character "script=" prefix;
		// any other action is treated as a URL.
		if ((action.length() > 7) && 
			(action.substring(0,7).equalsIgnoreCase("script="))) {
			  try {
				action=action.substring(7);
				if ((target.equalsIgnoreCase("_self") || 
					(target.equalsIgnoreCase("_parent")) || 
					(target.equalsIgnoreCase("_top")))) {
						// Strips the underscore from a frame keyword, so action "script=alert(1)"
						// with target "_self" evaluates "self.alert(1)". Other targets, such as a
						// frame name, are used unchanged as the object prefix.
						target = target.substring(1).toLowerCase();
				}
				action=(target + "." + action);
				JSObject.getWindow(this).eval(action); 
			  }
			  catch (Exception e2) {
				showStatus("PopupMenuApplet: Error running script " + action );
	  	  	  }
		}
		else {
			// The URL is tried as absolute first, then relative to the document base, and it is
			// opened in the item's target frame.
			try {
				URL url = new URL(action);
       	 		getAppletContext().showDocument(url, target);
			} 
			catch (MalformedURLException e3) { 
			  	try {
               	    URL url = new URL(getDocumentBase(), action);
						getAppletContext().showDocument(url, target);
			  	} 
				catch (MalformedURLException e4) {
					showStatus("PopupMenuApplet: invalid URL " + action);
	  	  	  	}
			}
		}
    }

	//-------------------------------------------------------------------
	// function to show popup menu
	//-------------------------------------------------------------------
	public void popup() {
		if (!parseError) {
			// The menu opens at the centre of the applet, whatever the mouse position.
			mainMenu.show(this, getSize().width/2, getSize().height/2);
		}
	}


	//-----------------------------------------------------------------
	// private function to translate color names to colors
	//-----------------------------------------------------------------
	private Color translateColor(String color) {	
		// Named colours are matched case-insensitively. Anything else is read as six hex digits,
		// optionally preceded by '#', and all other strings become white.
		if  (color.equalsIgnoreCase("white")) 
			return Color.white;
		else if (color.equalsIgnoreCase("lightgray")) 
			return Color.lightGray; 
		else if (color.equalsIgnoreCase("gray")) 
			return Color.gray;
		else if (color.equalsIgnoreCase("darkgray")) 
			return Color.darkGray; 
		else if (color.equalsIgnoreCase("black")) 
			return Color.black;
		else if (color.equalsIgnoreCase("red")) 
			return Color.red;
		else if (color.equalsIgnoreCase("pink")) 
			return Color.pink; 
		else if (color.equalsIgnoreCase("orange")) 
			return Color.orange;
		else if (color.equalsIgnoreCase("yellow")) 
			return Color.yellow; 
		else if (color.equalsIgnoreCase("green")) 
			return Color.green;
		else if (color.equalsIgnoreCase("magenta")) 
			return Color.magenta; 
		else if (color.equalsIgnoreCase("cyan")) 
			return Color.cyan;
		else if (color.equalsIgnoreCase("blue")) 
			return Color.blue; 
	    else if ((color.length()==6) || ((color.length()==7) && 
			     (color.charAt(0)=='#'))) { // six hex digits, optionally prefixed with #
		  

        // For example, "#FF8000" becomes "FF8000", which splits into 255, 128 and 0.
        if (color.length()==7) {
           color = color.substring(1);
        }
        
		  return new Color(hexToInt(color.substring(0,2)), 
			     hexToInt(color.substring(2,4)), 
				 hexToInt(color.substring(4,6)));
		}
		else {
			return Color.white;
		}
	}
    
	//-----------------------------------------------------------------
	// used by translate Color - converts string to integer with radix 16
	//-----------------------------------------------------------------
	private int hexToInt(String s) {
		// A pair that is not valid hex gives 0 for that channel instead of failing.
		try {
			return Integer.parseInt(s,16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

  	//-----------------------------------------------------------------
	// private function to translate style strings to Font.BOLD,
	// Font.PLAIN or Font.ITALIC
	//-----------------------------------------------------------------
	private int translateStyle(String style) {
	    String token = null;
		int temp = 0;
	
		// Commas, plus signs and whitespace all separate style names, so "bold+italic" and "bold
		// italic" are equivalent. Unknown words add nothing.
		StringTokenizer tokens = new StringTokenizer(style, ",+ \t\n\r");
	    
		do {
			try {
				token = tokens.nextToken();
			} catch (NoSuchElementException e) { }

			// An empty or all-delimiter style makes nextToken throw, leaving token null, and the
			// method returns 0, which is Font.PLAIN.
			if (token == null) {
				break;
			}

			if (token.equalsIgnoreCase("PLAIN")) {
				temp += Font.PLAIN;
			}
			else if (token.equalsIgnoreCase("BOLD")) {
				temp += Font.BOLD;
			}
			else if (token.equalsIgnoreCase("ITALIC")) {
				temp += Font.ITALIC;
			}				
		} while (tokens.hasMoreTokens());

		return temp;
	}


	//-----------------------------------------------------------------  
	// private function to parse menu data
	// all parsing is done with java.util.StringTokenizer
	// menu must use braces { and } to balance
	//-----------------------------------------------------------------
	private void parseData(String s) {
		// level starts at -1 so that the outermost '{' lands at depth 0. len and currLen start at
		// -1 so that the first item gets index 0.
		int level = -1;
		int currMenu = 0;
		int currLen = -1;
		int maxLevel = 0;
		int menuCount = 0;
		int len = -1;
		String token = null;
		String currName = "";
		String currAction = "";
		String currTarget = "_self";
		int found = 0;

		// test for balanced braces - if balanced begin tokenizing
		if (s == null || s.indexOf("{") == -1) {
			parseError = true;
			return;
		}
		else {
			// Both tokenizers return the braces themselves as tokens. tokens2 drives the counting
			// pass and tokens drives the building pass.
			StringTokenizer tokens = new StringTokenizer(s, "{}", true);
			StringTokenizer tokens2 = new StringTokenizer(s, "{}", true);

			do {
				try {
					token = tokens2.nextToken();
				} catch (NoSuchElementException e) {
				}

  				// found records whether the previous brace was '{'. A '{' right after another '{'
  				// marks a submenu, and a '}' right after a '{' marks a leaf item. For example,
  				// "{File{Open*o.html}}{Help*h.html}" gives menuCount 1, len 1 and maxLevel 1.
  				if (token.charAt(0) == '{') {
					if (found != 0)
						menuCount++;
					found = 1;

					if (maxLevel < ++level)
						maxLevel = level;
				}
				else if (token.charAt(0) == '}') {
					if (found != 0)
						len++;
					found = 0;
					level--;
					// A '}' that closes no '{' stops the count below -1, which the check catches.
					if (level < -1)
						break;
				}
			} while (tokens2.hasMoreTokens());	

			// The brace count has to come back to -1 without ever dropping below it, or no menu
			// is built and popup() does nothing.
			if (level != -1) {
				parseError = true;
				return;
			}

			// parsing found no errors - proceed to tokenize to create menus
			actions=new String[len+1];
  		    targets=new String[len+1];
			// Slot counts come from the first pass, which is why the building pass can index these
			// arrays without bounds checks.
			menuItems=new MenuItem[len+1];
			menus=new Menu[menuCount+1];

			// parent[d] is the index in menus of the menu that receives entries at depth d.
			// parent[0] stays 0, so top-level groups go into mainMenu.
			int parent[] = new int[maxLevel+1];		
			mainMenu = new PopupMenu(currName);
			menus[0]=mainMenu;
			// A PopupMenu has to be added to a component before show can display it over that
			// component.
			add(mainMenu);

			token = null;
			// entry is true while the last brace seen was '{'. The first pass left level at -1, so
			// depths here match the counting pass.
			boolean entry = false;
			do {
				try {
					token = tokens.nextToken();
				} catch (NoSuchElementException e) {
				}

  				if (token.charAt(0) == '{') {
					if (entry != false) {
						// The group opened by the previous '{' holds a nested '{', so it becomes a
						// submenu. Its label is the text read just before this brace, such as
						// "File" in the example above.
						currMenu++;
						
						menus[currMenu]=new Menu(currName);
						menus[currMenu].setFont(menuFont);
						menus[parent[level]].add(menus[currMenu]);
						parent[level + 1] = currMenu;
					}
					entry = true;
					level++;
				}
				else if (token.charAt(0) == '}') {
  					// A group that closes with no nested brace becomes a leaf item, built from the
  					// last name, action and target that were read.
  					if (entry!=false) {
						currLen++;
						
						actions[currLen]=currAction;
						targets[currLen]=currTarget;

						menuItems[currLen]=new MenuItem(currName);
						menuItems[currLen].setFont(menuFont);
						menuItems[currLen].addActionListener(this);
						menuItems[currLen].
							setActionCommand(Integer.toString(currLen));

						// The item joins the menu for its depth. In the example, "Open" goes into
						// the File submenu and "Help" goes into mainMenu.
						menus[parent[level]].add(menuItems[currLen]);						
					}
					entry = false;
					level--;
				}
				else {
					// Whitespace between braces is ignored. Other text is split on '*' as name,
					// action and target.
					if (!token.trim().equals("") ) {
						StringTokenizer itemTokens = new StringTokenizer(token, "*");
						try {
							currName=itemTokens.nextToken();
							// "-" and "HR" both become the label "-", which AWT displays as a
							// separator line.
							if ((currName.equals("-"))||(currName.equalsIgnoreCase("HR"))) {
								currName="-"; 
							}
						}
						catch (NoSuchElementException e) {
							currName = "-";
						}

						try {
							currAction=itemTokens.nextToken();
						}
						catch (NoSuchElementException e) {
							currAction = "";
						}

						try {
							currTarget=itemTokens.nextToken();
						}
						catch (NoSuchElementException e) {
							// Without a target, the action opens in the applet's own frame, as
							// "_self" is used for showDocument and becomes "self" for scripts.
							currTarget = "_self";
						}
					}
				}			
			} while (tokens.hasMoreTokens());	
			return;
		}
	}
}
