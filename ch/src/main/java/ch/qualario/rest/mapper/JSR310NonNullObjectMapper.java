package ch.qualario.rest.mapper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

/**
 * Jackson mapper that knows java.time (as ISO text), leaves null values out and ignores unknown
 * properties.
 */
public class JSR310NonNullObjectMapper extends ObjectMapper {

	private static final long serialVersionUID = 1L;

	public JSR310NonNullObjectMapper() {
		registerModule(new JavaTimeModule());
		// Dates are written as ISO-8601 text such as "2026-11-30", not as numeric arrays.
		disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
		// Fields the server adds later are skipped when reading, instead of failing.
		disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}
}
