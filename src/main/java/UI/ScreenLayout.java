/*
 * Picks which size of a title image to load for the requested dimensions, wraps text into lines
 * that fit a pixel width, and turns exceptions into localized messages for a TaskController.
 * loadImage compares the requested size against thresholds set by the constructors. wrapText and
 * showError are static. Wrapping breaks on spaces and newlines for the languages on its Latin
 * list, and character by character for any other stored MIDlet language.
 */
package UI;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.pim.PIMException;

import unnamed.BackupDeleteException;
import unnamed.Localization;
import unnamed.Log;
import unnamed.NoDataException;
import unnamed.RecordStoreUtils;
import unnamed.StoreException;
import unnamed.TaskException;

public class ScreenLayout {
	/**
	 * Thresholds for loadImage; the three-argument constructor sets them to 240 and 320, while the
	 * no-argument one leaves -1.
	 */
	int screenWidth = -1;
	int screenHeight = -1;
	
    public ScreenLayout(int width, int height, int aScreenSize)
    {
    	screenWidth = 240;
    	screenHeight = 320;
    }

    public final Image loadImage(TitleSet images, int width, int height) throws IOException
    {
    	// Both dimensions must be under screenHeight to avoid the large image, and both under
    	// screenWidth for the small one. Example with 240 and 320: 200x300 gives medium, 200x200
    	// gives small, and 240x320 gives large.
    	if ((width < screenHeight) && (height < screenHeight)) {
    		if ((width < screenWidth) && (height < screenWidth)) {
    			return Image.createImage(images.small);
    		}
    		return Image.createImage(images.medium);
    	}
    	else {
    		return Image.createImage(images.large);
    	}
    }

    public ScreenLayout() {
    }
    
    /**
     * Returns the lines in order. A line may end with a trailing space, and the last element is
     * whatever line was still being built, possibly empty.
     */
    public static String[] wrapText(Font font, String text, int width) {
		String currentLine = "";
		String candidateLine = "";
		Vector lines = new Vector();
		String currentWord = "";
		int currentWidth = 0;
		String whiteSpaceString = " ";
		int whiteSpaceWidth = font.stringWidth(whiteSpaceString);
		int whiteSpaceCharPos = 0;
		int currentLineWidth = 0;
		String language = "";
		
		try {
			// Any failure reading the stored language falls back to the empty string, which counts
			// as Latin.
			language = RecordStoreUtils.getLanguage("MIDletLanguage");
		} catch (Exception e) {
			language = "";
		}	
		
		boolean latinLang = language.equals("") || language.equals("en") || language.equals("de") || language.equals("es") || 
			language.equals("id") || language.equals("pt") || language.equals("pt_BR") || language.equals("sv") || 
			language.equals("fr") || language.equals("it") || language.equals("nl");  
		
		 
		if (latinLang) {
		
		boolean newLineProcessed = false;
		int len = 0;
		
		// Each pass cuts the next word off the text at the first space or newline, whichever comes
		// first.
		do {
			newLineProcessed = false;
			whiteSpaceCharPos = text.indexOf(whiteSpaceString);
			int newLinePos = text.indexOf("\n");
			
			if (newLinePos >= 0) {
				if ((newLinePos < whiteSpaceCharPos) || (whiteSpaceCharPos == -1)) {
					whiteSpaceCharPos = newLinePos;
					newLineProcessed = true;
				}
			}
			len = text.length();

			// The last word keeps any trailing separator
			if ((whiteSpaceCharPos == -1) || (whiteSpaceCharPos == len-1)) {
				if (len > 0) {
					currentWord = text.substring(0, len);
					text = "";
				}				
			}			
			else {
				currentWord = text.substring(0, whiteSpaceCharPos);
				text = text.substring(whiteSpaceCharPos + 1, len);
			}
			
			currentWidth = font.stringWidth(currentWord);

			if (currentWord != null) {
				boolean wordAdded = false;
				
				while (!wordAdded) {
					// A word wider than a whole line is split into pieces of its own
					if (currentWidth >= width - 8 && currentLineWidth == 0) {						
						while(currentWord.length() > 0) {
							String strTest = currentWord;
							// Drops one character at a time until the piece is narrower than width
							// minus 8, but keeps at least one character so the outer loop always
							// shortens the word.
							while((currentWidth >= width - 8) && (strTest.length() != 1)) {
								strTest = strTest.substring(0, strTest.length() - 1);
								currentWidth = font.stringWidth(strTest);
							}
							lines.addElement(strTest);
							currentWord = currentWord.substring(strTest.length());
							currentLineWidth = 0;
							currentLine = "";
							currentWidth = font.stringWidth(currentWord);
						}
					}
					
					// If the word does not fit after the current line, that line is emitted and
					// the loop retries the word on an empty line.
					if ((currentLineWidth + currentWidth) >= (width - 8)) {
						lines.addElement(currentLine);
						currentLineWidth = 0;
						currentLine = "";
					}
					else {
						candidateLine = currentLine + currentWord;
						currentWord = "";
						int tempCurrentWidth = currentWidth;
	
						if (currentLineWidth == 0) {
							currentWidth = tempCurrentWidth;
							currentLine = candidateLine;
							currentLineWidth = tempCurrentWidth;
							wordAdded = true;
						}
						else {
							currentWidth = tempCurrentWidth;
							currentLine = candidateLine;
							currentLineWidth = currentLineWidth + tempCurrentWidth;
							wordAdded = true;
						}
					}
				}
			}
			// A space follows each word not ended by a newline; if adding it reaches the limit,
			// the line is ended here.
			if (!newLineProcessed) {
				candidateLine = currentLine + " ";
				currentLine = candidateLine;
				currentLineWidth += whiteSpaceWidth;
				if (currentLineWidth >= width - 8)
					newLineProcessed = true;
			}

			if (newLineProcessed) {
				lines.addElement(currentLine);
				currentLineWidth = 0;
				currentLine = "";			
			}
		} while ((whiteSpaceCharPos != -1) && (whiteSpaceCharPos != len-1));
		lines.addElement(currentLine);
		}
		else {
			// Other languages wrap per character at the wider limit of width minus 30. procDone
			// drops a newline that comes right after a width break, so no empty line is added
			// there.
			int counter = 0; 
			int len = text.length();
			boolean procDone = false;
			
			while(counter < len) {
				char c = text.charAt(counter);
			
				if (c == '\n') {
					if (!procDone) {
						lines.addElement(currentLine);
						currentLine = "";
					}
					procDone = false;
				}
				else {
					currentLine = currentLine + c;
					procDone = false;
					
					if (font.stringWidth(currentLine) > (width - 30)) {
						lines.addElement(currentLine);
						currentLine = "";
						procDone = true;
					}
				}
				
				counter++;
			}
			if (counter == len) {
				lines.addElement(currentLine);
			}
		}
		
		String[] wrappedText = new String[lines.size()];
		lines.copyInto(wrappedText);
		return wrappedText;
	}
    
	/**
	 * Logs the exception, picks a localized message by its type, and shows it through
	 * appendMessageForYesNo; unlisted types keep the exception's toString text. action fills the
	 * argument of the PIMException message, while the TaskException branch replaces it with the
	 * app name.
	 */
	public static void showError(Exception e, TaskController controller, String action) {
		String msg = "";
		String[] args = new String[1];
		args[0] = "";	
		
		if (action != null) {
			args[0] = action;	
		}

		msg = e.toString();

		Log.log("Exception thrown - " + msg);
		
		// The first matching branch decides the message.
		if (e instanceof IOException) {
			msg = Localization.getString("IOException");
		} //io exception
		else if (e instanceof SecurityException) {
			msg = Localization.getString("PIMSecurityException");
		}
		else if (e instanceof TaskException) {
			args[0] = Localization.getString("AppName");			
			msg = Localization.format("SecurityException", args);
		}
		else if (e instanceof BackupDeleteException) {
			msg = Localization.getString("BackupDeleteFailure");
		}
		else if (e instanceof PIMException) {
			msg = Localization.format("PIMException", args);
		} //pim exception
		else if (e instanceof NoDataException) {
			// The backup mode is always 0 here, so neither no-data message is chosen
			int backupMode = 0;
	    	if (backupMode == 2)
	    		msg = Localization.getString("NoDataE");
	    	else if (backupMode == 1)
	    		msg = Localization.getString("NoDataC");
		}
		else if (e instanceof StoreException) {
		  msg = Localization.getString("NetworkError");
		}    	            	    	  			
		
		controller.appendMessageForYesNo(msg);

	}
}
