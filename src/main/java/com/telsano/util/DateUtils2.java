/*
 * Formats and parses dates as UTC strings with milliseconds, and supplies a Gson that uses them
 * for every Date. Both directions go through a per-thread SimpleDateFormat, because that class is
 * not thread-safe. The instance is held softly, so it may be dropped under memory pressure and is
 * rebuilt on next use.
 */
package com.telsano.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils2 {
  public static final String formatDate(Date value) {
    return value != null ? getThreadFormat().format(value) : null;
  }
  
  public static final Date parseDate(String value) {
	if(value == null || value.length() <= 0) {
	  return null;
	}
	  
	ParsePosition p = new ParsePosition(0);
	Date v = getThreadFormat().parse(value, p);
	// Returns null when nothing parsed (index still 0); a string whose start parses is accepted
	// even if more text follows.
	return p.getIndex() != 0 ? v : null;
  }
  
  public static final Gson createGson() {
    return 
      new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .registerTypeAdapter(Date.class, new DateTypeAdapter())
        .create();
  }
  
  private static final class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
	// serializer entry point
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
	  return new JsonPrimitive(DateUtils2.formatDate(src));
	}
	
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
	  return DateUtils2.parseDate(json.getAsString());
	}
  }
  
  private static final SimpleDateFormat createFormat() {
    // The Z is a literal, not a zone pattern, so output is UTC only because of the zone set next.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",Locale.US);
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	return sdf;
  }
  
  private static final ThreadLocal<SoftReference<SimpleDateFormat>> formatHolder = new ThreadLocal<SoftReference<SimpleDateFormat>>() {
	/* (non-Javadoc)
	 * @see java.lang.ThreadLocal#initialValue()
	 */
	@Override
	protected SoftReference<SimpleDateFormat> initialValue() {
	  return createHolder();
	}
	
	protected SoftReference<SimpleDateFormat> createHolder() {
	  return new SoftReference<SimpleDateFormat>(createFormat());
	}
  };
  
  private static final SimpleDateFormat getThreadFormat() {
	SoftReference<SimpleDateFormat> reference=formatHolder.get();
    SimpleDateFormat sdf = reference.get();
	// The garbage collector may have cleared the soft reference; a new format then replaces it for
	// this thread.
	if(sdf == null) {
	  sdf = createFormat();
	  formatHolder.set(new SoftReference<SimpleDateFormat>(sdf));
	}
	return sdf;
  }
}
