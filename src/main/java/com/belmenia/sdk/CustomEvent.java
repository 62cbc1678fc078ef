/*
 * Holds one custom event (a name, an optional source and a creation time) and turns it into a JSON
 * object or a four-field comma-separated line that starts with "custom". createEventFromCsv
 * rebuilds an event from that line, so toCsv and the parser must keep the same field order: type,
 * name, time in milliseconds, source. The constructors chain so that each sets the name first,
 * then the checked source, then the date.
 */
package com.belmenia.sdk;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains data about a single custom event
 */
class CustomEvent implements Event {
	
	private final static String JSON_VALUE = "name";
	private final static String JSON_DATE = "date";
	private final static String JSON_SOURCE = "source";
	private final static char CSV_DELIMITER = ',';

	private String name = "";
	private String source;
	private Date createdAt = new Date();
	
	public static CustomEvent createEventFromCsv(String csvLine) throws ParseException {
		CustomEvent retVal;
		// split drops trailing empty strings, so "custom,x,123," yields 3 fields and is rejected.
		// A name containing a comma yields extra fields: the date and the source (which has none)
		// are the last two, so the fields between the first and those make up the name again.
		String [] fields = csvLine.split(",");
		// For example, "custom,a,b,1700,null" splits into 5 fields and becomes {"custom", "a,b",
		// "1700", "null"}, so the name is "a,b" and the source is null.
		if (fields.length > 4) {
			fields = new String[] {fields[0], TextUtils.join(",", Arrays.copyOfRange(fields, 1, fields.length - 2)),
					fields[fields.length - 2], fields[fields.length - 1]};
		}
		String source;
		Date date;
		String value;
		
		if (fields.length == 4) {
			if ("custom".equals(fields[0])) {
				source = tokenIsEmpty(fields[3]) ? null : fields[3];
				// A date token that is not a number makes Long.valueOf throw NumberFormatException
				// rather than ParseException; an empty or "null" date falls back to the current
				// time.
				date = tokenIsEmpty(fields[2]) ? new Date() : new Date(Long.valueOf(fields[2]));
				value = tokenIsEmpty(fields[1]) ? null : fields[1];
				// The source passes through setSource, so an unsupported source name throws
				// IllegalArgumentException here.
				retVal = new CustomEvent(source, date, value);
			} else {
				throw new ParseException("First token is not 'custom'", 0);
			}
		} else {
			throw new ParseException("Wrong number of tokens. Found <" + fields.length + "> should be 4", 0);
		}
		return retVal;
	}

	/**
	 * The literal "null" counts as empty because toCsv writes a missing name or source that way.
	 */
	private static boolean tokenIsEmpty(String token) {
		return TextUtils.isEmpty(token) || "null".equals(token);
	}

	/**
	 * Default constructor. Creates an event with an empty name.
	 */
	public CustomEvent() {
	}
	
	public CustomEvent(String value) {
		this();
		setValue(value);
	}
	
	public CustomEvent(String source, String value) {
		this(value);
		setSource(source);
	}
	
	private CustomEvent(String source, Date date, String value) {
		this(value);
		setSource(source);
		setCreatedAt(date);
	}
	
	@Override
	public JSONObject toJson() {
		
		JSONObject retVal = new JSONObject();
		
		try {
			retVal.put(JSON_VALUE, name);
			// JSON carries the date in whole seconds while the CSV keeps milliseconds, so 1500 ms
			// becomes 1.
			retVal.put(JSON_DATE, createdAt.getTime() / 1000);
			if (!TextUtils.isEmpty(source)) retVal.put(JSON_SOURCE, source);
		} catch (JSONException e) {
			Carnival.getLogger().e(Global.LOG_TAG, "Error converting CustomEvent to JSON: " + e.getLocalizedMessage());
		}
		
		return retVal;
	}

	@Override
	public String toCsv() {
		
		StringBuilder csv = new StringBuilder();
		
		csv.append("custom");
		csv.append(CSV_DELIMITER);
		csv.append(name);
		csv.append(CSV_DELIMITER);
		csv.append(createdAt.getTime());
		csv.append(CSV_DELIMITER);
		csv.append(source);
		
		return csv.toString();
	}
	
	@Override
	public EventType getType() {
		return EventType.TYPE_CUSTOM;
	}

	public String getValue() {
		return name;
	}

	public void setValue(String value) {
		this.name = value;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		// Every path that sets a source, the CSV parser included, is checked here, and the field
		// keeps its old value when this throws.
		if (!EventSource.isNameValid(source)) {
			throw new IllegalArgumentException("Event source (" + source
					+ ") is not supported. See EventSource for valid sources");
		}
		
		this.source = source;
	}

	public Date getCreatedAt() {
		return createdAt;
	}
	
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	@Override
	public boolean equals(Object obj) {
		// Two events are equal when name, source and creation time, to the millisecond, all match;
		// hashCode combines the same three fields, so equal events hash alike.
		return obj != null
				&& obj instanceof CustomEvent
				&& (obj == this || (Objects.equals(name, ((CustomEvent) obj).name)
						&& Objects.equals(source, ((CustomEvent) obj).source)
						&& Objects.equals(createdAt, ((CustomEvent) obj).createdAt)));
	}

	@Override
	public int hashCode() {
		final int prime = 29;
		int result = 12;

		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		result = prime
				* result
				+ ((createdAt == null) ? 0 : createdAt.hashCode());

		return result;
	}
}
