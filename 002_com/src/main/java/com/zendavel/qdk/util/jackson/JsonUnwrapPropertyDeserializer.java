/*
 * Reads a property whose JSON value is an object wrapping a field with the same name, and returns
 * that inner field converted to the property's declared type. Jackson first calls createContextual
 * for the annotated property, which stores its member name and type on this instance. deserialize
 * then reads the current value as a tree, picks out that child and reads it again through the
 * parser's codec.
 */
package com.zendavel.qdk.util.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;

import java.io.IOException;

/**
 * This class is the deserializer for JsonUnwrapProperty annotation.
 *
 */
public class JsonUnwrapPropertyDeserializer extends JsonDeserializer<Object> implements ContextualDeserializer {

    private String unwrappedProperty;
    private JavaType unwrappedJavaType;

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) throws JsonMappingException {
        this.unwrappedProperty = property.getMember().getName();
        this.unwrappedJavaType = property.getType();
        return this;
    }

    @Override
    public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // For a field items of type List<Item> and JSON "items": {"items": [...]}, the tree is the
        // outer object and get("items") yields the array.
        TreeNode node = p.readValueAsTree().get(unwrappedProperty);
        ObjectCodec codec = p.getCodec();
        return codec.readValue(node.traverse(), unwrappedJavaType);
    }

}
