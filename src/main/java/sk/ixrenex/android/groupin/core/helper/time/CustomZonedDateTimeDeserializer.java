package sk.ixrenex.android.groupin.core.helper.time;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * Deserializes epoch milliseconds into a ZonedDateTime in the system default zone.
 */
public class CustomZonedDateTimeDeserializer extends StdScalarDeserializer<ZonedDateTime> {

    /**
     * Constructor
     */
    public CustomZonedDateTimeDeserializer() {
        // Tells Jackson which type this deserializer produces.
        super(ZonedDateTime.class);
    }


    /**
     * Reads the current token as epoch milliseconds.
     *
     * @param jp Json parser
     * @param ctxt Deserialization context
     * @return Desired object
     */
    @Override
    public ZonedDateTime deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // The number is read as epoch milliseconds and placed in the device's default zone. For
        // example, 0 becomes 00:00 on 1970-01-01 in UTC, but 01:00 in UTC+1. A non-numeric token
        // makes getLongValue throw.
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(jp.getLongValue()), ZoneId.systemDefault());
    }

}
