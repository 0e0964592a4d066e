/*
 * A Retrofit converter factory that claims every type. Any request value goes to
 * JsonRequestBodyConverter, and each response goes to JsonResponseBodyConverter together with the
 * call's declared type. Because it never returns null, Retrofit never reaches any converter
 * factory added after it.
 */
package com.app.base.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Json转换器
 **/
public class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit
    ) {
        return new JsonRequestBodyConverter<>();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type,
            Annotation[] annotations,
            Retrofit retrofit
    ) {
        return new JsonResponseBodyConverter<>(type);
    }
}
