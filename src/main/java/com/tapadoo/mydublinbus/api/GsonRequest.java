/*
 * Generic Volley request that decodes a response body into the given class with one shared Gson
 * instance. Gson reads and writes `Date` fields through `DateTimeAdapter`. Volley calls
 * `parseNetworkResponse` off the main thread and passes the parsed object to `deliverResponse`,
 * which forwards it to the listener. Any decoding failure becomes a `ParseError` for the error
 * listener.
 */
package com.tapadoo.mydublinbus.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GsonRequest<T> extends Request<T> {

    /**
     * Built once in the static block and shared by every request; `serializeNulls` and pretty
     * printing affect only output, not parsing.
     */
    private static Gson gson;

    static {
        final GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        builder.setPrettyPrinting();
        builder.registerTypeAdapter(Date.class, new DateTimeAdapter());
        gson = builder.create();
    }

    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset named in the response headers rather than
            // assuming UTF-8.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Cache headers are attached so Volley can honour them for requests that allow
            // caching.
            return Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

    /**
     * Dates are day-first strings on a 24-hour clock, e.g. "dd/MM/yyyy HH:mm:ss". The same pattern
     * is used for reading and writing. The one format is shared by Volley's parsing threads, so its
     * use is synchronized.
     */
    public static class DateTimeAdapter implements JsonDeserializer, JsonSerializer<Date> {
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK);

        public DateTimeAdapter() {
            // Strings are taken as UTC. For example, "25/12/2015 14:30:00" parses to 14:30 UTC,
            // whatever the device's zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            String dateFormatAsString = dateFormat.format(date);
            return new JsonPrimitive(dateFormatAsString);
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
            return parseDate(jsonElement, type, context);
        }

        public synchronized Date parseDate(JsonElement json, Type type, JsonDeserializationContext context) {
            // Objects and arrays are rejected, as only a primitive can hold the date text.
            if (!(json instanceof JsonPrimitive)) {
                throw new JsonParseException("The date should be a string value");
            }

            try {
                return dateFormat.parse(json.getAsString());
            } catch (ParseException e) {
                // Wraps the checked `ParseException` so it can leave through Gson's unchecked
                // error path.
                throw new JsonParseException(e);
            }
        }
    }
}
