package com.lc.ibps.components.httpclient.http;

import com.google.common.collect.Lists;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.Args;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http请求客户端
 */
public class ApacheHttpClient {
	
	/**
	 * Static helpers only; the private constructor keeps the class from being instantiated.
	 */
	private ApacheHttpClient() {}
	
	private static Logger logger = LoggerFactory.getLogger(ApacheHttpClient.class);
	
	/**
	 * get方式，无参数
	 * @param url
	 * @param headers
	 * @return
	 */
	public static String doGet(String url, Header... headers) {
		try {
			// Unlike the other GET paths, this one neither checks url for null nor applies a proxy
			// or query parameters.
			return Request.Get(url).setHeaders(headers).execute().returnContent().asString(Consts.UTF_8);
		} catch (IOException e) {
			// The fluent returnContent() reports a status of 300 or above as an IOException, so
			// HTTP errors also reach callers as BaseException here.
			throw new BaseException(e);
		}
	}
	
	/**
	 * get方式，有参数
	 * @param url
	 * @param paramMap
	 * @param headers
	 * @return
	 */
	public static String doGet(String url, Map<String, String> paramMap, Header... headers) {
		// Null proxy fields make buildProxy leave the request unproxied.
		return doGet(url, null, null, null, paramMap, headers);
	}
	
	/**
	 * get方式，有参数
	 * @param url
	 * @param hostName 代理的主机
	 * @param port 代理的主机端口
	 * @param schemeName 代理的主机schemeName HTTP, HTTPS等
	 * @param paramMap
	 * @param headers
	 */
	public static String doGet(String url, String hostName, Integer port, String schemeName, Map<String, String> paramMap, Header... headers) {
		return executeGet(url, hostName, port, schemeName, paramMap, headers);
	}
	
	/**
	 * 执行get请求
	 * @param url
	 * @param hostName
	 * @param port
	 * @param schemeName
	 * @param paramMap
	 * @param headers
	 * @return
	 */
	private static String executeGet(String url, 
			 String hostName, Integer port, String schemeName, 
			 Map<String, String> paramMap, Header... headers) {
		Args.notNull(url, "url");
		// Logged before the query string is appended, so the log shows the bare url without
		// parameters.
		logger.debug("execute get url =============> {}", url);
		// 封装paramMap
		url = buildGetParam(url, paramMap);
		// The request must be built from the url returned by buildGetParam, or the parameters are
		// dropped.
		Request request = Request.Get(url);
		// headers
		request.setHeaders(headers);
		// proxy 代理
		request = buildProxy(request, hostName, port, schemeName);
		
		try {
			return request
		               .execute()
		               .returnContent()
		               .asString(Consts.UTF_8);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
	
	/**
	 * get方式，需要设置header传输access_token
	 * 
	 * @param url
	 * @param token header access_token
	 * @return
	 */
	public static String doGet(String url, String token) {
		Args.notNull(url, "url");
		try {
			Request request = Request.Get(url);
			// The token goes in a header named access_token, not in the query string.
			request.addHeader("access_token", token);
			return request
		               .execute()
		               .returnContent()
		               .asString(Consts.UTF_8);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
	
	/**
	 * get有参数请求，需要设置header传输access_token
	 * 
	 * @param url
	 * @param token header access_token
	 * @param paramMap
	 * @return
	 */
	public static String doGet(String url, String token, Map<String, String> paramMap) {
		// The six-argument overload is picked because the third argument here is a String, not the
		// Integer port of the Header-based overload.
		return doGet(url, token, null, null, null, paramMap);
	}
	
	/**
	 * get有参数请求，需要设置header传输access_token
	 * 
	 * @param url
	 * @param token header access_token
	 * @param paramMap
	 * @return
	 */
	public static String doGet(String url, String token, String hostName, Integer port, String schemeName, Map<String, String> paramMap) {
		return executeGet(url, token, hostName, port, schemeName, paramMap);
	}
	
	/**
	 * 执行get请求，需要设置header传输access_token
	 * 
	 * @param url
	 * @param token header access_token
	 * @param paramMap
	 * @return
	 */
	private static String executeGet(String url, String token, String hostName, Integer port, String schemeName, Map<String, String> paramMap) {
		Args.notNull(url, "url");
		logger.debug("execute post url =============> {}", url);
		// 封装paramMap
		url = buildGetParam(url, paramMap);
		Request request = Request.Get(url);
		request.addHeader("access_token", token);
		
		request = buildProxy(request, hostName, port, schemeName);
		try {
			return request
		               .execute()
		               .returnContent()
		               .asString(Consts.UTF_8);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
	
	/**
	 * 封装get请求参数
	 * 
	 * @param url
	 * @param paramMap
	 * @return
	 */
	private static String buildGetParam(String url, Map<String, String> paramMap) {
		// The url is returned unchanged when paramMap is null or empty.
		Args.notNull(url, "url");
		if(MapUtils.isNotEmpty(paramMap)) {
			List<NameValuePair> paramList = Lists.newArrayListWithCapacity(paramMap.size());
			for(String key : paramMap.keySet()) {
				paramList.add(new BasicNameValuePair(key, paramMap.get(key)));
			}
			// A '?' is always added, so the incoming url should carry no query of its own. Pairs
			// follow the map's iteration order and are encoded as UTF-8. For example, {q="a b",
			// n="1"} gives url + "?q=a+b&n=1". A null value yields the bare key with no '='.
			url += "?" + URLEncodedUtils.format(paramList, Consts.UTF_8);
		}
		return url;
	}
	
	/**
	 * post方式，无参数
	 * @param url
	 * @param headers
	 * @return
	 */
	public static String doPost(String url, Header... headers) {
		// The cast selects the name/value overload; a bare null could otherwise bind to the
		// generic JSON overload or be ambiguous.
		return doPost(url, (List<NameValuePair>)null, headers);
	}
	
	/**
	 * post方式，有参数
	 * @param url
	 * @param nameValuePairs post参数
	 * @param headers
	 * @return
	 */
	public static String doPost(String url, List<NameValuePair> nameValuePairs, Header... headers) {
		return doPost(url, null, null, null, nameValuePairs, null, headers);
	}
	
	/**
	 * post方式，有参数
	 * @param url
	 * @param param post参数, 将自动转换成json格式
	 * @param headers
	 * @return
	 */
	public static <T> String doPost(String url, T param, Header... headers) {
		// Overloads are chosen by static type, so an argument typed List<NameValuePair> goes to
		// the form-encoded path. Every other type is serialized to JSON.
		return doPost(url, null, null, null, param, null, headers);
	}
	
	/**
	 * post方式，有参数和文件
	 * @param url
	 * @param nameValuePairs post参数
	 * @param file 文件
	 * @param headers
	 */
	public static void doPost(String url, List<NameValuePair> nameValuePairs, File file, Header... headers) {
		// The response body is read but discarded; use the String-returning overload to get it.
		doPost(url, null, null, null, nameValuePairs, file, headers);
	}
	
	
	/**
	 * post方式，有参数
	 * @param url
	 * @param hostName 代理的主机
	 * @param port 代理的主机端口
	 * @param schemeName 代理的主机schemeName HTTP, HTTPS等
	 * @param nameValuePairs post参数
	 * @return
	 */
	public static  String doPost(String url, String hostName, Integer port, String schemeName, List<NameValuePair> nameValuePairs, File file, Header... headers) {
		return executePost(url, hostName, port, schemeName, nameValuePairs, file, headers);
	}
	
	/**
	 * post方式，有参数
	 * @param url
	 * @param hostName 代理的主机
	 * @param port 代理的主机端口
	 * @param schemeName 代理的主机schemeName HTTP, HTTPS等
	 * @param param 参数，自动转换成json string
	 * @return
	 */
	public static  <T> String doPost(String url, String hostName, Integer port, String schemeName, T param, File file, Header... headers) {
		return executePost(url, hostName, port, schemeName, param, file, headers);
	}
	
	/**
	 * 执行post请求
	 * @param url
	 * @param hostName
	 * @param port
	 * @param schemeName
	 * @param nameValuePairs
	 * @param file
	 * @param headers
	 * @return
	 */
	private static String executePost(String url, 
								 String hostName, Integer port, String schemeName, 
								 List<NameValuePair> nameValuePairs, File file, Header... headers) {
		Args.notNull(url, "url");
		logger.debug("execute post url =============> {}", url);
		
		// 封装请求参数
		HttpEntity entity = buildPostParam(nameValuePairs, file);
		Request request = Request.Post(url);
		request.setHeaders(headers);
		// The entity is null when there are no parameters and no file, which sends a POST without
		// a body.
		request.body(entity);
		
		request = buildProxy(request, hostName, port, schemeName);
		
		try {
			return request
		               .execute()
		               .returnContent()
		               .asString(Consts.UTF_8);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
	
	/**
	 * 执行post请求
	 * @param url
	 * @param hostName
	 * @param port
	 * @param schemeName
	 * @param param
	 * @param file
	 * @param headers
	 * @return
	 */
	private static  <T> String executePost(String url, 
			 String hostName, Integer port, String schemeName, 
			 T param, File file, Header... headers) {
		Args.notNull(url, "url");
		logger.debug("execute post url =============> {}", url);
		
		// 封装请求参数
		HttpEntity entity = buildPostParam(param, file);
		Request request = Request.Post(url);
		request.setHeaders(headers);
		request.body(entity);
		request = buildProxy(request, hostName, port, schemeName);
		try {
			return request
		               .execute()
		               .returnContent()
		               .asString(Consts.UTF_8);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
	
	/**
	 * post方式，不带文件，需要设置header传输header
	 * @param url
	 * @param token header access_token
	 * @return
	 */
	public static String doPost(String url, String token) {
		// A String second argument always binds here as the token, never as a JSON body.
		return doPost(url, token, (List<NameValuePair>)null);
	}
	
	/**
	 * post方式，不带文件，需要设置header传输header
	 * @param url
	 * @param token header access_token
	 * @param nameValuePairs
	 * @return
	 */
	public static String doPost(String url, String token, List<NameValuePair> nameValuePairs) {
		return doPost(url, token, null, null, null, nameValuePairs, null);
	}
	
	/**
	 * post方式，不带文件，需要设置header传输header
	 * @param url
	 * @param token header access_token
	 * @param param
	 * @return
	 */
	public static <T> String doPost(String url, String token, T param) {
		return doPost(url ,token, null, null, null, param, null);
	}
	
	/**
	 * post方式，带文件，需要设置header传输header
	 * @param url
	 * @param token header access_token
	 * @param nameValuePairs
	 * @param file
	 */
	public static void doPost(String url, String token, List<NameValuePair> nameValuePairs, File file) {
		// The response body is discarded.
		doPost(url, token, null, null, null, nameValuePairs, file);
	}
	
	/**
	 * post方式，带文件，需要设置header传输header
	 * @param url
	 * @param token header access_token
	 * @param param
	 * @param file
	 */
	public static <T> void doPost(String url, String token,  T param, File file) {
		// The response body is discarded.
		doPost(url ,token, null, null, null, param, file);
	}
	
	/**
	 * post方式，带文件，需要设置header传输header
	 * @param url
	 * @param token header access_token
	 * @param hostName 代理的主机
	 * @param port 代理的主机端口
	 * @param schemeName 代理的主机schemeName HTTP, HTTPS等
	 * @param nameValuePairs
	 * @param file
	 * @return
	 */
	public static String doPost(String url, String token, String hostName, Integer port, String schemeName, List<NameValuePair> nameValuePairs, File file) {
		return executePost(url, token, hostName, port, schemeName, nameValuePairs, file);
	}
	
	/**
	 * post方式，带文件，需要设置header传输header
	 * @param url
	 * @param token header access_token
	 * @param hostName 代理的主机
	 * @param port 代理的主机端口
	 * @param schemeName 代理的主机schemeName HTTP, HTTPS等
	 * @param param
	 * @param file
	 * @return
	 */
	public static <T> String doPost(String url, String token, String hostName, Integer port, String schemeName, T param, File file) {
		return executePost(url, token, hostName, port, schemeName, param, file);
	}
	
	/**
	 * 执行post请求，需要设置header
	 * @param url
	 * @param token header access_token
	 * @param hostName 代理的主机
	 * @param port 代理的主机端口
	 * @param schemeName 代理的主机schemeName HTTP, HTTPS等
	 * @param nameValuePairs
	 * @param file
	 * @return
	 */
	private static  String executePost(String url, String token, String hostName, Integer port, String schemeName, List<NameValuePair> nameValuePairs, File file) {
		Args.notNull(url, "url");
		logger.debug("execute post url =============> {}", url);
		// 封装请求参数
		HttpEntity entity = buildPostParam(nameValuePairs, file);
		Request request = Request.Post(url).body(entity);
		request.addHeader("access_token", token);
		request = buildProxy(request, hostName, port, schemeName);
		
		try {
			return request
                   .execute()
                   .returnContent()
                   .asString(Consts.UTF_8);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
	
	/**
	 * 执行post请求，需要设置header
	 * @param url
	 * @param token header access_token
	 * @param hostName 代理的主机
	 * @param port 代理的主机端口
	 * @param schemeName 代理的主机schemeName HTTP, HTTPS等
	 * @param param
	 * @param file
	 * @return
	 */
	private static  <T> String executePost(String url, String token, String hostName, Integer port, String schemeName, T param, File file) {
		Args.notNull(url, "url");
		logger.debug("execute post url =============> {}", url);
		// 封装请求参数
		HttpEntity entity = buildPostParam(param, file);
		Request request = Request.Post(url).body(entity);
		request.addHeader("access_token", token);
		request = buildProxy(request, hostName, port, schemeName);
		try {
			return request
                   .execute()
                   .returnContent()
                   .asString(Consts.UTF_8);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
	
	/**
	 * 封装post请求的参数
	 * @param nameValuePairs
	 * @param file 文件
	 * @return
	 */
	private static HttpEntity buildPostParam(List<NameValuePair> nameValuePairs, File file) {
		// Returns null (no body) only when there are no pairs and no file.
		if(CollectionUtils.isEmpty(nameValuePairs) && null == file) {
			return null;
		}
		
		HttpEntity entity;
		if(null != file) { //带文件的post请求
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
	        // 设置浏览器兼容模式
	        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

	         // 文件流
	        ContentBody contentBody = new FileBody(file);
	        // The server must read the upload from the field named "file". UTF-8 applies to the
	        // multipart headers, such as the file name.
	        builder.addPart("file", contentBody).setCharset(Consts.UTF_8);
	        // 其他参数
	        if(CollectionUtils.isNotEmpty(nameValuePairs)) {
	        	for (NameValuePair nameValuePair : nameValuePairs) {
	        		// Each pair becomes its own text/plain UTF-8 part; a repeated name produces
	        		// repeated parts.
	        		builder.addTextBody(nameValuePair.getName(), nameValuePair.getValue(),  ContentType.create("text/plain" , Consts.UTF_8));
				}
	        }

	        // 生成 HTTP POST 实体
	        entity = builder.build();
		} else {
			try {
				// Encoded as UTF-8, as in the multipart branch.
				entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new BaseException(e);
			}
		}
		return entity;
	}
	
	/**
	 * 封装请求参数
	 * @param param 请求参数
	 * @param file 文件
	 * @return
	 */
	private static  <T> HttpEntity buildPostParam(T param, File file) {
		// Empty means whatever BeanUtils.isEmpty treats as empty; with no file either, no body is
		// sent.
		if(BeanUtils.isEmpty(param) && null == file) {
			return null;
		}
		
		HttpEntity entity;
		if(null != file) { // 带文件的post请求
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
	        // 设置浏览器兼容模式
	        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	        
	        ContentBody contentBody = new FileBody(file);
	        builder.addPart("file", contentBody).setCharset(Consts.UTF_8);
	        
	        // 其他参数
	        if(!BeanUtils.isEmpty(param)) {
	        	// 封装请求参数
	        	String jsonSting = JacksonUtil.toJsonString(param);
	        	// The whole object travels as one JSON part named "param", next to the file part.
	        	StringBody stringBody = new StringBody(jsonSting, ContentType.APPLICATION_JSON);
	        	builder.addPart("param", stringBody);
	        }
	        // 生成 HTTP POST 实体
	        entity = builder.build();
		} else {
			// 封装请求参数
        	String jsonSting = JacksonUtil.toJsonString(param);
			// Reached only with no file and a param that is not empty, so the body is pure JSON.
			entity = new StringEntity(jsonSting, ContentType.APPLICATION_JSON);
		}
		return entity;
	}
	
	/**
	 * 设置代理请求
	 * @param request
	 * @param hostName 代理的主机
	 * @param port 代理的主机端口
	 * @param schemeName 代理的主机schemeName HTTP, HTTPS等
	 */
	private static Request buildProxy(Request request, String hostName, Integer port, String schemeName) {
		if(StringUtil.isNotEmpty(hostName) && port != null) {
			if(StringUtil.isEmpty(schemeName)) {
				schemeName = "http";
			}
			request.viaProxy(new HttpHost(hostName, port, schemeName));
		}
		return request;
	}
}
