package com.zendavel.qdk.util.jackson;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation can be used to unwrap the content of a property and directly assign the value to the property.
 *
 */
@JacksonAnnotationsInside
@JsonDeserialize(using = JsonUnwrapPropertyDeserializer.class)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonUnwrapProperty {
}
