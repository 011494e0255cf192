/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.lc.ibps.components.httpclient.http;

public class OkHttpUtil {
}
