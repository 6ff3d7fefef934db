/*
 * Converts SessionConfig to and from JSON bytes for a datastore. readFrom reads the whole stream,
 * decodes it to a string and parses it with the SessionConfig serializer. writeTo casts its
 * argument and writes the encoded JSON bytes. One shared instance is used, and a config with every
 * field null serves as the default value.
 */
package app.di.factory;

import app.coroutines.Continuation;
import app.datastore.CorruptionException;
import app.datastore.Serializer;
import app.io.ByteStreams;
import app.json.Json;
import app.lang.Unit;
import app.text.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SessionConfigSerializer implements Serializer {
    public static final SessionConfigSerializer INSTANCE = new SessionConfigSerializer();
    private static final SessionConfig DEFAULT_VALUE = new SessionConfig(null, null, null, null, null);

    private SessionConfigSerializer() {
    }

    @Override
    public SessionConfig getDefaultValue() {
        return DEFAULT_VALUE;
    }

    @Override
    public Object readFrom(InputStream inputStream, Continuation continuation) throws CorruptionException {
        try {
            Json json = Json.Default;
            // The stream is read to its end into memory before any parsing starts.
            String str = Strings.decodeToString(ByteStreams.readBytes(inputStream));
            json.getSerializersModule();
            return json.decodeFromString(SessionConfig.Companion.serializer(), str);
        } catch (Exception exception) {
            // Any failure in reading, decoding or parsing, not only malformed JSON, surfaces as
            // CorruptionException with the cause attached.
            throw new CorruptionException("Cannot parse session configs", exception);
        }
    }

    public Object writeConfig(SessionConfig sessionConfig, OutputStream outputStream, Continuation continuation) throws IOException {
        outputStream.write(Strings.encodeToByteArray(Json.Default.encodeToString(SessionConfig.Companion.serializer(), sessionConfig)));
        return Unit.INSTANCE;
    }

    @Override
    public Object writeTo(Object obj, OutputStream outputStream, Continuation continuation) throws IOException {
        // An argument that is not a SessionConfig throws ClassCastException before anything is
        // written.
        return writeConfig((SessionConfig) obj, outputStream, continuation);
    }
}
