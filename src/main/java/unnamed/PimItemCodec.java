package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.Event;
import javax.microedition.pim.FieldFullException;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/** Encodes a PIMItem as a vCard or vCalendar string and parses such strings back into a PIMItem.
 * The PIMItem is wrapped in either VEVENT or VCARD.
 */
public final class PimItemCodec 
{	    
	/** maps a field code to a vCard field */
	private Hashtable fieldCodes;
	
	/** maps a parameter code to a vCard parameter */
	private Hashtable paramCodes;
	
	/** Device specific settings */
	private DeviceInfo deviceInfo;
	/** PIM Alarm date (pim item field DALARM) */
	private Date alarmDate;

	/** PIM  start date (pim item field DTSTART) */
	private Date startDate;

	/** Seconds from alarm to start date, or -1 if the event has no alarm */
	private int alarmOffset;
	

	/** Constructs a codec.
	 * 	A PIMItem could be 1 - Contact or 2 - Event */
	public PimItemCodec(int pimItemType, DeviceInfo deviceInfo) 
	{	
		alarmDate = null;
		startDate = null;
		alarmOffset = -1;
		this.deviceInfo = deviceInfo;
		// Each table holds both directions, name to code keyed by String and code to name keyed by
		// Integer; the key types differ, so the two never collide.
		fieldCodes = new Hashtable(30);
		paramCodes = new Hashtable(30);
		if(pimItemType == PIM.CONTACT_LIST) {
			fieldCodes.put("N", new Integer(Contact.NAME));	
			fieldCodes.put("ADR", new Integer(Contact.ADDR));	
			fieldCodes.put("NOTE", new Integer(Contact.NOTE));	
			fieldCodes.put("FN", new Integer(Contact.FORMATTED_NAME));	
			fieldCodes.put("TEL", new Integer(Contact.TEL));	
			fieldCodes.put("EMAIL", new Integer(Contact.EMAIL));	
			fieldCodes.put("TITLE", new Integer(Contact.TITLE));	
			fieldCodes.put("BDAY", new Integer(Contact.BIRTHDAY));	
			fieldCodes.put("ORG", new Integer(Contact.ORG));	
			fieldCodes.put("URL", new Integer(Contact.URL));	
			// 1000: categories, not a standard Contact field
			fieldCodes.put("CATEGORIES" , new Integer(1000));
	
			// inverse mapping		
			fieldCodes.put(new Integer(Contact.NAME), "N");	
			fieldCodes.put(new Integer(Contact.ADDR), "ADR");	
			fieldCodes.put(new Integer(Contact.NOTE), "NOTE");	
			fieldCodes.put(new Integer(Contact.FORMATTED_NAME), "FN");
			fieldCodes.put(new Integer(Contact.TEL), "TEL");	
			fieldCodes.put(new Integer(Contact.EMAIL), "EMAIL");	
			fieldCodes.put(new Integer(Contact.TITLE), "TITLE");	
			fieldCodes.put(new Integer(Contact.BIRTHDAY), "BDAY");	
			fieldCodes.put(new Integer(Contact.ORG), "ORG");	
			fieldCodes.put(new Integer(Contact.URL), "URL");	
	
			// extra params
			paramCodes.put("HOME", new Integer(Contact.ATTR_HOME));	
			paramCodes.put("FAX", new Integer(Contact.ATTR_FAX));	
			paramCodes.put("AUTO", new Integer(Contact.ATTR_AUTO));	
			paramCodes.put("CELL", new Integer(Contact.ATTR_MOBILE));	
			paramCodes.put("OTHER", new Integer(Contact.ATTR_OTHER));	
			paramCodes.put("PAGER", new Integer(Contact.ATTR_PAGER));	
			paramCodes.put("PREF", new Integer(Contact.ATTR_PREFERRED));	
			paramCodes.put("SMS", new Integer(Contact.ATTR_SMS));	
			paramCodes.put("WORK", new Integer(Contact.ATTR_WORK));	
	
			// inverse mapping
			paramCodes.put(new Integer(Contact.ATTR_HOME), "HOME");	
			paramCodes.put(new Integer(Contact.ATTR_FAX), "FAX");	
			paramCodes.put(new Integer(Contact.ATTR_AUTO), "AUTO");	
			paramCodes.put(new Integer(Contact.ATTR_MOBILE), "CELL");	
			paramCodes.put(new Integer(Contact.ATTR_OTHER), "OTHER");	
			paramCodes.put(new Integer(Contact.ATTR_PAGER), "PAGER");	
			paramCodes.put(new Integer(Contact.ATTR_PREFERRED), "PREF");	
			paramCodes.put(new Integer(Contact.ATTR_SMS), "SMS");	
			paramCodes.put(new Integer(Contact.ATTR_WORK), "WORK");	
		} else if(pimItemType == PIM.EVENT_LIST) {
			fieldCodes.put("SUMMARY", new Integer(Event.SUMMARY));	
			fieldCodes.put("DESCRIPTION", new Integer(Event.NOTE));	
			fieldCodes.put("LOCATION", new Integer(Event.LOCATION));	
			fieldCodes.put("DTEND", new Integer(Event.END));	
			fieldCodes.put("DTSTART", new Integer(Event.START));	
			fieldCodes.put("DALARM", new Integer(Event.ALARM));	
			fieldCodes.put("CLASS", new Integer(Event.CLASS));
			// 1000: categories, not a standard Event field
			fieldCodes.put("CATEGORIES" , new Integer(1000));
			
			// inverse mapping		
			fieldCodes.put(new Integer(Event.SUMMARY), "SUMMARY");	
			fieldCodes.put(new Integer(Event.NOTE), "DESCRIPTION");	
			fieldCodes.put(new Integer(Event.LOCATION), "LOCATION");	
			fieldCodes.put(new Integer(Event.END), "DTEND");	
			fieldCodes.put(new Integer(Event.START), "DTSTART");	
			fieldCodes.put(new Integer(Event.ALARM), "DALARM");	
			fieldCodes.put(new Integer(Event.CLASS), "CLASS");	
			fieldCodes.put(new Integer(1000), "CATEGORIES");	
		
			paramCodes.put("CONFIDENTIAL", new Integer(Event.CLASS_CONFIDENTIAL));		
			paramCodes.put("PRIVATE", new Integer(Event.CLASS_PRIVATE));		
			paramCodes.put("PUBLIC", new Integer(Event.CLASS_PUBLIC));	
	
			// inverse mapping		
			paramCodes.put(new Integer(Event.CLASS_CONFIDENTIAL), "CONFIDENTIAL");		
			paramCodes.put(new Integer(Event.CLASS_PRIVATE), "PRIVATE");		
			paramCodes.put(new Integer(Event.CLASS_PUBLIC), "PUBLIC");	
		}	
	}	

	//*****************************************************************************
	//* Create String From PIMItem
	//*****************************************************************************
	/** Encode a given PIMItem as a vCard or vCalendar string
	 * @param item
	 */
	public final String serialize(PIMItem item) 
	{
		Log.log("ParsePIMItem :: Start");
		int[] fields = item.getFields();
		PIMList list = item.getPIMList();
		StringBuffer pimItem = new StringBuffer(300); 
		if (item instanceof Contact) {
			pimItem.append("BEGIN:VCARD\n");
			pimItem.append("VERSION:2.1\n");
		} else if (item instanceof Event) {
			// Reset per event because the alarm line is written only after all fields, from values
			// formatField records on the way.
			startDate = null;
			alarmOffset = -1;
			pimItem.append("BEGIN:VCALENDAR\n");
			pimItem.append("VERSION:1.0\n");
			pimItem.append("BEGIN:VEVENT\n");
		}
		
		for (int i = 0; i < fields.length; i++) {		
			int maxValues = item.countValues(fields[i]);			
			for (int j = 0; j < maxValues; j++) {
				int attr;
				try {
					attr = item.getAttributes(fields[i], j);
				} catch (Exception e) {
					//called because some phones do not have attribute field.
					attr = PIMItem.ATTR_NONE ;
				}
				pimItem.append(formatField(item, list, fields[i], j, attr));
				Log.log("ParsePIMItem :: getString returned");
			}	
		}
		Log.log("ParsePIMItem :: getting categories");
		String[] categories = item.getCategories();
		int catLen = categories.length;
		if (catLen > 0) {
			// Categories are joined with ';', e.g. "CATEGORIES:Work;Family".
			pimItem.append("CATEGORIES:");
			for (int t = 0; t < catLen; t++) {
				pimItem.append(categories[t]);
				if (t < (catLen - 1)) {
					pimItem.append(";");
				}
			}	
			pimItem.append("\n");
		}
		if (item instanceof Contact) {
			pimItem.append("END:VCARD");
		} else if (item instanceof Event) {
			if(alarmOffset != -1 && startDate != null) {
				// put in alarm
				alarmDate = new Date(startDate.getTime()-alarmOffset*1000L);
				String alarm = BackupClient.formatDate(alarmDate, 1);
				if (!alarm.equals("")) {
					pimItem.append("DALARM:").append(alarm).append("\n");
				}				
			}
			pimItem.append("END:VEVENT").append("\n");
			pimItem.append("END:VCALENDAR");
		}
		Log.log("ParsePIMItem :: End");
		return pimItem.toString();
	}

	/** Obtain the vCard parameter string from the PIM attribute mask. */
	private String attributeString(int a) {
		// Walks single bits downward from ATTR_WORK, halving the mask, so higher bits come first:
		// WORK|HOME gives ";WORK;HOME". Bits above ATTR_WORK are never emitted.
		int mask  = Contact.ATTR_WORK;
		StringBuffer val = new StringBuffer(10);
		while (a != 0 && mask != 0) {
			if ((a & mask) != 0) {
				a -= mask;
				String attrStr = (String)paramCodes.get(new Integer(mask));
				if (attrStr != null) {
					val.append(";");
					val.append(attrStr);
				}
			}
			mask /= 2;
		}
		return val.toString();
	}
	
	/** Returns string corresponding to a PIM field.
	 * @param item
	 * @param list
	 * @param field
	 * @param index
	 * @param attr
	 */
	private String formatField(PIMItem item, PIMList list,	 int field, int index, int attr) 
	{
		Log.log("getString :: Start");
		String fieldlabel = (String) fieldCodes.get(new Integer(field));
		// Fields without a vCard name, and binary or boolean fields below, produce no line at all.
		if (fieldlabel == null)
			return "";
		Log.log("getString :: field = " + field + " | fieldlabel = " + fieldlabel + " | index = " + index + " | attr = " + attr);
		try {
			StringBuffer d = new StringBuffer(50);
			String extraParams = attributeString(attr);
			d.append(fieldlabel);
			d.append(extraParams);
			d.append(":");
			int dataType = list.getFieldDataType(field);
			
			if (dataType == PIMItem.BINARY) {
				return "";
			} 		
			if (dataType == PIMItem.BOOLEAN) {
				return "";
			}
			if (dataType == PIMItem.INT) {
				// For events only ALARM and CLASS add a value; ALARM writes nothing now because
				// the alarm needs the start date.
				int intValue = item.getInt(field, index);
				if (item instanceof Event){
					if (field == Event.ALARM ) {
						//get offset to start date if 'alarm' field
						alarmOffset = intValue;
						//alarm is saved later, after start date is available
						return "";
					}
					if (field == Event.CLASS) {
						// get class field
						String intLabel = (String) paramCodes.get(new Integer(intValue));
						if (intLabel != null) {
							d.append(intLabel);
						}
					}
				} else {
					d.append(intValue);
				}
			} else if (dataType == PIMItem.DATE) {
				Date date = new Date(item.getDate(field, index));
				if (item instanceof Event){
					if (field == Event.START) {
						//get start date if 'start' field
						startDate = date;
					}
				}
				String sdate = BackupClient.formatDate(date, 1);
				if (!sdate.equals("")) {
					d.append(sdate);
				} 
			} else if (dataType == PIMItem.STRING) {
				String stringValue = item.getString(field, index);
				if (field == Contact.UID) {
					// do nothing
				} else if (stringValue != null) {
					d.append(escape(stringValue));
				} else {
					return "";
				}	
			} else if (dataType == PIMItem.STRING_ARRAY) {
				String[] array = item.getStringArray(field, index);
				// Every element is followed by ';' and a null leaves an empty slot; the last ';'
				// is then removed: {"Doe","John",null} gives "Doe;John;".
				for(int k = 0; k < array.length; k++)	{
					if (array[k] == null) {
						d.append(";");
					} else {
						d.append(escape(array[k]));
						d.append(";");
					}
				}
				d.deleteCharAt(d.length()-1);
			}
			d.append("\n");
			Log.log("getString :: End");
			return d.toString();		
		} catch (Exception e) {
			// Any failure drops just this field, so one bad value does not abort the whole item.
			Log.log("ContactParser :: getString :: Exception" + e.toString());
		}
		return "";
	}
	
	/** Escape semicolons and line breaks in a string.
	 * @param str
	 */
	private static String escape(String str) {
		// ';' becomes "/sc/" so it cannot split values; line breaks become "=0D=0A" so the value
		// stays on one line.
		str = BackupClient.replaceAll(str,";","/sc/");
		str = BackupClient.replaceAll(str,"\r","");
		str = BackupClient.replaceAll(str,"\n","=0D=0A");
		return str;
	}

	/** Unescape a Escaped string 
	 * @param str
	 */
	private static String unescape(String str) {
		str = BackupClient.replaceAll(str,"=SC",";");
		return str;
	}
	
	//*****************************************************************************
	//* Parse Data and create new Contact
	//*****************************************************************************
	
	/** Parse contact data and insert into newly created PIMItem
	 * @param data
	 * @param item
	 */
	public final void parse(String data, PIMItem item) 
	{
		// reset start and alarm dates
		if (item instanceof Event){
			alarmDate = null;
			startDate = null;
		}
		
		/* Replace the character sequences that would interfere 
		 * with line-mapping, eg. &#xD; and \r; =0D=0A stays until the line is split off
		 */
		
		// Preprocessing 
		data = BackupClient.replaceAll(data,"&#xD;","\n");	
		// Escaped semicolons become "=SC" before any splitting and are turned back into ';' only
		// after the value is split in parseLine.
		data = BackupClient.replaceAll(data,"/sc/","=SC");
		data = BackupClient.replaceAll(data,"=20"," ");
		data = BackupClient.replaceAll(data,"\r","");	
		
		Log.log("Parsing PIMItem :: " + data);		
		
		// Extract vCard field and pass to parseLine
		String line = nextLine(data);		
		
		while (line != null) 	
		{
			// "=0D=0A" is expanded only after the line is split off, so an embedded break never
			// ends a field early.
			parseLine(BackupClient.replaceAll(line,"=0D=0A","\n"), item, null);	// turn =0D=0A into a newline
			if (line.length() + 1 < data.length())  {
				// Skips the line and the '\n' that ended it.
				data = data.substring(line.length() + 1, data.length());	
				line = nextLine(data);						
			} else { // we've reached the end
				line = null;
			}
		}

		// if event, insert DALARM
		if (item instanceof Event) {			
			try {
				if (startDate != null) {
					// add start date					
					item.addDate(Event.START, 0, startDate.getTime());
					if (alarmDate != null) {
						//set alarm based on start date
						int secondDiff = (int)	((startDate.getTime() - alarmDate.getTime())/1000);
						item.addInt(Event.ALARM, 0, secondDiff);
					}
				} 
			} catch (Exception e) {
				Log.log("Exception while adding alarm / start date. Exception - " + e.toString());
			}
		}
	}
	
	/** Parse vCard formatted line and add it to PIMItem */
	private void parseLine(String line, PIMItem item,	Integer serverID) 
	{	
		/** Ignore BEGIN, END, VERSION types. */
		if (line.startsWith("BEGIN") || line.startsWith("END") ||	line.startsWith("VERSION") 
				|| line.startsWith("UID") || line.startsWith("LAST-") || line.startsWith("REV")) {
			return;
		}
		// Text before the first ':' holds the field name and its parameters, e.g. "TEL;CELL;PREF".
		String name = line.substring(0, line.indexOf(':'));
		String value =  line.substring(line.indexOf(':') + 1, line.length());
		if (value.length() == 0) {
			return;
		}
		
		Vector params = new Vector(5);
		BackupClient.splitString(name, params, ';');
		if (params.isEmpty()) return;
		
		String param = (String) params.elementAt(0);
		int field = fieldCodeOf(param);
		
		Vector values = new Vector(5);
		BackupClient.splitString(value, values, ';');
		if (values.isEmpty()) return;

		// resolve any escape characters
		if (value.indexOf("=SC") != -1) { // escape char
			// Only needed when an escaped semicolon is present.
			int vSize = values.size();
			for (int i = 0; i < vSize; i++) {
				String val = (String)values.elementAt(i);
				val = unescape(val);
				values.setElementAt(val, i);
			}
		}
		
		if (field != -1) {
			int mask = paramMask(params);
			storeField(item, field, mask, values);
		} else {
			Log.log("Field not in HashTable - " + param);
		}
	}
	
	/** Obtain corresponding PIM field code from string field name. */
	private int fieldCodeOf(String s) {
		try {
			Integer i = (Integer)fieldCodes.get(s);
			if (i == null) {
				return -1;
			} else {
				return i.intValue();
			}
		} catch (Exception e) {
			return -1;
		}
	}
	
	/** Get Mask value for a Vector of String parameters 
	 * @param params
	 * @return mask value
	 */
	private int paramMask(Vector params) {
	
		// A name alone carries no parameters. Otherwise matched codes are added: "TEL;CELL;PREF"
		// gives ATTR_MOBILE + ATTR_PREFERRED.
		if (params.size() < 2) {
			return PIMItem.ATTR_NONE;
		}
		int retAttr = 0;
		try {
			int attrSize = params.size();
			for (int i = 0; i < attrSize; i++) {
				String mappedAttr = (String) params.elementAt(i);
				Integer currMask  = (Integer) paramCodes.get(mappedAttr);
				if (currMask != null) {
					retAttr += currMask.intValue();
				}
			}
		} catch (Exception e) {
			//since best effort is required, any error is ignored
		}
		return retAttr;
	}

	
	/** Store the given field to the item.
	 * @param item
	 * @param field
	 * @param attr
	 * @param stringResult
	 */
	private PIMItem storeField(PIMItem item, int field,	int attr, Vector stringResult)
	{
		PIMList list = item.getPIMList();
	
		if (item instanceof Event || field == 1000) {
			try {
				if (field ==  1000) {
					// maxCategories of -1 means no limit; it is always smaller than the count
					// here, so it is replaced by the full count. A limit of 0 adds nothing.
					int numVal = list.maxCategories() < stringResult.size() ?
						list.maxCategories():stringResult.size();
					if (numVal == -1) {
						numVal = stringResult.size();
					}
					for (int i = 0; i < numVal; i++) {
						String cat = (String) stringResult.elementAt(i);
						item.addToCategory(cat);
					}
					return item;
				} else if (field == Event.CLASS) {
					// The class text, e.g. "PRIVATE", is mapped back to its int value; unknown
					// text stores nothing.
					Integer currMask  = (Integer) paramCodes.get(stringResult.elementAt(0));
					if (currMask != null) {
						item.addInt(field, attr, currMask.intValue());
					}
					return item;
				}else if (field ==  Event.ALARM) {
					// Only recorded; parse adds START and ALARM after every line has been read.
					alarmDate = parseDate((String) stringResult.elementAt(0));
					return item;
				}else if (field ==  Event.START) {
					startDate = parseDate((String) stringResult.elementAt(0));
					return item;
				}
			} catch (Exception e) {
				// An exception here is logged and the field then goes through the generic handling
				// below.
				Log.log("Exception through while trying to add event field " + field
						+ " . Exception - " + e.toString());
			}
		}
		if (!list.isSupportedField(field)) {
			Log.log("Unsupported field found - " + field);
			return item;
		}
		int type = list.getFieldDataType(field);
		
		//each type corresponds to a set add function
		try {
			if (type == PIMItem.BOOLEAN) {
				item.addBoolean(field, attr, ((String) stringResult.elementAt(0))
									.equals("1"));
			}
			if (type == PIMItem.DATE) {
				item.addDate(field, attr, parseDate((String) stringResult.elementAt(0))
									.getTime());
			}
			if (type == PIMItem.INT) {
				item.addInt(field, attr, Integer
									.parseInt((String) stringResult.elementAt(0)));
			}
			if (type == PIMItem.STRING) {
				item.addString(field, attr, (String) stringResult.elementAt(0));
			}
			if (type == PIMItem.STRING_ARRAY) {
				String[] tempArray = new String[list.stringArraySize(field)];
				// Values beyond the list's array size are dropped and empty strings are left null.
				int numVal = tempArray.length > stringResult.size() ?
						stringResult.size():tempArray.length;
				for (int i = 0; i < numVal; i++) {
					if (!((String) stringResult.elementAt(i)).equals("")) {
						tempArray[i] = (String) stringResult.elementAt(i);
					}
				}
				
				boolean isReversed = (deviceInfo.getDeviceFlags() & DeviceInfo.flagKnownDevice) != 0;
				// On devices with flagKnownDevice the first two name parts are swapped, only when
				// both are present.
				if ((field == Contact.NAME) && isReversed &&
						(tempArray[0] != null) && (tempArray[1] != null)) {
					String temp = tempArray[0];
					tempArray[0] = tempArray[1];
					tempArray[1] = temp;
				}
				item.addStringArray(field, attr, tempArray);
			}
		} catch (FieldFullException e) {
			Log.log("FieldFullException Exception through while trying to add field " + field
					+ " . Exception - " + e.toString());
		}catch (Exception e) {
			Log.log("Exception through while trying to add field " + field
					+ " . Exception - " + e.toString());
		}
		
		return item;
	}
	
	/** get the next line in the PIM field */
	private static String nextLine(String data) {
		
		if (data.equals("")) {
			return null;
		}
		int firstColon = data.indexOf(':');
		// Remember that a line in vCard is either terminated by next \n,
		// or the next field on next - that means the line may end on a \n
		// and some other \n may come before end of line. hence, lastIndex instead of indexOf
		// The next field's colon is looked for after the line's first \n, as a value may hold a colon.
		int lastLocation = data.lastIndexOf('\n', data.indexOf(':', Math.max(firstColon+1, data.indexOf('\n', firstColon))));
		if (lastLocation == -1) {
			return data;
		} else {
			return data.substring(0, lastLocation);
		}
	}
	
	private static Date parseDate(String s) {
		// Expects digits as YYYYMMDD, any character at index 8, then HHMMSS; anything after index
		// 15 is ignored, and the time is read in the default time zone. Shorter strings or
		// non-digits throw.
		Calendar cal = Calendar.getInstance();	    
		cal.set(Calendar.YEAR, Integer.parseInt(s.substring(0, 4)));
		// Calendar months count from 0.
		cal.set(Calendar.MONTH, Integer.parseInt(s.substring(4, 6)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(6, 8)));
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(9, 11)));
		cal.set(Calendar.MINUTE,Integer.parseInt(s.substring(11, 13)));
		cal.set(Calendar.SECOND, Integer.parseInt(s.substring(13, 15)));
		cal.set(Calendar.MILLISECOND, 0);
	    return cal.getTime();
	}
}
