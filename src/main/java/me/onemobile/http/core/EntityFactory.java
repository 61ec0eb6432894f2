/*
 * Subclasses build a POST body from the request's RequestInfo. BaseRequest calls onCreateEntity
 * once per POST and writes the result straight to the connection. createStringEntity gives a UTF-8
 * text/plain entity.
 */
package me.onemobile.http.core;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/** Builds the body of a POST request. */
public abstract class EntityFactory {

    public abstract HttpEntity onCreateEntity(RequestInfo request);

    protected StringEntity createStringEntity(String text) {
        return new StringEntity(text, ContentType.create("text/plain", "UTF-8"));
    }
}
