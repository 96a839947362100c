/*
 * Gson deserializer that reads a JSON value as a string and converts it with
 * Tools.convertToPostmediaDate.
 */
package com.ixdeto.ottawacitizen.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.ixdeto.ottawacitizen.utils.Tools;

import java.lang.reflect.Type;
import java.util.Date;

public class PostmediaDateDeserializer implements JsonDeserializer<Date> {

		public Date deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {

			// getAsJsonPrimitive throws for objects or arrays, so only scalar date values are
			// accepted.
			String value = json.getAsJsonPrimitive().getAsString();
			return Tools.convertToPostmediaDate(value);

		}

	}
