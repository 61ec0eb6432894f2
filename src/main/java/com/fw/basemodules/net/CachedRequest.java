/*
 * Base for cached server fetches: subclasses supply openRequest, parseResponse and parseCached,
 * and fetch decides between cache and network. The cache entry is looked up by cacheKey combined
 * with the call's bundles, and expiry is checked only when CacheManager.mStrictPeriod is positive.
 * isSuccess sets responseCode as a side effect, so responseCode always reflects the last network
 * call made through this instance, or 0 for no response.
 */
package com.fw.basemodules.net;

import android.content.Context;

import com.fw.basemodules.Constants;

import me.onemobile.cache.Cache;
import me.onemobile.cache.CacheKeys;
import me.onemobile.cache.CacheManager;
import me.onemobile.http.core.HttpResult;

/**
 * 从服务器请求数据，带cache管理,子类继承实现 openRequest、parseResponse和parseCached
 */
public abstract class CachedRequest<D> {
	public Context appContext;

	/**
	 * 缓存key，与请求参数一起组成cache的key
	 */
	protected String cacheKey;
	
	/**
	 * 请求返回码
	 * 0-没有响应
	 * 200-OK
	 * 其他为HTTP状态码或错误码*/
	protected int responseCode;
	
	/**
	 * buildRequest创建的请求
	 */
	protected ApiRequest request;
	
	public CachedRequest(Context context, String cacheKey){
		this.cacheKey = cacheKey;
		if(context != null){
			this.appContext	= context.getApplicationContext();
		}
	}

	/**
	 * 生成本次请求对象
	 * buildRequest
	 * @param url
	 * @param cacheKey
	 * @return 新建的请求
	 */
	public final ApiRequest buildRequest(String url, String cacheKey) {
		// Always uses PLAIN mode and replaces any earlier request field. A null or empty cacheKey
		// leaves the request without a cache key.
		request = ApiRequest.create(appContext, url, Constants.RequestMode.PLAIN);
		if(cacheKey != null && cacheKey.length() > 0){
			request.setCacheKey(cacheKey, true);
		}
		return request;
	}

	/**
	 * 载入数据，本地优先
	 * getCacheEntry -> openRequest -> parseResponse / parseCached
	 *
	 * @param bundles 
	 * @return 缓存或网络请求成功时返回非空
	 */
	public final D fetch(String... bundles) {
		D re = null;
		
		Cache cache = getCacheEntry(bundles);
		/*Cache存在*/
		if (cache != null) {
			/*mStrictPeriod大于0时才检查是否过期*/
			boolean expired = CacheManager.mStrictPeriod > 0 ? 
					System.currentTimeMillis() > cache.expireTime : false;
			if (expired) {
				// Passes the stored etag so the server can answer 304 for unchanged content.
				HttpResult response = openRequest(cache.etag, cacheKey, bundles);
				if (isSuccess(response) ) {
					re = parseResponse(response, cacheKey, bundles);
				}else{
					/*请求失败时使用已过期的cache，304时更新过期时间*/
					re = parseCached(cache, bundles);
					// Only 200 counts as success, so a 304 also ends up here. The stale entry is
					// parsed, then refreshed with the server's expiry, or with 6*60*60*1000 =
					// 21,600,000 ms (six hours) when the server sent 0.
					if(response != null && response.getStatusCode() == 304){
						long expires = response.getExpires() == 0 ? 6*60*60
								* 1000 :response.getExpires();
						cache.refresh((com.google.a.a.d_2) re, expires);
					}
				}
			} else {
				/*
				 * 未过期
				 * parseCached没有结果时再请求网络
				 */

				re = parseCached(cache, bundles);
				// A fresh entry that parses to null is treated as a miss and fetched again without
				// an etag.
				if (re == null) {
					HttpResult response = openRequest(null, cacheKey, bundles);
					if (isSuccess(response)) {
						re = parseResponse(response, cacheKey, bundles);
					}
				}
			}
		/*Cache不存在，直接请求*/
		}else{
			String etag = null;
			HttpResult response = openRequest(etag, cacheKey, bundles);
			if (isSuccess(response)) {
				re = parseResponse(response, cacheKey, bundles);
			}
		}
		return re;
	}

	/**
	 * 始终从网络获取，不读取缓存
	 * @param bundles
	 * @return 请求成功时返回服务器内容，否则返回null
	 */
	public final D fetchRemote(String... bundles) {
		D re = null;
		// The etag is null, so the request is never conditional. cacheKey is still passed on so
		// the subclass can store the result.
		HttpResult response = openRequest(null,cacheKey, bundles);
		if (isSuccess(response) ) {
			re = parseResponse(response,cacheKey, bundles);
		}
		return re;
	}

	/**
	 * 获取缓存的Cache对象
	 * getCacheEntry
	 * @param bundles
	 * @return
	 */
	private Cache getCacheEntry(String... bundles) {
		Cache entry = null;
		/*params合并cache key*/
		String fullKey = CacheKeys.build(cacheKey, bundles);
		// CacheKeys.build merges the bundles into the key, so the same cacheKey called with
		// different bundles maps to separate entries.
		entry = CacheManager.getInstance().get(fullKey);
		return entry;
	}
	/**
	 * 
	 * @param response
	 * @return 状态码非200或没有获取到任何内容时返回false
	 */
	private boolean isSuccess(HttpResult response){
		// A null response gives responseCode 0. A negative result code or a null body records the
		// result code. Otherwise the HTTP status is recorded, and only 200 succeeds; a 304 with a
		// body records 304 and returns false.
		boolean success = false;
		if(response == null){
			responseCode = 0;
		}else{
			if(response.getResultCode() < 0 || response.getBody() == null ){
				responseCode = response.getResultCode();
			}else{
				/*Response has something*/
				responseCode = response.getStatusCode();
				if(responseCode == 200 ){
					success = true;
				}
			}
		}
		return success;
	}
	/**
	 * 获取缓存内容
	 * @param bundles
	 * @return 无缓存，返回null
	 */
	public D loadCached(String... bundles){
		// Ignores expiry and never touches the network.
		D re = null;
		Cache cache = getCacheEntry(bundles);
		if(cache != null ){
			re = parseCached(cache, bundles);
		}
		return re;
	}
	/**
	 * 缓存已在此类处理，子类必须实现openRequest,parseResponse,parseCached*/
	
	/**
	 * 连接服务器
	 * openRequest
	 * @param etag 缓存的etag，无缓存时为null
	 * @param cacheKey
	 * @param params
	 * @return
	 */
	public abstract HttpResult openRequest(String etag,String cacheKey, String... params);
	
	/**
	 * 处理返回Response结果
	 * parseResponse
	 * @param response
	 * @param bundles
	 * @return 无返回结果，返回null
	 */
	public abstract D parseResponse(HttpResult response,String cacheKey, String... bundles);
	
	/**
	 * 处理返回缓存内容
	 * parseCached
	 * @param bundles
	 * @return 无返回结果，返回null
	 */
	public abstract D parseCached(Cache cache, String... bundles);

}
