/*
 * Turns a request's params into a JSON string entity. ApiRequest.create installs it, so every
 * ApiRequest sends its params as a JSON body.
 */
package com.fw.basemodules.net;

import me.onemobile.http.core.EntityFactory;
import me.onemobile.http.core.RequestInfo;
import me.onemobile.json.JsonBuilder;

import org.apache.http.HttpEntity;

public final class JsonBodyEntity extends EntityFactory 
{
	public JsonBodyEntity() 
	{
	}

	@Override
	public final HttpEntity onCreateEntity(RequestInfo request)
	{
		JsonBuilder json = new JsonBuilder(request.params);
		HttpEntity entity = (HttpEntity) createStringEntity(json.toString());
		return entity;
	}
}
