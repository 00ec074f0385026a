package com.telsano.http;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.util.Args;

import com.google.gson.reflect.TypeToken;
import com.telsano.util.ByteUtils;
import com.telsano.util.DateUtils2;

import lombok.SneakyThrows;

/**
 * Represents a request body.
 */
public abstract class RequestBody<T> {
    /**
     * An instance of {@code T}.
     */
    protected final T content;
    /**
     * Contains charset name or type.
     */
    protected final String charset;

    /**
     * Initializes a new instance of the RequestBody class.
     *
     * @param object      An instance of {@code T}.
     * @param charsetName Contains charset name or type.
     */
    protected RequestBody(T object, String charsetName) {
        // Null content and a blank charset are rejected here, so subclasses can use both fields
        // without checking them.
        Args.notNull(object, "object");
        Args.notBlank(charsetName, "charsetName");
        this.content = object;
        this.charset = charsetName;
    }

    /**
     * Initializes a new instance of the RequestBody class.
     *
     * @param object An instance of {@code T}.
     */
    protected RequestBody(T object) {
        // Bodies default to UTF-8. The same charset encodes the content and fills the charset
        // parameter of the content type.
        this(object, Consts.UTF_8.name());
    }

    /**
     * Gets a request body.
     *
     * @return An instance of {@code T}.
     */
    final T getContent() {
        return content;
    }

    /**
     * Converts the current body to an instance of {@link org.apache.http.HttpEntity}.
     *
     * @return An instance of {@link org.apache.http.HttpEntity}.
     */
    public abstract HttpEntity toHttpEntity();

    /**
     * Creates a new JSON-type request body.
     *
     * @param object An object to be converted.
     * @param <T>    Type of the object.
     * @return An instance of {@link RequestBody}.
     */
    public static final <T> RequestBody<T> createJson(T object) {
        return new JsonRequestBody<T>(object);
    }

    /**
     * Creates a new binary request body.
     *
     * @param value An object to be converted.
     * @param <T>   Type of the object.
     * @return An instance of {@link RequestBody}.
     */
    public static final <T extends BinaryPayload> RequestBody<T> createBinary(T value) {
        // A single payload: its bytes become the only binary entry.
        return new BinaryRequestBody<T>(value, false);
    }

    /**
     * Creates a new binary request body.
     *
     * @param list An object to be converted.
     * @param <T>  Type of the object.
     * @return An instance of {@link RequestBody}.
     */
    public static final <T extends Collection<? extends BinaryPayload>> RequestBody<T> createBinaryList(T list) {
        // A list gives one binary entry per element, in iteration order. decodeBinary hands them
        // back in the same order.
        return new BinaryRequestBody<T>(list, true);
    }

    /**
     * Creates a new multipart request body.
     *
     * @param map An object to be converted.
     * @param <T> Type of the object.
     * @return An instance of {@link RequestBody}.
     */
    public static final <T extends Map<String, ? extends ContentBody>> RequestBody<T> createMultipart(T map) {
        return new MultipartRequestBody<T>(map);
    }

    /**
     * Converts the specified object to a string JSON.
     *
     * @param object An object to be converted.
     * @return A string JSON.
     */
    private static final String toJsonString(Object object) {
        return DateUtils2.createGson().toJson(object);
    }

    /**
     * Converts the specified string JSON to an object.
     *
     * @param json      A string JSON.
     * @param typeToken Actual type of the object.
     * @param <T>       Type of the object.
     * @return An object.
     */
    static final <T> T fromJsonString(String json, TypeToken<T> typeToken) {
        return DateUtils2.createGson().fromJson(json, typeToken.getType());
    }

    /**
     * Serializes the specified object as JSON and binary data.
     *
     * @param multiple    Indicates that the object represents a {@link java.util.Collection} of {@link BinaryPayload} or a single {@link BinaryPayload} instance.
     * @param value       An object to be encoded.
     * @param charsetName Character set.
     * @return A byte array.
     */
    @SneakyThrows
    private static final byte[] encodeBinary(boolean multiple, Object value, String charsetName) {
        // Wire format: JSON length, JSON, entry count, then a length and the bytes for each entry.
        // Each int comes from ByteUtils.intToBytes and is read back as 4 bytes by decodeBinary.
        // For example, one payload with 10 bytes of JSON and 3 binary bytes gives 4+10+4+4+3 = 25
        // bytes.
        ArrayList<byte[]> binaryList = new ArrayList<byte[]>();
        if (multiple) {
            for (BinaryPayload payload : (Collection<BinaryPayload>) value) {
                binaryList.add(payload.getBytes());
            }
        } else {
            byte[] bytes = ((BinaryPayload) value).getBytes();
            binaryList.add(bytes);
        }

        // An unknown charset makes getBytes throw UnsupportedEncodingException, which
        // @SneakyThrows rethrows unchecked.
        byte[] json = toJsonString(value).getBytes(charsetName);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] jsonLength = ByteUtils.intToBytes(json.length);
        outputStream.write(jsonLength, 0, jsonLength.length);
        outputStream.write(json, 0, json.length);
        int binaryCount = binaryList.size();
        byte[] binaryCountBytes = ByteUtils.intToBytes(binaryCount);
        outputStream.write(binaryCountBytes, 0, binaryCountBytes.length);

        if (binaryCount > 0) {
            for (byte[] bytes : binaryList) {
                // A null byte array is written as length 0 with no data. decodeBinary turns length
                // 0 back into null, so an empty array also returns as null.
                int binaryLength = bytes != null ? bytes.length : 0;
                byte[] binaryLengthBytes = ByteUtils.intToBytes(binaryLength);
                outputStream.write(binaryLengthBytes, 0, binaryLengthBytes.length);
                if (binaryLength > 0) {
                    outputStream.write(bytes, 0, bytes.length);
                }
            }
        }

        return outputStream.toByteArray();
    }

    /**
     * Deserializes the specified binary data to an object.
     *
     * @param bytes       A byte array.
     * @param charsetName Character set.
     * @param typeToken   Actual type of the object.
     * @param <T>         Type of the object.
     * @return An object.
     */
    static final <T> T decodeBinary(byte[] bytes, String charsetName, TypeToken<T> typeToken) {
        T value = null;
        // Returns null for null or short input, a missing token, or any truncated or inconsistent
        // section. The caller treats null as bad format.
        if (bytes != null && bytes.length >= 4 && typeToken != null) {
            int jsonLength = ByteUtils.bytesToInt(bytes, 0);
            // A JSON section of zero or negative length is rejected.
            if (jsonLength > 0 && bytes.length >= jsonLength + 4) {
                try {
                    String json = new String(bytes, 4, jsonLength, charsetName);
                    value = fromJsonString(json, typeToken);
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            } else {
                return null;
            }

            int index = 4 + jsonLength;
            // The entry count is required even when there are no binaries. A count of zero or less
            // returns the value with no bytes set.
            if (bytes.length >= index + 4) {
                int binaryListCount = ByteUtils.bytesToInt(bytes, index);
                index += 4;

                if (binaryListCount > 0) {
                    ArrayList<byte[]> binaryList = new ArrayList<byte[]>(binaryListCount);
                    int i = 0;
                    byte[] tmpBytes;
                    int tmpLength = 0;
                    while (i < binaryListCount) {
                        if (bytes.length >= index + 4) {
                            tmpLength = ByteUtils.bytesToInt(bytes, index);
                            index += 4;
                            // A length of zero or less stands for a null entry, which is what
                            // encodeBinary writes for null.
                            if (tmpLength > 0) {
                                if (bytes.length >= index + tmpLength) {
                                    tmpBytes = new byte[tmpLength];
                                    System.arraycopy(bytes, index, tmpBytes, 0, tmpLength);
                                    index += tmpLength;
                                    binaryList.add(tmpBytes);
                                } else {
                                    return null;
                                }
                            } else {
                                binaryList.add(null);
                            }
                        } else {
                            return null;
                        }

                        ++i;
                    }

                    // A single payload takes the first entry, and a collection takes entries in
                    // iteration order. Any element that is not a BinaryPayload makes the whole
                    // result null. Values of other types are returned without the binaries.
                    if (value instanceof BinaryPayload) {
                        ((BinaryPayload) value).setBytes(binaryList.get(0));
                    } else if (value instanceof Collection) {
                        i = 0;
                        for (Object obj : (Collection) value) {
                            if (obj instanceof BinaryPayload) {
                                ((BinaryPayload) obj).setBytes(binaryList.get(i));
                                ++i;
                            } else {
                                return null;
                            }
                        }
                    }
                }
            } else {
                return null;
            }
        }
        return value;
    }

    private static final class JsonRequestBody<T> extends RequestBody<T> {
        protected JsonRequestBody(T object) {
            super(object);
        }

        public HttpEntity toHttpEntity() {
            // The charset goes into the content type and also encodes the string, so the two
            // agree.
            ContentType contentType = ContentType.create("application/json", charset);
            String json = toJsonString(content);
            StringEntity entity = new StringEntity(json, charset);
            entity.setContentType(contentType.toString());
            return entity;
        }
    }

    private static final class BinaryRequestBody<T> extends RequestBody<T> {

        private final boolean multiple;

        protected BinaryRequestBody(T value, boolean multiple) {
            super(value);
            this.multiple = multiple;
        }

        public HttpEntity toHttpEntity() {
            // application/jsonex is the type ApiClient matches to decode this same format in
            // responses.
            ContentType contentType = ContentType.create("application/jsonex", charset);
            byte[] bytes = encodeBinary(multiple, content, charset);
            ByteArrayEntity entity = new ByteArrayEntity(bytes);
            entity.setContentType(contentType.toString());
            return entity;
        }
    }

    private static final class MultipartRequestBody<T extends Map<String, ? extends ContentBody>> extends RequestBody<T> {
        protected MultipartRequestBody(T map) {
            super(map);
        }

        public HttpEntity toHttpEntity() {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .setCharset(Charset.forName(charset));
            Map<String, ? extends ContentBody> map = (Map<String, ? extends ContentBody>) content;
            Set<String> keys = map.keySet();
            for (String key : keys) {
                ContentBody value = map.get(key);
                builder.addPart(key, value);
            }

            return builder.build();
        }
    }
}
