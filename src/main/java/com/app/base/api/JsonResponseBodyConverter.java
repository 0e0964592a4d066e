/*
 * Reads the whole response body as UTF-8 text and parses it with fastjson into the type Retrofit
 * declared for the call.
 */
package com.app.base.api;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

/**
 * 响应体转换
 **/
public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type valueType;

    public JsonResponseBodyConverter(Type valueType) {
        this.valueType = valueType;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        BufferedSource source = Okio.buffer(value.source());

        String body = source.readUtf8();
        // Closes the source once the full text is read; parsing then works only on the String, so
        // a parse error leaves no stream open.
        source.close();

        return JSON.parseObject(body, valueType);
    }
}
