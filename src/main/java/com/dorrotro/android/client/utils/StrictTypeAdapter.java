/*
 * Builds Gson builders whose deserializers refuse JSON values of the wrong kind, so a quoted "5"
 * cannot fill an int field and a number cannot fill a String field. typeSafeGsonBuilder registers
 * one checking deserializer per target type, and GsonBuilder() adds
 * NullCheckCollectionAdapterFactory on top of those. Each deserializer tests the JSON primitive's
 * kind, and for short and int also its range, before converting. A mismatch throws
 * JsonParseException carrying the offending JSON text.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

@SuppressWarnings({"unused","WeakerAccess"})
public class StrictTypeAdapter {
	// Each call returns a new builder, so callers may add their own settings without affecting
	// other users.
	public static GsonBuilder GsonBuilder() {
		return typeSafeGsonBuilder().registerTypeAdapterFactory(new NullCheckCollectionAdapterFactory());
	}

	public static GsonBuilder typeSafeGsonBuilder(){
		GsonBuilder rc = new GsonBuilder();
		// Gson matches adapters by exact type, so the primitive TYPE and the boxed class are
		// registered separately; otherwise int fields and Integer fields would be checked
		// differently.
		rc.registerTypeAdapter(Boolean.TYPE, new JsonBooleanDeserializer());
		rc.registerTypeAdapter(Boolean.class, new JsonBooleanDeserializer());
		rc.registerTypeAdapter(Integer.TYPE, new JsonIntegerDeserializer());
		rc.registerTypeAdapter(Integer.class, new JsonIntegerDeserializer());
		rc.registerTypeAdapter(Short.TYPE, new JsonShortDeserializer());
		rc.registerTypeAdapter(Short.class, new JsonShortDeserializer());
		rc.registerTypeAdapter(Long.TYPE, new JsonLongDeserializer());
		rc.registerTypeAdapter(Long.class, new JsonLongDeserializer());
		rc.registerTypeAdapter(String.class, new JsonStringDeserializer());
		// With this registered, a JsonArray field given an object or primitive fails to parse
		// instead of being filled with it.
		rc.registerTypeAdapter(JsonArray.class, new JsonArrayDeserializer());
		return rc;
	}

	// Wraps String in quotes: "
	private static class JsonStringTypeAdapter extends TypeAdapter<String> {

		@Override
		public String read(JsonReader reader) throws IOException {
			// The token is peeked first because nextString would also return a number token as
			// text; anything but a string, including null, is rejected.
			@SuppressWarnings("ConstantConditions") final boolean isStringToken = JsonToken.STRING.equals(reader.peek());
			if (!isStringToken) throw new JsonParseException("Invalid type or null provided for String value");
			return reader.nextString();
		}

		@Override
		public void write(JsonWriter writer, String value) throws IOException {
			writer.value(value);
		}
	}

	private static class JsonStringDeserializer implements JsonDeserializer<String> {
		@Override
		public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// getAsJsonPrimitive throws IllegalStateException for an object or array, so those
			// fail before the String check runs.
			final boolean isString = json.getAsJsonPrimitive().isString();
			if (!isString) throw new JsonParseException(json.toString() + " is not String value");
			return json.getAsJsonPrimitive().getAsString();
		}
	}

	private static class JsonLongDeserializer implements JsonDeserializer<Long> {

		@Override
		public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Only the kind is checked here, with no range check, so any JSON number is accepted
			// and converted by getAsLong.
			final boolean isNumeric = json.getAsJsonPrimitive().isNumber();
			if (!isNumeric) throw new JsonParseException(json.toString() + " is not valid long value");
			return json.getAsJsonPrimitive().getAsLong();
		}
	}

	private static class JsonShortDeserializer implements JsonDeserializer<Short> {
		@Override
		public Short deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			final JsonPrimitive primitive = json.getAsJsonPrimitive();
			// The range is checked through getAsLong before narrowing, so 40000 is rejected
			// instead of getAsShort wrapping it to -25536; the && keeps getAsLong from running on
			// non-numbers.
			final boolean isParsedNullCorrectly = primitive.isNumber() && (primitive.getAsLong() <= Short.MAX_VALUE && primitive.getAsLong() >= Short.MIN_VALUE);
			if (!isParsedNullCorrectly) throw new JsonParseException(json.toString() + " is not valid short value");
			return primitive.getAsShort();
		}
	}

	private static class JsonIntegerDeserializer implements JsonDeserializer<Integer> {
		@Override
		public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			final JsonPrimitive primitive = json.getAsJsonPrimitive();
			// Same check with int bounds: 3000000000 exceeds 2147483647 and is rejected rather
			// than wrapped.
			final boolean isParsedNullCorrectly = primitive.isNumber() && (primitive.getAsLong() <= Integer.MAX_VALUE && primitive.getAsLong() >= Integer.MIN_VALUE);
			if (!isParsedNullCorrectly) throw new JsonParseException(json.toString() + " is not valid int value");
			return primitive.getAsInt();
		}
	}

	private static class JsonBooleanDeserializer implements JsonDeserializer<Boolean> {
		@Override
		public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Only the literals true and false pass; the string "true" or the number 1 is
			// rejected.
			final boolean isBoolean = json.getAsJsonPrimitive().isBoolean();
			if (!isBoolean) throw new JsonParseException(json.toString() + " is not boolean value");
			return json.getAsJsonPrimitive().getAsBoolean();
		}
	}

	private static class JsonArrayDeserializer implements JsonDeserializer<JsonArray>{

		@Override
		public JsonArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Unlike the other deserializers this one accepts a non-primitive; the array is
			// returned as is.
			if (!json.isJsonArray()) throw new JsonParseException(json.toString() + " is not valid JsonArray");
			return json.getAsJsonArray();
		}
	}

}
